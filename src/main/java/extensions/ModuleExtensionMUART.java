package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModuleMUART;

/**
 * Extension that maps the addressable Words of a MUART Module to its read
 * and write commands.
 *
 * 
 * @see ModuleMUART
 */
public class ModuleExtensionMUART extends ModuleExtensionAddressableCommands {
    
    /**
     * Create a new extension to store MUART commands.
     * 
     * @param container
     * @param bus
     * @param addrNBits
     * @param swaSupport
     * @param nParts
     * @param minPartNBits
     * @param endian 
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ModuleExtensionMUART (ModuleMUART container, ModuleExtensionAbstractSlaveBus bus, 
            int addrNBits, boolean swaSupport, int nParts, int minPartNBits, String endian) {
        
        super(container, bus, addrNBits, swaSupport, nParts, minPartNBits, endian);
    }
    
    /**
     * Read the data from a jSON Object Value and restore the state of this module.
     * 
     * @param container
     * @param jsonObjectValue
     * @param addrNBits
     * @param swaSupport
     * @param minPartNBits
     * @throws exceptions.SJsonParserException
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ModuleExtensionMUART (ModuleMUART container, JsonObjectValue jsonObjectValue, 
                int addrNBits, boolean swaSupport, int minPartNBits) throws SJsonParserException {
        super (container, jsonObjectValue, addrNBits, swaSupport, minPartNBits);
    }
    
    @Override
    public void savePersistentData (JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
    }

    @Override
    protected void initTransientData () {
        super.initTransientData();
    }

    @Override
    public ModuleMUART getContainerModule() {
        
        return (ModuleMUART) super.getContainerModule();
    }
    
    
    @Override
    public int getRawWord (int index) {
        
        return this.getContainerModule().executeReadCommand(index);
    }
    
    @Override
    public void setRawWord (int index, int value) {
        this.getContainerModule().executeWriteCommand(index, value);
    }
    
}
