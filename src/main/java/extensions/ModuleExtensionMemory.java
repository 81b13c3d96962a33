package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import simguis.MemoryTablePanel;

/**
 * Manages the creation and updating of an addressable words input or output bus. This bus will interface the slave
 * device bus controller. It will be eventually configurable in the number of address bits.<br>
 * <br>
 * It will provide methods to write and read the memory though this bus when the address and data are handled by
 * variables inside the container module.<br>
 * <br>
 * It also will declare the memory array and possible specific services.
 */
public class ModuleExtensionMemory extends ModuleExtensionAddressableWords {

    // ------------------
    // Attribute members
    // ------------------
    /**
     * Array of memory values in words N bits long.
     */
    private int[] wordArray;

    /**
     * Pointer to a TablePanel that represents the memory in a text oriented panel.
     */
    protected MemoryTablePanel memTablePanel;

    // ---------------------------
    // Module Extension methods
    // ---------------------------
    /**
     * Constructs a container module extension for handle the slave bus interface.
     * 
     * @param container            Module to be extended by this new extension.
     * @param bus                  Abstract slave bus that we have to add to the container module
     * @param addrNBits            Number of bits of the address bus.
     * @param addrNBitsPolicy      See method {@link #addrNBitsPolicy} for a complete description.
     * @param maxAddrNBits         See method {@link #maxAddrNBits} for a complete description.
     * @param swaSupport           Whether or not the container module has Size modifiers support.
     * @param nParts         Number of parts per word.
     * @param minPartNBits Smallest of the size modifiers values in number of bits of the data word.
     * @param endian               Endian of the sub-word part access.
     */
    public ModuleExtensionMemory(ModuleWithSimGui container, ModuleExtensionAbstractSlaveBus bus, int addrNBits,
            int addrNBitsPolicy, int maxAddrNBits, boolean swaSupport, int nParts, int minPartNBits, String endian) {

        super(container, bus, addrNBits, addrNBitsPolicy, maxAddrNBits, swaSupport, nParts, minPartNBits, endian);
    }

    /**
     * Constructs the module extension from the JSON information.
     * 
     * @param container       Module to be extended by this new extension.
     * @param jsonObjectValue JSON object that contains the address words extension information. It is a standard
     *                        ModuleExtensionMemory save data
     * @param addrNBitsPolicy See method {@link #addrNBitsPolicy} for a complete description.
     * @param maxAddrNBits    See method {@link #maxAddrNBits} for a complete description.
     * @param swaSupport      Whether or not the container module has support for half-word and byte access.
     * @param minPartNBits    Smallest of the size modifiers values in number of bits of the data word.
     * 
     * @throws SJsonParserException Inconsistencies while reading JSON information. They could be related to either
     *                              hierarchy traversing or inconsistency in the acquired data.
     * 
     **/
    public ModuleExtensionMemory(ModuleWithSimGui container, JsonObjectValue jsonObjectValue, int addrNBitsPolicy,
            int maxAddrNBits, boolean swaSupport, int minPartNBits) throws SJsonParserException {

        super(container, jsonObjectValue, addrNBitsPolicy, maxAddrNBits, swaSupport, minPartNBits);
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

        // The array is left unallocated here; setRawWordInWordArray skips writes until
        // resizeAddressableWords allocates it, but getRawWord does not check and throws until
        // then.
        wordArray = null;
        memTablePanel = null;
    }

    // -------------------------------
    // Module extension common methods
    // -------------------------------
    /**
     * Prepares the element to start the simulation and starts the simulation treatment if required by parameter. The
     * memory is cleared once the element is prepared.
     * 
     * @param startWhenPrepared Set to true when the elements must start the simulation when prepared.
     * 
     **/
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
        // Clearing runs after the superclass preparation, so it zeroes the array that preparation
        // leaves in place; a subclass override of clearMemory is the one called here.
        clearMemory();
    }

    /**
     * Get the module extension container module.
     * 
     * @return Container module.
     **/
    @Override
    public ModuleWithSimGui getContainerModule() {
        return (ModuleWithSimGui) containerModule;
    }


    // ------------------------------------------------------------
    // Module Monitoring Simulation GUI
    // ------------------------------------------------------------
    /**
     * Set the memory table panel.
     * 
     * @param memTPanel simulation memory table that will depict the memory contents.
     * 
     **/
    public void setMemoryTablePanel(MemoryTablePanel memTPanel) {
        memTablePanel = memTPanel;
    }

    
    // -------------------------------
    // Simulation word access methods
    // -------------------------------
    /**
     * Access to Memory array for treatments.
     * 
     * @return Memory array.
     * 
     **/
    public int[] getWordArray() {
        return wordArray;
    }

    @Override
    public int getRawWord(int index) {
        // There is no null or range check: the caller must keep index below the allocated word
        // count.
        return wordArray[index];
    }

    @Override
    synchronized public void setRawWord(int index, int value) {
        // The array is written first and the panel refresh is only queued, so a read right after
        // this call already sees the new value.
        setRawWordInWordArray(index, value);
        if (memTablePanel != null) {
            // Swing components are touched only from the event dispatch thread, so the refresh is
            // queued rather than done here; hidden panels are skipped.
            SwingUtilities.invokeLater(() -> {
                if (memTablePanel.isShowing()) {
                    // Each table row shows 16 word parts, so the row is index * parts / 16; e.g. 4
                    // parts per word and index 10 give 40 / 16 = row 2.
                    memTablePanel.refreshRow(index * getNWordParts() / 16);
                }
            });
        }
    }

    /**
     * This method is set for being reimplemented in future classes to write the word with possible side effect.
     * 
     * @param index Index of the word to write.
     * @param value New contents of the addressable word.
     **/
    synchronized public void setRawWordInWordArray(int index, int value) {
        // While the array is null, writes are dropped silently.
        if (wordArray != null) { // It is checked for avoiding errors when it
                                 // is being resized.
            wordArray[index] = value;
        }
    }

    @Override
    public boolean resizeAddressableWords(int newNWords) {
        // Zero or negative sizes release the array and always report a change, even if it was
        // already null.
        if (newNWords <= 0) {
            wordArray = null;
            return true;
        } else if (wordArray != null && newNWords == wordArray.length) {
            // The same size keeps the current contents and reports no change.
            return false;
        } else {
            // Any other size starts from a new zero-filled array; the old contents are discarded,
            // not copied.
            wordArray = new int[newNWords];
            return true;
        }
    }

    /**
     * Fills all the elements of the word array with a value.
     * 
     * @param value Value to write in every element.
     * 
     **/
    synchronized public void fillWordArray(int value) {
        // Going through setRawWord means every word also refreshes the table panel and follows
        // subclass redirection of writes.
        int size = getNumberOfWords();
        for (int i = 0; i < size; i++) {
            setRawWord(i, value);
        }
    }

    /**
     * Clears the memory. That is, sets all the array elements to zero.
     * 
     **/
    public void clearMemory() {
        fillWordArray(0);
    }

} // End class ModuleExtensionMemory
