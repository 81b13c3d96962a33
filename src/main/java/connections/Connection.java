package connections;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Element;
import core.ElementWithPins;
import core.IValue;
import core.SSignal;

import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import gef.FigConnectionSegment;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pins.InOutPin;
import pins.OutPin;
import pins.Pin;

/**
 * Connection
 * 
 * the class that represents a logical connection between several pins, consisting of <br>
 * zero or more segments.
 * 
 */

public class Connection extends ElementWithPins implements IValue {

	private final static String FIELD_SEGMENTS = "segments";
	
	private Vector<ConnectionSegment> fSegments;		// the segments of the connection
	private SSignal fLastBroadcastedSignal;				// the last signal that was broadcasted when updated
	private ConnectionSegment[] segmentArray;
	private boolean segmentsChanged;
	
	/**
	 * creates a connection with one segment only
	 * @param segment the segment
	 */
	public Connection(ConnectionSegment segment) {
		super(null, 0);
		// addSegment needs fSegments, which initTransientData creates.
		addSegment(segment);
	}

	/**
	 *  creates a connection from the given JSON data object
	 * @param jsonObjectValue the JSON object containing the connection data
	 * @throws SJsonParserException thrown if a parse error occurs
	 */
	public Connection(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		JsonArrayValue segmentsArray = jsonObjectValue.getArrayFieldValue(FIELD_SEGMENTS, null);
		if (segmentsArray!=null) {
			int n=segmentsArray.getSize();
			for (int i=0;i<n;i++) {
				// This only registers the segments. It neither connects their pins nor updates the
				// width.
				registerSegment(new ConnectionSegment(segmentsArray.getObjectItemValue(i)));
			}
		}
	}	

	/**
	 * write object data to JSON file
	 * @param jGen the output generator
	 */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeFieldName(FIELD_SEGMENTS);
		jGen.writeStartArray();
		ConnectionSegment[] segs = getSegments();
		for (int i=0;i<segs.length;i++) {
			segs[i].save(jGen);			
		}
		jGen.writeEndArray();
	}	/**
	 * initialize the transient data of a conenction
	 */
	@Override
	protected void initTransientData() {
		super.initTransientData();
		fLastBroadcastedSignal = new SSignal();
		fSegments = new Vector<ConnectionSegment>();
		segmentArray = null;
		segmentsChanged = true;
	}

	/**
	 * updates connection after a simulation reset
	 */
	@Override
	public void resetSim() {
		super.resetSim();
		fLastBroadcastedSignal=new SSignal();
		// After a reset all segments are drawn black and locked. Entering design mode unlocks them
		// again.
		initAllSegments(Color.BLACK, true);
	}

	/**
	 * connect the given pin to this connection
	 * @param pin the pin to connect
	 */
	public void connectPin(Pin pin) {
		addPin(pin);
		pin.setSConnection(this);
	}
	
	public void disconnectPin(Pin pin) {
		removePin(pin);
		pin.setSConnection(null);
	}
	
	public void mergeWith(Connection otherConnection) {
		if (this==otherConnection)
			return;
		// The merged connection takes the larger of the two widths.
		if (getElementNBits()<otherConnection.getElementNBits())
			changeElementNBits(otherConnection.getElementNBits());
		ConnectionSegment[] segs=otherConnection.getSegments();
		// Segments already present for the same pin pair are skipped, so the merge adds no
		// duplicates.
		for (int i=0;i<segs.length;i++)
			if (getSegment(segs[i].getSourceSPin(), segs[i].getTargetSPin())==null)
				addSegment(segs[i]);
		// The other connection is deleted only after its segments have been taken over.
		applicationController.deleteConnection(otherConnection);
	}
	
	public void updateConnectionWidth() {
		int maxWidth=0;
		Pin[] pins=getPins();
		for (int i=0;i<pins.length;i++) 
			maxWidth=Math.max(maxWidth, pins[i].getRequiredConnectionNBits());
		// A connection only ever widens, to the widest width its pins require.
		if (maxWidth>getElementNBits())
			changeElementNBits(maxWidth);
	} // updateConnectionWidth
	
	/**
	 * adds the given segment to the connection
	 * @param sConnectionSegment the segment to add
	 */
	public void addSegment(ConnectionSegment sConnectionSegment) {
		Pin sourceSPin=sConnectionSegment.getSourceSPin(), targetSPin=sConnectionSegment.getTargetSPin();
		// Pins are connected before the width update because updateConnectionWidth reads getPins.
		connectPin(sourceSPin);
		connectPin(targetSPin);
		updateConnectionWidth();
		registerSegment(sConnectionSegment);
	}
	
	public void registerSegment(ConnectionSegment sConnectionSegment) {
		sConnectionSegment.setSConnection(this);
		fSegments.add(sConnectionSegment);
		segmentsChanged=true;
	}
	
	public void unregisterSegment(ConnectionSegment sConnectionSegment) {
		sConnectionSegment.setSConnection(null);
		fSegments.remove(sConnectionSegment);
		segmentsChanged=true;
	}
	
	/**
	 * removes the given segment from the collection. If the number of remaining segments<br>
	 * is zero, the connection itself is deleted from the simulation model
	 * @param sConnectionSegment the segment to remove
	 */
	public void removeSegment(ConnectionSegment sConnectionSegment) {
		Pin sourceSPin=sConnectionSegment.getSourceSPin(), targetSPin=sConnectionSegment.getTargetSPin();
		fSegments.remove(sConnectionSegment);			
		segmentsChanged=true;
		if (fSegments.size()!=0) {
			boolean connected = false;
			boolean othersConnected = false;
			// try to find other segments of the connection attached to pins of removed segment
			getSegments();
			for (int i=0;i<segmentArray.length;i++) {
				connected|=segmentArray[i].includes(sourceSPin);
				othersConnected|=segmentArray[i].includes(targetSPin);							
			}
			// A pin stays connected only if some remaining segment still touches it.
			if (!connected)
				disconnectPin(sourceSPin);
			if (!othersConnected)
				disconnectPin(targetSPin);
			// determine segments that might disconnect from the rest
			List<Pin> pinArray=new ArrayList<Pin>();
			List<ConnectionSegment> segArray=new ArrayList<ConnectionSegment>();
			// we start with the first segment and try to construct the set of interconnected segments
			segArray.add(segmentArray[0]);
			pinArray.add(segmentArray[0].getSourceSPin());
			pinArray.add(segmentArray[0].getTargetSPin());
			boolean changed=true;
			while(changed) { // repeat until the set is not growing anymore
				changed=false;
				// Index 0 is the seed, so the loop starts at 1.
				for (int k=1;k<segmentArray.length;k++) { // start with the 2nd segment
					if (
							!segArray.contains(segmentArray[k]) && 
							(pinArray.contains(segmentArray[k].getSourceSPin())||pinArray.contains(segmentArray[k].getTargetSPin()))
						   ) {
						changed=true;
						segArray.add(segmentArray[k]);
						if (!pinArray.contains(segmentArray[k].getSourceSPin()))
							pinArray.add(segmentArray[k].getSourceSPin());
						if (!pinArray.contains(segmentArray[k].getTargetSPin()))
							pinArray.add(segmentArray[k].getTargetSPin());
					} // if
				} // for ... k
			} // while(changed)
			if (segArray.size()<segmentArray.length) {
				Connection newSConnection=null;
// a sub set of segments got disconnected
				Pin[] pins=getPins();
				// Pins outside the group reached from the first segment leave this connection.
				// addSegment on the new connection then reconnects them there.
				for (int k=0;k<pins.length;k++)
					if (!pinArray.contains(pins[k]))
						disconnectPin(pins[k]);
				// unregister all segments from the connection that are not connected to the first one
				for (int k=1;k<segmentArray.length;k++) {
					if (!segArray.contains(segmentArray[k])) {
						unregisterSegment(segmentArray[k]);
						if (newSConnection==null) { 
							// if needed, create a new connection
							newSConnection=new Connection(segmentArray[k]);
							applicationController.addConnection(newSConnection);								
						} else
							// ... and register new segments with the new connection
							newSConnection.addSegment(segmentArray[k]); // register the segment with the new sConnection
					} // if
				} // for k
				if (newSConnection!=null)
					newSConnection.updateConnectionWidth();
				// Width only ever grows, so this connection keeps its width after losing segments.
				updateConnectionWidth();
			} // if sub set of segments
		} else {
			// The last segment is gone, so both its pins are released and the connection itself is
			// deleted.
			disconnectPin(sourceSPin);
			disconnectPin(targetSPin);
			applicationController.deleteConnection(this);
		}
	}
	
	public ConnectionSegment getSegment(Pin sourceSPin, Pin targetSPin) {
		ConnectionSegment[] segs=getSegments();
		for (int i=0;i<segs.length;i++)
			if (segs[i].connects(sourceSPin, targetSPin))
				return segs[i];
		return null;
	}
	
	/**
	 * @return the connection segments of the connection as an array
	 */
	public ConnectionSegment[] getSegments() {
		// The cached array is shared with callers and rebuilt only after a change to fSegments is
		// flagged. Callers must not modify it.
		if (segmentsChanged) {
			segmentArray=fSegments.toArray(new ConnectionSegment[fSegments.size()]);
			segmentsChanged=false;
		}
		return segmentArray;
	}
	
	public void rebuildSegments() {
		// Unlike getSegments, this rebuilds the array unconditionally and also rebuilds each
		// segment.
		segmentArray=fSegments.toArray(new ConnectionSegment[fSegments.size()]);
		for (int i=0;i<segmentArray.length;i++) {
			segmentArray[i].rebuildSegment();
		}
		segmentsChanged=false;
		updateConnectionWidth();
	}
	
	public void initAllSegments(Color color, boolean lockSegments) {
		ConnectionSegment[] segments=getSegments();
		for (int i=0;i<segments.length;i++) {
			FigConnectionSegment figConnectionSegment=segments[i].getGraphConnectionSegment().getFigConnectionSegment();
			figConnectionSegment.setColor(color);
			figConnectionSegment.endTrans();
			figConnectionSegment.setLocked(lockSegments);
		}
	}
	
	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
		super.applicationModeChanged(newApplicationMode);
		if (newApplicationMode==Globals.ApplicationMode.DESIGN)
			initAllSegments(Color.BLACK, false);
	}
	
	/**
	 * updates the signals of all pins attached to this connection<br>
	 * this function is called usually by the simulation controller<br>
	 * output signal strength is calculated from input signals
	 * @throws SSignalConflictException thrown if a signal conflict occurs<br>
	 * when trying to calculate new signals from input signals
	 */
	public void updateStartingWithSignal(SSignal sSignal)
		throws SSignalConflictException {
		SSignal outPinSignal = null; // signal of an output port
		int strongValue = -1;                   // value of a strong signal
		int weakValue   = -1;                   // value of a weak signal
		int value       = -1;                   // resulting value
		int strength    = 0;                    // the strength of the resulting signal
		int foundMask   = -1;
		Pin outPin = null;                     // a port of outPinArray
		
		Pin[] pinArray=getPins();

		// read all outputs, search for conflicts and then determine the resulting signal
		for (int i=0;i<pinArray.length;i++) {
			if (pinArray[i] instanceof OutPin
			||  (pinArray[i] instanceof InOutPin && ((InOutPin) pinArray[i]).isOutput())
				) {
				outPin = pinArray[i];
				outPinSignal = outPin.getSignal();
				switch (outPinSignal.getStrength()) {
				// first case: high impedance de facto means no signal
				case 0:
					break;
				// second case: a weak signal is found
				case 1:
					// A weak value counts only while no strong driver has been seen, and a later
					// weak driver replaces an earlier one.
					if (strongValue == -1) {
						// no strong signal found until then, OK
						// remember at least that a weak signal is present
						strength = 1;
						weakValue = outPinSignal.getValue();
					} 
					break;
				// third case: a strong signal is found
				case 2:
					if (strongValue == -1) {
						// first strong signal seen, it prevails over any weak signal
						strongValue = outPinSignal.getValue();
						strength = 2;
						foundMask=outPinSignal.getMask();
					} else {// there are already strong signals on this connection
						// (a|b)==(a^b) holds exactly when the masks share no bit. For 0011 and
						// 1100 both sides give 1111; for 0011 and 0110 OR gives 0111 but XOR gives
						// 0101.
						if ((foundMask|outPinSignal.getMask())==(foundMask^outPinSignal.getMask())) {
							// the masks do not overlap
							foundMask|=outPinSignal.getMask();
							strongValue|=outPinSignal.getValue();
						} else { // overlapping bits
							// Where two strong drivers claim the same bits, they can be merged
							// only if they drive equal values on exactly those bits.
							int old=strongValue&(foundMask&outPinSignal.getMask());
							int nw=outPinSignal.getValue()&(foundMask&outPinSignal.getMask());
							if (old == nw) {
								foundMask|=outPinSignal.getMask();
								strongValue|=outPinSignal.getValue();
							} else { // real conflict
								Pin outP = null;                     // a port of outPinArray
								SSignal outPS = null; // signal of an output port
								for (int j=0;j!=pinArray.length;j++) {
									if (pinArray[j] instanceof OutPin
									||  (pinArray[j] instanceof InOutPin && ((InOutPin) pinArray[j]).isOutput())
										) {
										outP = pinArray[j];
										outPS = outP.getSignal();
										outPS.getStrength();
									} // if
								} // for j
							} // conflict real
						} // conflict
					} //conflict
					break;
				default:
					System.err.println("ERROR: Signal with invalid force (" + outPinSignal.getStrength()+ ").");
					break;
				} // switch
			} // if pin is output or inout
		} // for

		// The value -1 means no output drives the connection, so the broadcast signal keeps
		// strength 0.
		if (strongValue == -1) {
			// no strong signal found, take the weak signal
			if (weakValue == -1) {
				// no weak signal found either: no signal
				value = -1;
			} else
				value = weakValue;
		} else {
			// result OK, we have picked the strong signal
			value = strongValue;
		}
		// foundMask stays -1 unless a strong driver was found.
		broadcastSignal(new SSignal(strength,value,foundMask));
		Color connectionColor; 
		// The segment colour is green when undriven, black for value 0 and red for any other
		// value.
		if (value==-1)
			connectionColor=Color.GREEN;
		else if (value==0)
			connectionColor=Color.BLACK;
		else
			connectionColor=Color.RED;
		ConnectionSegment[] segments=getSegments();
		for (int i=0;i<segments.length;i++) {
			FigConnectionSegment figConnectionSegment=segments[i].getGraphConnectionSegment().getFigConnectionSegment();
			figConnectionSegment.setColor(connectionColor);
			figConnectionSegment.endTrans();
		}
	} // updateStartingWithSignal()
	
	/**
	 * broadcasts a signal to all pins connected to this connection
	 * @param sSignal the signal to broadcast
	 */
	public void broadcastSignal(SSignal sSignal) {
		// The values are copied into the one held SSignal, so every pin gets the same object.
		// getLastBroadcastedSignal returns this live object, which the next broadcast changes.
		fLastBroadcastedSignal.set(sSignal.getStrength(), sSignal.getValue(), sSignal.getMask());
		Pin[] pinArray=getPins();
		for (int i=0;i<pinArray.length;i++) {
			pinArray[i].updateSignal(fLastBroadcastedSignal);
		} // for i
	}
	
	/**
	 * updates a connection
	 * determines the strength of the resulting signal of this connection
	 * based on existing signals at the ports, starting from InOuts, outputs and
	 * without any signal present as initial values.
	 * @throws SSignalConflictException thrown if a signal conflict appears during the update of this element
	 */
	@Override
	public synchronized void update() throws SException {
		updateStartingWithSignal(new SSignal());
	} // update()
	
	/**
	 * @return returns the last signal that was broadcasted with this connection
	 */
	public SSignal getLastBroadcastedSignal() {
		return fLastBroadcastedSignal;
	}
	
	/**
	 * @return the last signal broadcasted via broadcastSignal
	 */
	@Override
	public synchronized int getLastSignal() {
		// The field is null until initTransientData has run.
		if (fLastBroadcastedSignal == null)
			return -1; 
		else
			return fLastBroadcastedSignal.getValue(); 
	} // getLastSignal()
	
	public void setDelayedModify(Element caller, int delay) {
		Pin[] pinArray=getPins();
		int i=0;
		// A delayed update is scheduled only if the caller is one of this connection's pins. Other
		// callers are ignored.
		while (i<pinArray.length && !pinArray[i].sameAs(caller))
			i++;
		if (i<pinArray.length)
			addUpdateEvent(delay);
	}

}
