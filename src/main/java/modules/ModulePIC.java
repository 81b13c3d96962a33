package modules;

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
    // Element configuration - Module
    private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
    private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
    private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
    private static final int ADRRESS_CONTROL_N_BITS = 7;
    
    // Variables
    protected int NInts;
    protected int InterruptTableAddress;
    protected int NBITSMask;
    // Module pins and attached modules
    private TristateOutPin addressPort;
    private EdgeTriggerPin interrupts[];
    private InPin intAck;
    private OutPin interrupt;
    
    // State for operation
    private boolean serving = false;
    private int intNumber = 0;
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
        this.addressableControl = new ModuleExtensionPIC(this, null
                , addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts
                , MIN_CONTROL_WORD_PART_WIDTH, endian);
        
        // Initialize bus interface - MUST BE INITIALIZED AFTER ADDRESSABLE DATA
        this.busInterface = new ModuleExtensionSlaveBusReadWrite(this
                , this.addressableControl, ModulePIC.DATA_BUS_SIDE);
        this.addressableControl.setSlaveBus(busInterface);
    }
    
    public ModulePIC() {
        this(ModulePIC.MODULE_PIC_NAME, 8
                , 1, 1, "Big-Endian");
    }
    
    // Deserialization constructor
    
    public ModulePIC(final JsonObjectValue jsonObjectValue)
            throws SJsonParserException {
        super(jsonObjectValue);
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
        // Save the current state of the module
        this.addressableControl.save(jGen, "addressable control");
        this.busInterface.save(jGen, "bus interface");
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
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
        return false;
    }
    
    public int executeReadCommand(final int commandIndex) {
        return 0;
    }
    
    public void executeWriteCommand(final int commandIndex, final int value) {
    }
    
    @Override
    public void update() throws SException {
        this.busInterface.updateBus();
        if (!serving) {
            intNumber = 0;
            while (intNumber < NInts) {
                if (interrupts[intNumber].getSignalValue() > 0) {
                    
                    serving = true;
                    interrupt.setDelayedSignalValue(1, intdelay);
                    break;
                }
                intNumber++;
            }
        } else {
            if (intAck.getSignalValue() > 0) {
                interrupt.setDelayedSignalValue(0, intdelay);
                addressPort.setModeActive();
                addressPort.setDelayedSignalValue(
                        (InterruptTableAddress + intNumber) & NBITSMask, delay);
            } else {
                addressPort.setTristate(0x2);
                serving = false;
            }
        }
    }
}
