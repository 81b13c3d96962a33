package gef;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetPort;

import pins.Pin;

/**
 * Graph port representing a pin of a module. It links the simulation pin
 * with its presentation FigPin inside the container module.
 */
public class GraphPin extends NetPort {

    /* Presentation of this pin */
    protected FigPin figPin;

    /* Module containing this pin */
    protected GraphModule graphModuleContainer;
    protected Pin sPin;

    /* ======================================================================= */
    /*                       Object Oriented Programming                       */
    /* ======================================================================= */
    /**
     * Constructor
     *
     * @param graphModuleContainer
     * @param sPin
     */
    public GraphPin(GraphModule graphModuleContainer, Pin sPin) {

        super(graphModuleContainer);
        
        this.sPin = sPin;

        this.graphModuleContainer = graphModuleContainer;

        // Create the fig, add it to the container module and bind it to this port
        figPin = new FigPin(this);
        graphModuleContainer.getFigModule().addFigPin(figPin);
        graphModuleContainer.getFigModule().bindPort(this, figPin);
    }

    /**
     * Setter for the pin
     * @param sPin 
     */
    public void setSPin(Pin sPin) {
        this.sPin = sPin;
    }


    /**
     * Getter for the pin associated to the GraphPin
     * @return 
     */
    public Pin getSPin() {
        return sPin;
    }


    /**
     * Setter for the fig pin
     * @param figPin 
     */
    public void setFigPin(FigPin figPin) {
        this.figPin = figPin;
    }
    
    /**
     * Getter for the fig pin
     * @return figPin
     */
    public FigPin getFigPin() {
        return figPin;
    }

    
    /**
     * Getter for the name of the underlying pin
     * @return 
     */
    public String getName(){
        return sPin.getName();
    }

    /**
     * Getter for the side of the underlying pin
     * @return 
     */
    public Pin.Side getSide(){
        return sPin.getSide();
    }

    /**
     * Getter for the shape of the underlying pin
     * @return 
     */
    public Pin.Shape getShape(){
        return sPin.getShape();
    }
    
    /* ======================================================================= */
    /*                            Inherited Methods                            */
    /* ======================================================================= */
    
    /**
     * Returns the class of the edges created from this pin.
     * @param anotherPort
     * @return 
     */
    @Override
    @SuppressWarnings("unchecked")
    protected Class<GraphConnectionSegment> defaultEdgeClass(NetPort anotherPort) {
        return GraphConnectionSegment.class;
    }

    /**
     * Determine if pins can be connected.
     */
    @Override
    public boolean canConnectTo(GraphModel gm, Object anotherPin) {
    
        /* A pin cannot be connected to itself */
        return (anotherPin != this);
    }
    
    @Override
    public void deleteFromModel() {
        // Delete from graph model
        super.deleteFromModel();
        
        // Delete from GUI
        graphModuleContainer.getFigModule().removeFigPin(figPin);
    }
}
