package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModuleInputPeripheral;

/**
 * Provide management of Input Ports of a Module.
 *
 */
public class ModuleExtensionInputPorts extends ModuleExtensionAddressableWords {
    
    /**
     * Create an instance of this extension for a certain module, specifying
     * the port size.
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
    public ModuleExtensionInputPorts (ModuleInputPeripheral container, ModuleExtensionAbstractSlaveBus bus, 
            int addrNBits, boolean swaSupport, int nParts, int minPartNBits, String endian) {
        
        super(container, bus, addrNBits, 0, 0, swaSupport, nParts, minPartNBits, endian);
    }
    
    /**
     * Restore this extension from a jSON Object Value.
     * 
     * @param container
     * @param jsonObjectValue
     * @param swaSupport
     * @param minPartNBits
     * @throws exceptions.SJsonParserException
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public ModuleExtensionInputPorts (ModuleInputPeripheral container, JsonObjectValue jsonObjectValue, 
                boolean swaSupport, int minPartNBits) throws SJsonParserException {
        super (container, jsonObjectValue, 0, 0, swaSupport, minPartNBits);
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
    public ModuleInputPeripheral getContainerModule() {
        
        return (ModuleInputPeripheral) super.getContainerModule();
    }
    
    @Override
    public int getNumberOfWords() {
        
        return this.getContainerModule().getNInputs();
    }
    
    @Override
    public boolean resizeAddressableWords (int newNWords) {
        // No Word List to resize
        return false;
    }
        
    @Override
    public int getRawWord (int index) {
        return this.getContainerModule().readInput(index);
    }
    
    @Override
    public void setRawWord (int index, int value) {
        // Not applicable
    }

    @Override
    public boolean isNPartsLimitedByAddressBits () {
        // The number of input ports does not impact the needed number of bits
        return false;
    }
}
