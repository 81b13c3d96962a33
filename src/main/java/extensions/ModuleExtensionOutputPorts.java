package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModuleOutputPeripheral;

/**
 * Manages the output ports of an output peripheral as addressable words.
 * 
 * It will provide methods to read and write words though these ports.
 */
public class ModuleExtensionOutputPorts extends ModuleExtensionAddressableWords {

    /**
     * Array of output port values in words N bits long.
     */
    protected int[] wordArray;


    // ---------------------------
    // Module Extension methods
    // ---------------------------
    /**
     * Constructs a container module extension as random access words addressable
     * output ports
     * 
     * @param container            Module to be extended by this new extension.
     * @param bus                  Abstract slave bus that we have to add to the container module
     * @param addrNBits            Number of bits of the address bus.
     * @param minPartNBits Smallest of the size modifiers values in number of bits of the data word.
     * @param swaSupport           Whether or not the container module has Size modifiers support.
     * @param nParts         Number of parts per word.
     * @param endian               Endian of the sub-word part access.
     */
    public ModuleExtensionOutputPorts(ModuleOutputPeripheral container, ModuleExtensionAbstractSlaveBus bus, int addrNBits, boolean swaSupport, int nParts,
            int minPartNBits, String endian) {

        super(container, bus, addrNBits, 0, 0, swaSupport, nParts, minPartNBits, endian);
    }

    /**
     * Constructs the module extension from the JSON information.
     * 
     * @param container       Module to be extended by this new extension.
     * @param jsonObjectValue JSON object that contains the address words extension information. It is a standard
     *                        ModuleExtensionOutputPorts save data
     * @param swaSupport      Whether or not the container module has support for half-word and byte access.
     * @param minPartNBits Smallest of the size modifiers values in number of bits of the data word.
     * 
     * @throws SJsonParserException Inconsistencies while reading JSON information. They could be related to either
     *                              hierarchy traversing or inconsistency in the acquired data.
     * 
     **/
    public ModuleExtensionOutputPorts(ModuleOutputPeripheral container, JsonObjectValue jsonObjectValue, boolean swaSupport, int minPartNBits)
            throws SJsonParserException {

        super(container, jsonObjectValue, 0, 0, swaSupport, minPartNBits);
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
        
        wordArray = null;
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
    public ModuleOutputPeripheral getContainerModule() {
        return (ModuleOutputPeripheral) super.getContainerModule();
    }

    // -------------------------------
    // Access methods to the words
    //-------------------------------

    /**
     * Returns the number of words, that is, the number of output ports.
     * 
     * @return Number of output ports of the container module.
     **/
    @Override
    public int getNumberOfWords() {
        return getContainerModule().getNOutputs();
    }

    /**
     * Get the word value from the given index in the addressed words.
     * 
     * @param index Addressable word index. To get the corresponding address, this index has to be scaled by the word
     *              size (N bits).
     * 
     * @return Addressable word contents.
     * 
     **/
    @Override
    public int getRawWord(int index) {
        return wordArray[index];
    }

    /**
     * Writes the value to the output with index <code>index</code> and stores it in the word array.
     */
    @Override
    public void setRawWord(int index, int value) {
        getContainerModule().writeOutput(index, value);
        wordArray[index] = value;
    }

    @Override
    public boolean resizeAddressableWords(int newNWords) {
        if (newNWords <= 0) {
            wordArray = null;
            return true;
        } else if (wordArray != null && newNWords == wordArray.length) {
            return false;
        } else {
            wordArray = new int[newNWords];
            return true;
        }
    }

    @Override
    public boolean isNPartsLimitedByAddressBits() {
        return false;
    }
    

} // End class ModuleExtensionOutputPorts
