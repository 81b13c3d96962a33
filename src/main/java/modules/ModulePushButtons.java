/*
 * Models a bank of nBits buttons whose combined state is a bit mask: setValueBit and clearValueBit
 * set or clear one bit of value, and update drives the whole mask onto OUT after moduleDelay. Both
 * initialisation and simulation reset clear the mask, and changing nBits resizes OUT along with
 * the module.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiPushButtons;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.awt.Insets;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import pins.OutPin;

import simguis.SimGuiPushButtons;

public class ModulePushButtons extends ModuleHighLowColors {
    
    // Fixed pin names and labels
    private static final String MODULE_PUSH_BUTTONS_NAME = "Push buttons";
    // Module pins and attached modules
    protected OutPin outPin;
    
    public ModulePushButtons(String name, int nBits, String highColor, String lowColor) {
        super(name, nBits, highColor, lowColor);
        // create and add pins
        outPin = new OutPin(this, "OUT", nBits);
    }
    
    /**
     * Defaults to a single button, drawn red when high and black when low.
     */
    public ModulePushButtons() {
        this(MODULE_PUSH_BUTTONS_NAME, 1, "Red","Black");
    }
    
    // Deserialization constructor
    public ModulePushButtons(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        // OUT is rebuilt from the "outPin" key that savePersistentData writes.
        super(jsonObjectValue);
        outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        this.outPin.save(jGen, "outPin");
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
        // value, held by the superclass, starts at 0, so OUT reads 0 until a bit is set.
        value = 0;
    }
    
    @Override
    public void resetSim() {
        super.resetSim();
        value = 0;
    }
    
    @Override
    protected ConfGuiPushButtons getNewConfigGui() {
        return new ConfGuiPushButtons(this);
    }
    
    @Override
    public ConfGuiPushButtons getConfigGui() {
        return (ConfGuiPushButtons) super.getConfigGui();
    }
    
    @Override
    protected SimGuiPushButtons getNewSimGui() {
        return new SimGuiPushButtons(this);
    }
    
    @Override
    public SimGuiPushButtons getSimGui() {
        return (SimGuiPushButtons) super.getSimGui();
    }
    
    @Override
    public AbstractButton getNewButton() {
        JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        return button;
    }
    
    @Override
    public String getNBitsName() {
        return "push buttons";
    }
    
    @Override
    public void changeElementNBits(int nBits) {
        super.changeElementNBits(nBits);
        outPin.changeElementNBits(nBits);
    }
    
    /**
     * bitNo counts from bit 0: value 0b0001 becomes 0b0101 after setValueBit(2), and
     * clearValueBit(0) then gives 0b0100.
     */
    public synchronized void setValueBit(int bitNo) {
        value |= (1 << bitNo);
        setModified();
    }
    
    public synchronized void clearValueBit(int bitNo) {
        value &= ~(1 << bitNo);
        setModified();
    }

    /**
     * Synchronized with the bit setters, so the mask driven onto OUT is read between bit changes,
     * never during one.
     */
    @Override
    public synchronized void update() throws SSignalConflictException {
        outPin.setDelayedSignalValue(value, moduleDelay);
    }

}
