/*
 * Builds a read-only memory module on the shared memory base class by adding a read-only slave bus
 * interface over the addressableData that the base creates. Each constructor creates the bus
 * interface only after the superclass has built addressableData, then gives it back to
 * addressableData so the two are linked. Saving writes the base fields first and then the bus
 * interface state.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.ModuleExtensionSlaveBusReadOnly;

import java.io.IOException;

import pins.Pin;

public class ModulePROM extends ModuleAbstractMemory {
    
    // Fixed pin names and labels
    private static final String MODULE_PROM_NAME = "PROM";
    // Element configuration - Module
    private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
    private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
    /**
     * One-bit minimum part width handed to the base for subword addressing.
     */
    private static final int MIN_MEMORY_WORD_PART_WIDTH = 1;
    
    public ModulePROM(String name, int dataNBits, int addrNBits, int nParts, String endian) {
        super(name, dataNBits, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT
                    , nParts, ModulePROM.MIN_MEMORY_WORD_PART_WIDTH, endian);    
        
        // Initialize bus interface - MUST BE INITIALIZED AFTER ADDRESSABLE DATA
        this.busInterface = 
            new ModuleExtensionSlaveBusReadOnly(this, this.addressableData, DATA_BUS_SIDE);
        this.addressableData.setSlaveBus(busInterface);
    }
    
    public ModulePROM() {
        // Defaults: 8 data bits, 8 address bits, one word part, big-endian.
        this(ModulePROM.MODULE_PROM_NAME, 8
                , 8, 1, "Big-Endian");
    }
    
    // Deserialization constructor
    public ModulePROM(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        // Uses the same constants as the parameter constructor, so the restored memory keeps the
        // same addressing rules.
        super(jsonObjectValue, HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_MEMORY_WORD_PART_WIDTH);
        // Initialize bus interface - MUST BE INITIALIZED AFTER ADDRESSABLE DATA
        this.busInterface = 
            new ModuleExtensionSlaveBusReadOnly(this, this.addressableData, DATA_BUS_SIDE
                , jsonObjectValue.getObjectFieldValue("bus interface"));
        this.addressableData.setSlaveBus(this.busInterface);
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Save the current state of the module
        this.busInterface.save(jGen, "bus interface");
    }
}
