package gef;

import connections.Connection;
import connections.ConnectionSegment;

import core.ApplicationController;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.presentation.FigEdge;

import pins.Pin;

/* Graph edge representing a segment of a connection between two pins. */
public class GraphConnectionSegment extends NetEdge {

    /* Presentation of this edge, kept with its concrete type so that no cast
     * is needed. */
    private FigConnectionSegment figConnectionSegment;
    
    private ConnectionSegment sConnectionSegment;
    
    /* Controller for our app */
    private static ApplicationController applicationController;
    
    /* ======================================================================= */
    /*                       Object Oriented Programming                       */
    /* ======================================================================= */

    /**
     * Constructor 1.
     */
    public GraphConnectionSegment() {
        super();
        
        figConnectionSegment = new FigConnectionSegment(this);
        
        sConnectionSegment = null;
    }

    /**
     * Constructor 2.
     * Creates the FigConnectionSegment using the given arrays of x and y 
     * values. Both arrays must be of the same size.
     *
     * @param sConnectionSegment
     * @param xPoints x coordinates of the points
     * @param yPoints y coordinates of the points
     * @param numPoints number of points
     */
    public GraphConnectionSegment(ConnectionSegment sConnectionSegment, int[] xPoints, int[] yPoints, int numPoints) {
        super();

        figConnectionSegment = new FigConnectionSegment(this, xPoints, yPoints, numPoints);

        this.sConnectionSegment = sConnectionSegment;
    }
    
    /**
     * Getter for the application controller
     *
     * @return
     */
    public ApplicationController getApplicationController() {
        return GraphConnectionSegment.applicationController;
    }

    /**
     * Sets the application controller.
     *
     * @param simulController the application controller
     */
    public static void setApplicationController(ApplicationController simulController) {
        applicationController = simulController;
    }
    
    /* ======================================================================= */
    /*                           Inherited Methods                             */
    /* ======================================================================= */
    
    /**
     * Used by Editor to get the Fig for this edge to be displayed on the
     * screen.
     */
    @Override
    public FigEdge makePresentation(Layer lay) {

        return figConnectionSegment;
    }

    @Override
    public String getId() {
        return this.toString();
    }
    
    /* ======================================================================= */
    /*                              Own Methods                                */
    /* ======================================================================= */


    /**
     * Getter for the underlying Fig
     *
     * @return
     */
    public FigConnectionSegment getFigConnectionSegment() {
        return figConnectionSegment;
    }

    /**
     * Getter for the underlying sConnectionSegment
     *
     * @return
     */
    public ConnectionSegment getSConnectionSegment() {
        return sConnectionSegment;
    }

    /**
     * Setter for the underlying sConnectionSegment
     *
     * @param sConnectionSegment the sConnectionSegment to set
     */
    public void setSConnectionSegment(ConnectionSegment sConnectionSegment) {
        this.sConnectionSegment = sConnectionSegment;
    }

    /**
     * Tries to connect from the source to the destination port.
     * @param gm
     * @param sourcePort
     * @param destPort
     * @return 
     */
    @Override
    public boolean connect(GraphModel gm, Object sourcePort, Object destPort) {
        boolean connectSuccess;
        
        /* Try to execute according to regular rules... */
        connectSuccess = super.connect(gm, sourcePort, destPort);
        
        /* If it was successful then additional initialization must be done 
         * compatible with our model */
        if (connectSuccess) {
            
            applicationController.markCircuitChanged();
            
            /* Get POJOs correlatives */
            Pin sourceSPin = ((GraphPin) sourcePort).getSPin();
            Pin targetSPin = ((GraphPin) destPort).getSPin();
            Connection sourceConnection = sourceSPin.getSConnection();
            Connection targetConnection = targetSPin.getSConnection();

            /* Add a ConnectionSegment to the model establishing the origin,
             * target and connection object to which it pertains */
            
            if (sourceConnection == null) {
                if (targetConnection == null) {
                    //---------------------------------------------------------
                    // neither source nor target have a connection: create a
                    // new connection with this segment
                    //---------------------------------------------------------
                    
                    sConnectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                    sourceConnection = new Connection(sConnectionSegment);
                    applicationController.addConnection(sourceConnection);
                    
                } else {
                    // source doesn't have connection, target has: check the source
                    // connects to the target before adding new segment
                    sConnectionSegment = targetConnection.getSegment(sourceSPin, targetSPin);
                    if (sConnectionSegment != null) {
                        // already connected, select the segment and return false
                        applicationController.getEditor().getSelectionManager().
                                select(sConnectionSegment.getGraphConnectionSegment().
                                      getFigConnectionSegment());
                        return false;
                    }

                    //Create a new simulation connection segment 
                    sConnectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                    targetConnection.addSegment(sConnectionSegment);
                }

            } else {
                // source has connection: check the source connects o not
                // to the target before adding new segment
                sConnectionSegment = sourceConnection.getSegment(sourceSPin, targetSPin);
                if (sConnectionSegment != null) {
                    // already connected, select the segment and return false
                    applicationController.getEditor().getSelectionManager().
                            select(sConnectionSegment.getGraphConnectionSegment().
                                  getFigConnectionSegment());
                    return false;
                }

                // Add the new segment to the source connection
                sConnectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                sourceConnection.addSegment(sConnectionSegment);

                //---------------------------------------------------------
                // source and target have different connections and both non 
                // null: merge both with this
                //---------------------------------------------------------
                if (targetConnection != null && sourceConnection != targetConnection) {
                    sourceConnection.mergeWith(targetConnection);
                }

            } // end of source has connection
        } // end of "connect successful"
        
        return connectSuccess;
    }
    
    @Override
    public void deleteFromModel() {
        if (getApplicationController().isApplicationModeDesign()) { 
            
            // Delete ourselves from the graph model            
            super.deleteFromModel();
            
            // Delete ourselves from the simulation model
            sConnectionSegment.deleteFromSimulationModel();
            
            applicationController.markCircuitChanged();
        }
            
    }

    @Override
    public String toString() {
        String signalValue = "";
        if (getSConnectionSegment() != null
                && getSConnectionSegment().getSConnection() != null) {
            
            String preambulo = getEdgeConnection();
            signalValue += preambulo;
            int lastSignal = getSConnectionSegment().getSConnection().getLastSignal();
            if (lastSignal == -1) {
                signalValue += "Z";
            } else {
                signalValue += getValueForSegment(lastSignal);
            }

        }
        return signalValue;
    }

    /**
     * Returns the value for the provided signal as a hexadecimal string,
     * keeping only the bits shared by the masks of both pins of the segment.
     *
     * @param lastSignal
     * @return
     */
    public String getValueForSegment(int lastSignal) {
        
        Pin srcPin = ((GraphPin) getSourcePort()).getSPin();
        Pin dstPin = ((GraphPin) getDestPort()).getSPin();
        
        int srcMask = srcPin.getPinToConnMask();
        int dstMask = dstPin.getPinToConnMask();
        /* Final mask is the intersection between output and input. In this way
         * we get a mask with 1s only on the bits existing on the two pins and 
         * in the correct positions compatible with the connection schema. */
        int connMask = srcMask & dstMask;

        return Integer.toHexString(lastSignal & connMask).toUpperCase();
    }
    
    /**
     * Returns edge name
     *
     * @return
     */
    public String getEdgeConnection() {
        
        Pin srcPin = ((GraphPin) getSourcePort()).getSPin();
        Pin dstPin = ((GraphPin) getDestPort()).getSPin();
        
        if (srcPin.getStartBit() == 0 && srcPin.getStartConnectionBit() == 0
                && dstPin.getStartBit() == 0 && dstPin.getStartConnectionBit() == 0 
                && srcPin.getElementNBits() == dstPin.getElementNBits() )
            return "";

        int srcMask = srcPin.getPinToConnMask();
        int dstMask = dstPin.getPinToConnMask();
        /* Final mask is the intersection between output and input. In this way
         * we get a mask with 1s only on the bits existing on the two pins and 
         * in the correct positions compatible with the connection schema. */
        int connMask = srcMask & dstMask;
        String edgeConnDesc = " ";
        if (srcPin.getContainerModule().sameAs(dstPin.getContainerModule())) {
            edgeConnDesc += srcPin.getName() + printBits(srcPin, connMask) + "<-> "
                    + dstPin.getName() + printBits(dstPin, connMask) + "==";
        } else {
            edgeConnDesc += srcPin.getContainerModule().getName() + printBits(srcPin, connMask) + "<-> "
                    + dstPin.getContainerModule().getName() + printBits(dstPin, connMask) + "==";
        }
        return edgeConnDesc;
    }

    String printBits(Pin pin, int connMask) {

        int mask = pin.getConnToPinValue(connMask);
        int startBit = getFirstBit(mask);
        int lastBit = getLastBit(mask);
        return "(" + startBit + ".." + lastBit + ")";
    }

    int getFirstBit(int mask) {
        for (int i = 0; i < 32; i++) {
            if ((mask & 0x0001) != 0) {
                return i;
            }
            mask = mask >>> 1;
        }
        return 32;
    }

    int getLastBit(int mask) {
        boolean start = false;
        for (int i = 0; i < 32; i++) {
            if ((mask & 0x0001) != 0) {
                start = true;
            }
            if (start && (mask & 0x0001) == 0) {
                return i - 1;
            }
            mask = mask >>> 1;
        }
        // the set bits reach the most significant bit
        return start ? 31 : 0;
    }
}
