package gef;

import core.Element;

import java.awt.Color;

import org.tigris.gef.graph.GraphModel;

import pins.InPin;

public class GraphInPin extends GraphPin {
    
    public GraphInPin(GraphModule graphModuleContainer, InPin sInPin) {
        super(graphModuleContainer, sInPin);
        changeFixedToStatus(sInPin.getFixedToStatus());
    }
    
    @Override
    public InPin getSPin(){
        return (InPin)sPin;
    }
    public void changeFixedToStatus(String fixedToString) {
        if (fixedToString.equals("-")) {
            figPin.setColor(Color.WHITE);
        } else if (fixedToString.equals("0")) {
            figPin.setColor(Color.black);
        } else if (fixedToString.equals("1")) {
            figPin.setColor(Color.red);
        }
    }

    
    /**
     * Returns whether this input pin can be connected: it must pass the
     * generic check, not be fixed to a value and the application must be
     * in design mode.
     */
    @Override
    public boolean canConnectTo(GraphModel gm, Object anotherPin) {
        /* A pin cannot be connected to itself */
        if (!super.canConnectTo(gm, anotherPin))
            return false;

        /* Check if the pin value is fixed */
        if (getSPin().isPinValueFixed())
            return false;

        /* Cables can be connected to input ports only at design time */
        if (!Element.getApplicationController().isApplicationModeDesign())
            return false;

        return true;
    }
    
}
