/*
 * Models an interrupt controller as a simulation module. It has edge-triggered request inputs
 * (eight when built from parameters), an acknowledge input, an interrupt output, a tristate
 * address output and a bus-addressable control extension. Each update first services the slave
 * bus. Then it either scans the request pins for an active one or, while serving, answers the
 * acknowledge by driving the table base plus the request index onto the address port. The base is
 * held in InterruptTableAddress and is read and written through the command methods. Both
 * constructors build the control extension before the bus interface and then link the two.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.ModuleExtensionPIC;
import extensions.ModuleExtensionSlaveBusReadWrite;

import java.io.IOException;

import pins.EdgeTriggerPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.TristateOutPin;

public class ModulePIC extends Module {
    
    // Fixed pin names and labels
    private static final String MODULE_PIC_NAME = "Programmable Interrupt Controller";
    private static final String ADDRESS_PORT_PIN_NAME = "ADDRESS_PORT";
    private static final String INTERRUPT_IN_PIN_NAME = "IRQ";
    private static final String INT_ACK_PIN_NAME = "INTA";
    private static final String INTERRUPT_PIN_NAME = "INT";
    private static final String FIELD_ADDRESS_PORT_PIN = "addressPortPin";
    private static final String FIELD_INTERRUPT_PINS_ARRAY = "interruptPinsArray";
    private static final String FIELD_INT_ACK_PIN = "intAckPin";
    private static final String FIELD_INTERRUPT_PIN = "interruptPin";
    /**
     * Request-input count used by the parameter constructor; the deserialization constructor takes
     * the count from the saved pin array instead.
     */
    private static final int DEFAULT_N_INTS = 8;
    // Element configuration - Module
    private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
    private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
    private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
    /**
     * Address width given to the control extension when restoring from JSON, in place of the
     * addrNBits argument the parameter constructor uses.
     */
    private static final int ADRRESS_CONTROL_N_BITS = 7;
    
    // Variables
    protected int NInts;
    protected int InterruptTableAddress;
    /**
     * Mask of the low data-width bits, applied to the vector written on the address port so the
     * value fits the port width.
     */
    protected int NBITSMask;
    // Module pins and attached modules
    private TristateOutPin addressPort;
    private EdgeTriggerPin interrupts[];
    private InPin intAck;
    private OutPin interrupt;
    
    // State for operation
    private boolean serving = false;
    private int intNumber = 0;
    /**
     * Cycle delays passed to setDelayedSignalValue: delay for the address port, intdelay for the
     * interrupt output.
     */
    private int delay = 3;
    private int intdelay = 2;
    
    protected ModuleExtensionSlaveBusReadWrite busInterface;
    
    // Modules contained in this module
    protected ModuleExtensionPIC addressableControl;
    
    public ModulePIC(final String name, final int dataNBits,
            final int addrNBits, final int nParts, final String endian) {
        super(name, dataNBits);
        this.intNumber = 0;
        this.delay = 3;
        this.intdelay = 2;
        this.NInts = DEFAULT_N_INTS;
        // For 8 data bits the mask is (1 << 8) - 1 = 255.
        this.NBITSMask = (1 << dataNBits) - 1;
        this.interrupts = new EdgeTriggerPin[NInts];
        for (int i = 0; i < NInts; i++)
            this.interrupts[i] = new EdgeTriggerPin(this, INTERRUPT_IN_PIN_NAME + i, 1);
        this.intAck = new InPin(this, INT_ACK_PIN_NAME, 1);
        this.interrupt = new OutPin(this, INTERRUPT_PIN_NAME, 1);
        this.addressPort = new TristateOutPin(this, ADDRESS_PORT_PIN_NAME, dataNBits);
        this.addressableControl = new ModuleExtensionPIC(this, null
                , addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts
                , MIN_CONTROL_WORD_PART_WIDTH, endian);
        
        // Initialize bus interface - MUST BE INITIALIZED AFTER ADDRESSABLE DATA
        this.busInterface = new ModuleExtensionSlaveBusReadWrite(this
                , this.addressableControl, ModulePIC.DATA_BUS_SIDE);
        // Hands the finished bus interface back to the control extension, closing the two-way
        // link.
        this.addressableControl.setSlaveBus(busInterface);
    }
    
    public ModulePIC() {
        // Defaults: 8 data bits, 1 address bit, one word part, big-endian.
        this(ModulePIC.MODULE_PIC_NAME, 8
                , 1, 1, "Big-Endian");
    }
    
    // Deserialization constructor
    
    public ModulePIC(final JsonObjectValue jsonObjectValue)
            throws SJsonParserException {
        super(jsonObjectValue);
        JsonArrayValue interruptPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_INTERRUPT_PINS_ARRAY);
        // The pin count comes from the saved array size, so a save and reload keeps the same
        // number of request inputs.
        this.NInts = interruptPinsArray.getSize();
        // Mask derived from the element width that the superclass restored.
        this.NBITSMask = (1 << getElementNBits()) - 1;
        this.interrupts = new EdgeTriggerPin[NInts];
        for (int i = 0; i < NInts; i++)
            this.interrupts[i] = new EdgeTriggerPin(this, interruptPinsArray.getObjectItemValue(i));
        this.intAck = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INT_ACK_PIN));
        this.interrupt = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INTERRUPT_PIN));
        this.addressPort = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_PORT_PIN));
        this.addressableControl = new ModuleExtensionPIC(this
                , jsonObjectValue
                        .getObjectFieldValue("addressable control")
                , ModulePIC.ADRRESS_CONTROL_N_BITS
                , ModulePIC.HAS_SUBWORD_ADDRESSING_SUPPORT
                , MIN_CONTROL_WORD_PART_WIDTH);
        
        // Initialize bus interface - MUST BE INITIALIZED AFTER ADDRESSABLE DATA
        this.busInterface = new ModuleExtensionSlaveBusReadWrite(this
                , this.addressableControl, ModulePIC.DATA_BUS_SIDE
                , jsonObjectValue
                        .getObjectFieldValue("bus interface"));
        this.addressableControl.setSlaveBus(this.busInterface);
    }
    
    @Override
    public void savePersistentData(final JsonGenerator jGen)
            throws IOException {
        super.savePersistentData(jGen);
        // Pins are written in index order into one array so the deserialization constructor can
        // rebuild them by position.
        jGen.writeFieldName(FIELD_INTERRUPT_PINS_ARRAY);
        jGen.writeStartArray();
        for (int i = 0; i < NInts; i++)
            interrupts[i].save(jGen);
        jGen.writeEndArray();
        intAck.save(jGen, FIELD_INT_ACK_PIN);
        interrupt.save(jGen, FIELD_INTERRUPT_PIN);
        addressPort.save(jGen, FIELD_ADDRESS_PORT_PIN);
        // Save the current state of the module
        this.addressableControl.save(jGen, "addressable control");
        this.busInterface.save(jGen, "bus interface");
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
        // Resets the counters and delays; serving and InterruptTableAddress are not touched here.
        this.intNumber = 0;
        this.delay = 3;
        this.intdelay = 2;
    }
    
    @Override
    public void resetSim() {
        super.resetSim();
    }
    
    @Override
    public boolean canChangeElementNBits() {
        // Width is fixed because NBITSMask and the address port width are derived from it once, at
        // construction.
        return false;
    }
    
    /**
     * Command index 0 returns the interrupt table base; any other index reads 0.
     */
    public int executeReadCommand(final int commandIndex) {
        if (commandIndex == 0) return InterruptTableAddress;
        return 0;
    }
    
    /**
     * Only command index 0 is writable; it sets the base that update adds to the request index.
     */
    public void executeWriteCommand(final int commandIndex, final int value) {
        if (commandIndex == 0) InterruptTableAddress = value;
    }
    
    @Override
    public void update() throws SException {
        // Bus traffic is handled before the interrupt logic on every update.
        this.busInterface.updateBus();
        if (!serving) {
            // Scans from index 0 upward, so the lowest-numbered request whose last signal is
            // positive wins; if none is active, intNumber ends at NInts and nothing is raised.
            intNumber = 0;
            while (intNumber < NInts) {
                if (interrupts[intNumber].getLastSignal() > 0) {
                    
                    serving = true;
                    interrupt.setDelayedSignalValue(1, intdelay);
                    // Leaving the loop here keeps intNumber at the chosen request for the
                    // acknowledge phase.
                    break;
                }
                intNumber++;
            }
        } else {
            // While acknowledge is high, the interrupt output is lowered and the port is driven
            // with the vector on each update.
            if (intAck.getSignalValue() > 0) {
                interrupt.setDelayedSignalValue(0, intdelay);
                addressPort.setModeActive();
                // Example with 8 bits: base 250 and request 7 give (250 + 7) & 255 = 1.
                addressPort.setDelayedSignalValue(
                        (InterruptTableAddress + intNumber) & NBITSMask, delay);
            } else {
                // Once acknowledge falls, the port is released and the next update scans the
                // requests again.
                addressPort.setTristate(0x2);
                serving = false;
            }
        }
    }
}
