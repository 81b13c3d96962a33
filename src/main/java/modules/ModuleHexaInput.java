/*
 * Models a hexadecimal input source that drives the inherited value field onto a tristate output
 * pin, four bits per digit. setTristate switches the pin between high impedance and active and
 * schedules an update with no delay. update then drives value after moduleDelay only while the pin
 * is active. Each simulation start leaves the output active.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.TristateOutPin;

import simguis.SimGuiHexaInput;

public class ModuleHexaInput extends ModuleHexaDigits {
    
    private static final String MODULE_HEXA_INPUT_NAME = "Hexadecimal input";

    // I/O Pins.
    private TristateOutPin outPin;


    public ModuleHexaInput(String name, int nHexaDigits) {
        super(name, nHexaDigits, 4);

        // The bits per digit are fixed at 4, so OUT is 4 bits wide per digit.
        outPin = new TristateOutPin(this, "OUT", nHexaDigits * 4);
    }
    
    public ModuleHexaInput() {
        this(MODULE_HEXA_INPUT_NAME, 1);
    }
    
    public ModuleHexaInput(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);

        outPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        outPin.save(jGen, "outPin");
    }
    
    @Override
    public void resetSim() {
        super.resetSim();
    }
    
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        // The output is set active only after the base preparation has run.
        super.prepareAndStartElement(startWhenPrepared);
        
        // Start with the output active
        this.setTristate(false);
    }
    
    @Override
    protected SimGuiHexaInput getNewSimGui() {
        return new SimGuiHexaInput(this);
    }
    
    @Override
    public SimGuiHexaInput getSimGui() {
        return (SimGuiHexaInput) super.getSimGui();
    }
    
    /**
     * true puts OUT into high impedance after moduleDelay, while false makes it active again. The
     * zero-delay update event makes update run so that an active pin picks up value.
     */
    public void setTristate (boolean state) {
        if (state) 
            this.outPin.setTristate(moduleDelay);
        else 
            this.outPin.setModeActive();
        addUpdateEvent(0L);
    }
    
    public boolean isTristate() {
        return this.outPin.isTristate();
    }
    
    @Override
    public void changeNHexaDigits(int nDigits) {
        super.changeNHexaDigits(nDigits);
        // The base digit count changes first, then OUT is resized to match it.
        outPin.changeElementNBits(nDigits * this.getNBitsPerDigit());
    }
    
    @Override
    public synchronized void update ( ) {
        if (! this.outPin.isTristate() ) {
            try {
                // A failure to drive the pin is printed to standard error and is not rethrown to
                // the caller.
                outPin.setDelayedSignalValue(value, moduleDelay);
            } catch (SException ex) {
                System.err.println("ModuleHexaInput: " + ex.toString());
            }
        }
    }
}
