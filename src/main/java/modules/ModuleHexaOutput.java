/*
 * Models a hexadecimal output that shows the signal on one input pin, four bits per digit. update
 * copies the pin's value into the inherited value field and asks the simulation GUI to redraw on
 * the Swing event thread.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;

import simguis.SimGuiHexaOutput;

public class ModuleHexaOutput extends ModuleHexaDigits {
    
    private static final String MODULE_HEXA_OUTPUT_NAME = "Hexadecimal output";

    // I/O Pins.
    protected InPin inPin;


    public ModuleHexaOutput(String name, int nHexaDigits) {
        super(name, nHexaDigits, 4);

        // IN carries 4 bits for each digit, so a single digit gives a 4-bit pin.
        inPin = new InPin(this, "IN", nHexaDigits * 4);
    }
    
    public ModuleHexaOutput() {
        this(MODULE_HEXA_OUTPUT_NAME, 1);
    }
    
    public ModuleHexaOutput(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);

        inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        inPin.save(jGen, "inPin");
    }
    
    @Override
    protected SimGuiHexaOutput getNewSimGui() {
        return new SimGuiHexaOutput(this);
    }
    
    @Override
    public SimGuiHexaOutput getSimGui() {
        return (SimGuiHexaOutput) super.getSimGui();
    }
    
    @Override
    public void changeNHexaDigits(int nDigits) {
        super.changeNHexaDigits(nDigits);
        // The base digit count changes first, then IN is resized to digits times bits per digit.
        inPin.changeElementNBits(nDigits * this.getNBitsPerDigit());
    }
    
    @Override
    public synchronized void update() throws SException {
        // The pin is read on every update and has no high-impedance check, unlike the display
        // module.
        value = inPin.getSignalValue();
        
        // If the module is bound to a sim_gui, changes must be propagated to it
        if (this.getTrueSimGui() != null)
            SwingUtilities.invokeLater(() -> {
                // updateGui takes no argument, so it must read the module's state when it runs on
                // the event thread.
                getSimGui().updateGui();
            });
    }
}
