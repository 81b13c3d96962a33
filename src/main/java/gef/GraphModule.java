package gef;

import core.Element;
import core.Module;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetNode;

import pins.Pin;

/**
 * Graph node representing a module. Its ports are GraphPins, one for every
 * pin of the underlying simulation module, and its presentation is a
 * FigModule.
 */
public class GraphModule extends NetNode {

    /*
     * Fig representing the component in the GEF graph
     */
    private FigModule figModule;
    /*
     * Object containing the POJOs of the models (logical model)
     */
    private Module sModule;
    
    /* ======================================================================= */
    /*                       Object Oriented Programming                       */
    /* ======================================================================= */

    /**
     * Constructor
     *
     * @param sModule The simulation model corresponding to a gui module
     */
    public GraphModule(Module sModule) {
        super(null, null);            
        this.sModule=sModule;
        sModule.setGraphModule(this);
        
        figModule = new FigModule(this, sModule.getName(),sModule.getPositionX(), sModule.getPositionY());
        
        ArrayList<GraphPin> ports = new ArrayList<GraphPin>();
        // Create a graph pin for every pin in the model
        Pin[] sPinsArray = sModule.getPins();
        for (int i = 0; i < sPinsArray.length; i++) {
            ports.add(sPinsArray[i].getNewGraphPin(this)); 
        }
        setPorts(ports);
        figModule.adjustDimensions();
        
    }

    /* ======================================================================= */
    /*                           Inherited Methods                             */
    /* ======================================================================= */
    @Override
    public void initialize(Hashtable args) {
        // No initialization required
    }

    /**
     * Used by Editor to get the Fig for this node to be displayed on the
     * screen.
     */
    @Override
    public FigModule makePresentation(Layer lay) {
        return figModule;
    }

    @Override
    public String getId() {
        return "";
    }

    /* ======================================================================= */
    /*                                Properties                               */
    /* ======================================================================= */

    /**
     * Getter for the graphical module
     * @return 
     */
    public FigModule getFigModule() {
        return figModule;
    }

    /**
     * Getter for the simulation element
     * @return 
     */
    public Module getSModule() {
        return sModule;
    }

    
    @SuppressWarnings("unchecked")
    @Override
    public List<GraphPin> getPorts() {
        return super.getPorts();
    }

    /* ==========================================================================
     Getter and setters for the pins
     ========================================================================== */
    /**
     * Adds a GraphPin to the model.
     * @param pin 
     */
    public void newGraphPin(Pin pin) {
        this.getPorts().add(pin.getNewGraphPin(this)); 
        figModule.adjustDimensions();
    }

    public void removeGraphPin(GraphPin graphPin) {
        
        // First of all, the GraphPin is deleted from the graph model and its
        // figure removed from the module
        graphPin.deleteFromModel();
        // Next the module dimensions are adjusted
        figModule.adjustDimensions();
        
    }
    
    
    /**
     * Removes whole the graph pins
     */
    public void removeAllGraphPins(){
        List<GraphPin> ports = this.getPorts();
        for (GraphPin port :ports){
            port.deleteFromModel();
        }
        ports.clear();
        
    }

    @Override
    public void deleteFromModel() {
        if (Element.getApplicationController().isApplicationModeDesign()) { 
            super.deleteFromModel();
            sModule.deleteFromSimulationModel();
            Element.getApplicationController().markCircuitChanged();
        }
    }
    
    public void refreshGraphPins() {
        
        List<GraphPin> ports = this.getPorts();
        
        // Create a graph pin for every pin in the model if it does not exist ALREADY.
        // If such a pin exists, the method place the fig pin on the right place
        // according to the container's bounds
        Pin[] sPinsArray = sModule.getPins();

        figModule.resetFigPinData();
    
        for (int i = 0; i < sPinsArray.length; i++) {
            
            FigPin figPin = getFigPin(sPinsArray[i]);
            if (figPin != null) {
                figModule.placeFigPin(figPin);
            } else {
                ports.add(sPinsArray[i].getNewGraphPin(this)); 
            }
        }
        figModule.adjustDimensions();
    }

    /**
     * Return the FigPin for the provided Pin.
     *
     * @param pin
     * @return the corresponding FigPin, null if not found
     */
    public FigPin getFigPin(Pin pin) {
        List<GraphPin> ports = this.getPorts();
        for (GraphPin graphPin : ports) {
            if (graphPin.getSPin() == pin)
                return graphPin.getFigPin();
        }
        return null;
    }    
    
}
