package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModulePIC;

/**
 * This class implements the addressable commands extension of a PIC accessed through a slave bus. Reading a word
 * executes a read command of the PIC and writing a word executes a write command.
 */
public class ModuleExtensionPIC extends ModuleExtensionAddressableCommands {

    // --------------------
    // Constructor methods
    // --------------------
    /**
     * Constructs a Module extension for handle the PIC commands simulation.
     * 
     * 
     * @param container          Module to be extended by this new extension.
     * @param bus                Abstract slave bus that we have to add to the container module
     * @param addrNBits          number of address bits
     * @param swaSupport         Whether or not the container module has Size modifiers support.
     * @param nParts       Number of parts per word.
     * @param minPartNBits Smallest of the size modifiers values in number of bits of the data word.
     * @param endian             Endian of the sub-word part access.
     */
    public ModuleExtensionPIC(ModulePIC container, ModuleExtensionAbstractSlaveBus bus, int addrNBits, boolean swaSupport, int nParts,
            int minPartNBits, String endian) {
        super(container, bus, addrNBits, swaSupport, nParts, minPartNBits, endian);
    }

    /**
     * Constructs the module from the JSON information.
     * 
     * @param container          Module to be extended by this new extension.
     * @param jsonObjectValue    JSON object that contains the address words extension information. It is a standard
     *                           ModuleExtensionPIC save data
     * @param addrNBits          number of address bits
     * @param swaSupport         Whether or not the container module has support for half-word and byte access.
     * @param minPartNBits Smallest of the size modifiers values in number of bits of the data word.
     * 
     * @throws SJsonParserException Inconsistencies while reading JSON information. They could be related to either
     *                              hierarchy traversing or inconsistency in the acquired data.
     * 
     **/
    public ModuleExtensionPIC(ModulePIC container, JsonObjectValue jsonObjectValue, int addrNBits, boolean swaSupport, int minPartNBits)
            throws SJsonParserException {

        super(container, jsonObjectValue, addrNBits, swaSupport, minPartNBits);
    }

    /**
     * Saves the module extension persistent data.
     * 
     * @param jGen JSON file generator. It can be used to add extra data.
     * 
     * @throws IOException JSON data format problems. Communication problems.
     */
    @Override
    public void savePersistentData(final JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
    }

    /**
     * Initializes not persistent data: Transient data.
     * 
     **/
    @Override
    protected void initTransientData() {
        super.initTransientData();
    }

    // -------------------------------
    // Module extension common methods
    // -------------------------------
    /**
     * Get the module extension container module.
     * 
     * @return Container module.
     **/
    @Override
    public ModulePIC getContainerModule() {
        return (ModulePIC) super.getContainerModule();
    }

    // ------------------------------------------------------------
    // Simulation Methods
    // ------------------------------------------------------------
    
    /**
     * Executes the read command for this extension 
     * 
     * @param index The argument of the read command.
     * @return the value read from the container module
    */
    @Override
    public int getRawWord(int index){
        return getContainerModule().executeReadCommand(index);
    }

    /**
     * Executes the write command for this extension 
     * 
     * @param index     The first argument of the write command. 
     * @param value     The second argument of the write command. In this case, 'value' is the value to store 
    */
    @Override
    public void setRawWord(int index, int value) {
        getContainerModule().executeWriteCommand(index, value);
    }

} // End class ModuleExtensionPIC
