/*
 * Simulates an N-bit level-triggered latch. Its pins are built either from a name and width or
 * from JSON, and are saved back to JSON under the same keys. On each update it clears, loads from
 * D or holds its stored value, then after the module delay either drives that value to Q and its
 * complement to Q_NOT or puts both outputs into tristate. The stored value lives in lastValue,
 * which persists between update calls and is zeroed by initTransientData and resetSim.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.Pin;
import pins.TristateOutPin;

public class ModuleLatch extends Module {
    // Module data constants.
    private static final String FIELD_CLOCK_IN_PIN = "clockInPin";
    /**
     * These keys are both written by savePersistentData and read by the JSON constructor.
     */
    private static final String FIELD_D_PIN = "inDPin";
    private static final String FIELD_Q_PIN = "outQPin";
    private static final String FIELD_Q_NOT_PIN = "outQNotPin";
    private static final String FIELD_OUTPUT_ENABLE_PIN = "oePin";
    private static final String FIELD_CLEAR_PIN = "clearPin";
    private static final String FIELD_ENABLE_PIN = "enablePin";

    
    private static final String MODULE_LATCH_NAME = "Latch";
    
    // Pin names.
    private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
    private static final String D_PIN_NAME = "D";
    private static final String Q_PIN_NAME = "Q";
    private static final String Q_NOT_PIN_NAME = "Q_NOT";
    private static final String OUTPUT_ENABLE_PIN_NAME = "OUT_ENABLE";
    private static final String CLEAR_PIN_NAME = "CLEAR";
    private static final String ENABLE_PIN_NAME = "ENABLE";

    
    // I/O Pins.
    protected InPin clockInPin;
    protected InPin inDPin;
    protected TristateOutPin outQPin;
    protected TristateOutPin outQNotPin;
    protected InPin oePin;
    protected InPin clearPin;
    protected InPin enablePin;


    // Internal data.
    protected int lastValue;
        
    /**
     * Clock, output enable, clear and enable are 1-bit control pins, while D, Q and Q_NOT are
     * nBits wide. Clear gets the circle shape because update treats it as active low.
     */
    public ModuleLatch(String name, int nBits) {
        super(name, nBits);
        
        // Create the pins.
        clockInPin = new InPin(this, CLOCK_IN_PIN_NAME, 1);
        inDPin = new InPin(this, D_PIN_NAME, nBits);
        outQPin = new TristateOutPin(this, Q_PIN_NAME, nBits);
        
        outQNotPin = new TristateOutPin(this, Q_NOT_PIN_NAME, nBits);
        oePin = new InPin(this, OUTPUT_ENABLE_PIN_NAME, 1);
        clearPin = new InPin(this, CLEAR_PIN_NAME, 1, Pin.Shape.CIRCLE);
        enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
    }
    
    public ModuleLatch() {
        // A default latch is 1 bit wide.
        this(MODULE_LATCH_NAME, 1);
    }
    
    /**
     * The clock, output enable, clear and enable keys are read unconditionally. D and Q fall back
     * to the "inPin" and "outPin" keys and are then renamed, so their pin names still match the
     * constructor-built layout.
     */
    public ModuleLatch(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        
        clockInPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_IN_PIN));
        // D Pin
        if (jsonObjectValue.existsFieldName(FIELD_D_PIN))
            inDPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_D_PIN));
        else {
            inDPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
            inDPin.setName(D_PIN_NAME);
        }
        // Q pin
        if (jsonObjectValue.existsFieldName(FIELD_Q_PIN))
            outQPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_Q_PIN));
        else {
            outQPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
            outQPin.setName(Q_PIN_NAME);
        }
        // Q_NOT pin
        if (jsonObjectValue.existsFieldName(FIELD_Q_NOT_PIN))
            outQNotPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_Q_NOT_PIN));
        else {
            // With no saved Q_NOT entry, a new pin is created using the element width already read
            // by the superclass constructor.
            outQNotPin = new TristateOutPin(this, Q_NOT_PIN_NAME, this.getElementNBits());
        }
        
        oePin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_OUTPUT_ENABLE_PIN));
        clearPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLEAR_PIN));
        enablePin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ENABLE_PIN));
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Superclass data is written first, then each pin under the key the JSON constructor looks
        // for.
        super.savePersistentData(jGen);
        
        clockInPin.save(jGen, FIELD_CLOCK_IN_PIN);
        inDPin.save(jGen, FIELD_D_PIN);
        outQPin.save(jGen, FIELD_Q_PIN);
        outQNotPin.save(jGen, FIELD_Q_NOT_PIN);
        oePin.save(jGen, FIELD_OUTPUT_ENABLE_PIN);
        clearPin.save(jGen, FIELD_CLEAR_PIN);
        enablePin.save(jGen, FIELD_ENABLE_PIN);
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
        lastValue = 0;
    }
    
    @Override
    public void resetSim() {
        super.resetSim();
        lastValue = 0;
    }
    
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
        
        // Both outputs become active at start, so they drive values before the first update runs.
        outQPin.setModeActive();
        outQNotPin.setModeActive();
    }
    
    /**
     * Clear takes priority over the clock. While clock and enable are both 1, every update copies
     * D, so the latch is transparent for the whole high level rather than only on an edge.
     * Otherwise lastValue is held.
     */
    @Override
    public void update() throws SSignalConflictException {
        // Manage clear.
        if (clearPin.getSignalValue() == 0) {
            // Clear is active low.
            lastValue = 0;
        } else if (clockInPin.getSignalValue() == 1 && enablePin.getSignalValue() == 1) {
            // Clock and enable active... latch the new input value.
            lastValue = inDPin.getSignalValue();
        }
        
        if (oePin.getSignalValue() == 1) { // Output enabled.
            // Outputs are reactivated only if an earlier disabled update left them in tristate.
            if (outQPin.isTristate()) {
                outQPin.setModeActive();
            }
            if (outQNotPin.isTristate()) {
                outQNotPin.setModeActive();
            }
            outQPin.setDelayedSignalValue(lastValue, moduleDelay); // Update the latch output.
            // Java's ~ also sets every bit above the latch width, so the result is masked to
            // nBits. For example, with 4 bits and lastValue 0b0101, the mask is 0b1111 and Q_NOT
            // becomes 0b1010.
            outQNotPin.setDelayedSignalValue((~lastValue) & ((1 << getElementNBits()) - 1), moduleDelay); // Update the latch output.
        } else { // Tristate output.
            // lastValue is kept while the outputs float, so raising output enable again drives the
            // held value.
            outQPin.setTristate(moduleDelay);
            outQNotPin.setTristate(moduleDelay);
        }
    }
    
    @Override
    public void changeElementNBits(int nBits) {
        // Only the data pins are resized; the four control pins stay 1 bit wide.
        super.changeElementNBits(nBits);
        
        // Change the sizes of the pins.
        this.inDPin.changeElementNBits(nBits);
        this.outQPin.changeElementNBits(nBits);
        this.outQNotPin.changeElementNBits(nBits);
    }
}
