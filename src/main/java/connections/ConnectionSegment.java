package connections;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import gef.FigConnectionSegment;
import gef.GraphConnectionSegment;

import java.io.IOException;

import org.tigris.gef.graph.presentation.DefaultGraphModel;

import pins.Pin;

/**
 * SConnectionSegment
 * 
 * a segment of a complex connection, mostly used to store and bridge<br>
 * graphical objects representing segments of a connection.
 * 
 */

public class ConnectionSegment {
	
	protected final static String FIELD_SOURCE_PIN_ID = "sourcePinID"; // JSON field name for ID of source pin
	protected final static String FIELD_TARGET_PIN_ID = "targetPinID"; // JSON field name for ID of target pin
	protected final static String FIELD_N_POINTS = "nPoints"; 					// number of points to follow
	protected final static String FIELD_POINTS = "points"; 							// point array
	protected final static String FIELD_X = "X"; 												// JSON field name for x-coordinate
	protected final static String FIELD_Y = "Y"; 												// JSON field name for y-coordinate

	protected int sourceSPinID;																				// simulator pin ID of the connected source pin
	protected int targetSPinID;																				// simulator pin ID of the connected target pin	
	protected GraphConnectionSegment graphConnectionSegment ;						// the graphical representation of this segment
	protected Connection sConnection = null;														// the connection this segment belongs to

	private Pin sourceSPin;
	private Pin targetSPin;	
	
	/**
	 * creates a segment and immediately connects it to the given pins
	 * @param sourcePin the source pin
	 * @param targetPin the target pin
	 */
	public ConnectionSegment(Pin sourcePin, Pin targetPin, GraphConnectionSegment graphConnSegment) {
		sourceSPin = sourcePin;
		targetSPin = targetPin;
		graphConnectionSegment = graphConnSegment;
		sourceSPinID=sourcePin.getElementID();
		targetSPinID=targetPin.getElementID();
	}
	
	/**
	 *  creates a ConnectionSEgment from the given JSON data object
	 * @param jsonObjectValue the JSON object containing the segment data
	 * @throws SJsonParserException thrown if a parse error occurs
	 */
	public ConnectionSegment(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		sourceSPin=null;
		targetSPin=null;
		sourceSPinID=jsonObjectValue.getIntFieldValue(FIELD_SOURCE_PIN_ID);
		targetSPinID=jsonObjectValue.getIntFieldValue(FIELD_TARGET_PIN_ID);
		JsonArrayValue pointsArray = jsonObjectValue.getArrayFieldValue(FIELD_POINTS, null);
		graphConnectionSegment=new GraphConnectionSegment(this,new int[0],new int[0],0);
		if (pointsArray!=null) {
			int nPoints=pointsArray.getSize();
			if (nPoints>0) {
				int[] xPoints=new int[nPoints];
				int[] yPoints=new int[nPoints];
				for (int i=0;i<nPoints;i++) {
					JsonObjectValue pointObject=pointsArray.getObjectItemValue(i);
					xPoints[i]=Connection.getApplicationController().getSizeCorrection(pointObject.getIntFieldValue(FIELD_X));
					yPoints[i]=Connection.getApplicationController().getSizeCorrection(pointObject.getIntFieldValue(FIELD_Y));
				}
				graphConnectionSegment=new GraphConnectionSegment(this,xPoints,yPoints,nPoints);
			}
		}
	}
	
	/**
	 * write persistent data to a JSON generator
	 * @param jGen the JSON generator to write data to
	 * @throws IOException thrown if an output error occurs
	 */
	public final void save(JsonGenerator jGen) throws IOException {
		jGen.writeStartObject();
		jGen.writeNumberField(FIELD_SOURCE_PIN_ID, sourceSPinID);
		jGen.writeNumberField(FIELD_TARGET_PIN_ID, targetSPinID);
		FigConnectionSegment figConnectionSegment=graphConnectionSegment.getFigConnectionSegment();
		int nPoints=figConnectionSegment.getNumPoints();
		int[] xPoints=figConnectionSegment.getXs();
		int[] yPoints=figConnectionSegment.getYs();
		jGen.writeFieldName(FIELD_POINTS);
		jGen.writeStartArray();
		for (int i=0;i<nPoints;i++) {
			jGen.writeStartObject();
			jGen.writeNumberField(FIELD_X, xPoints[i]);
			jGen.writeNumberField(FIELD_Y, yPoints[i]);
			jGen.writeEndObject();
		}
		jGen.writeEndArray();
		jGen.writeEndObject();
	}	

	public void rebuildSegment() {
		sourceSPin=sConnection.getPinByID(sourceSPinID);
		targetSPin=sConnection.getPinByID(targetSPinID);
		if (sourceSPin!=null && targetSPin!=null) {
			DefaultGraphModel model = Connection.getApplicationController().getGraphModel();
			graphConnectionSegment.connect(model, sourceSPin.getGraphPin(), targetSPin.getGraphPin());
    	model.addEdge(graphConnectionSegment);
		}
	} 
	
	public void deleteFromSimulationModel() {
		sConnection.removeSegment(this);
	}

	/**
	 * @param sourcePin the source pin
	 * @param targetPin the target pin
	 * @return <code>true</code> if the segment connects the two given pins,<br>
	 * <code>false</code> else
	 */
	public boolean connects(Pin sourcePin, Pin targetPin) {
		if (includes(sourcePin) && includes(targetPin))
			return true;
		return false;
	} // connects()
	
	/**
	 * @param sPin the pin to check
	 * @return <code>true</code> if the segment connects to the given pin<br>
	 * <code>false</code> otherwise
	 */
	public boolean includes(Pin sPin) {
		if (sPin==null)
			return false;
		int pinID=sPin.getElementID();
		if (
					   (pinID == sourceSPinID) 
				||	 (pinID == targetSPinID)
			   )
			return true;
		return false; // no match so far, not within this segment
	} // includes()
	
	/**
	 * @return the connection this segment is a part of
	 */
	public Connection getSConnection() {
		return sConnection;
	}

	/**
	 * defines the architecture model connection this segment belongs to 
	 * @param sConn the simulation model connection
	 */
	public void setSConnection(Connection sConn) {
		sConnection=sConn;
	}
	
	public Pin getSourceSPin() {
		return sourceSPin;
	}

	public void setSourceSPin(Pin pin) {
		sourceSPin = pin;
	}

	public Pin getTargetSPin() {
		return targetSPin;
	}

	public void setTargetSPin(Pin pin) {
		targetSPin = pin;
	}

	public GraphConnectionSegment getGraphConnectionSegment() {
		return graphConnectionSegment;
	}


}
