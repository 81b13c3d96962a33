package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModuleMediaCenter;

/**
 * This class implements the addressable commands extension of a Media Center accessed through a slave bus.
 */
public class ModuleExtensionMediaCenter extends ModuleExtensionAddressableCommands {

    // --------------------
    // Constructor methods
    // --------------------
    /**
     * Constructs a Module extension for handle the media center commands simulation.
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
    public ModuleExtensionMediaCenter(ModuleMediaCenter container, ModuleExtensionAbstractSlaveBus bus, int addrNBits, boolean swaSupport, int nParts,
            int minPartNBits, String endian) {
        super(container, bus, addrNBits, swaSupport, nParts, minPartNBits, endian);
    }

    /**
     * Constructs the module from the JSON information.
     * 
     * @param container          Module to be extended by this new extension.
     * @param jsonObjectValue    JSON object that contains the address words extension information. It is a standard
     *                           ModuleExtensionMediaCenter save data
     * @param addrNBits          number of address bits
     * @param swaSupport         Whether or not the container module has support for half-word and byte access.
     * @param minPartNBits Smallest of the size modifiers values in number of bits of the data word.
     * 
     * @throws SJsonParserException Inconsistencies while reading JSON information. They could be related to either
     *                              hierarchy traversing or inconsistency in the acquired data.
     * 
     **/
    public ModuleExtensionMediaCenter(ModuleMediaCenter container, JsonObjectValue jsonObjectValue, int addrNBits, boolean swaSupport, int minPartNBits)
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
    public ModuleMediaCenter getContainerModule() {
        return (ModuleMediaCenter) super.getContainerModule();
    }

} // End class ModuleExtensionMediaCenter
