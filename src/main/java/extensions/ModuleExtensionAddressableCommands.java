package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.Module;

import exceptions.SJsonParserException;

import java.io.IOException;

/**
 * Auxiliary class for accessing data as a collection of command-callbacks.
 *
 * Each addressable word is read through a read command and written
 * through a write command, which can be set for each word index.
 */
@SuppressWarnings("serial")
public class ModuleExtensionAddressableCommands extends ModuleExtensionAddressableWords
{
    /* Instance attributes: */
    protected ReadCommand[] readCommands; //array of readCommands for the processor extension
    protected WriteCommand[] writeCommands; //array of writeCommands for the processor extension


    /**
     * Creates new extension to a module with addressable space.
     *
     * @param container The module object to which the extension is added.
     * @param bus Slave bus through which the addressable space is accessed.
     * @param addressNBits Number of bits of the address bus for the addressable space.
     * @param subItemNBitsMutable Whether sub-word addressing is supported.
     * @param subItemNBits Number of parts of each word.
     * @param subItemFixNBits Minimal number of bits of a word part.
     * @param endianess Endianness of the word parts.
     */
    public ModuleExtensionAddressableCommands(Module container,
            ModuleExtensionAbstractSlaveBus bus, int addressNBits,
            boolean subItemNBitsMutable, int subItemNBits, int subItemFixNBits, String endianess)
    {
        super(container, bus, addressNBits, 0, 0, subItemNBitsMutable, subItemNBits, subItemFixNBits, endianess);
    }

    /**
     * Creates new extension to a module with addressable space from JSON data.
     *
     * @param container The module object to which the extension is added.
     * @param jsonObjectValue The JSON object value from which data is to be loaded.
     * @param addressNBits Number of bits of the address bus for the addressable space.
     * @param subItemNBitsMutable Whether sub-word addressing is supported.
     * @param subItemFixNBits Minimal number of bits of a word part.
     * @throws SJsonParserException
     */
    public ModuleExtensionAddressableCommands(Module container, JsonObjectValue jsonObjectValue,
            int addressNBits,
            boolean subItemNBitsMutable, int subItemFixNBits)
                throws SJsonParserException
    {
        super(container, jsonObjectValue, 0,
                addressNBits, subItemNBitsMutable, subItemFixNBits); //pass variables back to parent constructor

        //Check and (if necessary) adjust the number of words in the addressable space:
        if (this.addressNBits != addressNBits)
        {
            this.addressNBits = addressNBits; //adjust addressable space if necessary,
                                //i.e. if the available number of bits
                                //doesn't match the current number of bits
            resizeAddressableWords(getNumberOfWords());
        }
    }

    /**
     * Writes module extension's persistent properties to the JSON stream,
     * in order to save the configuration file.
     * @param jGen JSON generator used to write the configuration file.
     * @throws java.io.IOException
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        super.savePersistentData(jGen);
    }

    /**
     * Initializes the module element extension's transient data.
     */
    @Override
    protected void initTransientData()
    {
        super.initTransientData();
    }

    /**
     * Gets the data of an addressable raw word.
     * @param index Index of the addressable word
     * (all sub-words of the word and their parts are read at the same time).
     * @return Data value of the word item.
     */
    @Override
    public int getRawWord(int index)
    {
        return readCommands[index].execute();
    }

    /**
     * Sets the data of an addressable raw word.
     * @param index Index of the addressable word
     * (all sub-words and their word parts are set at the same time).
     * @param value Data value which should be set.
     */
    @Override
    public void setRawWord(int index, int value)
    {
        writeCommands[index].execute(value);
    }

    /**
     * Resizes the number of addressable words.
     * All commands are replaced by commands that do nothing
     * (reading returns 0).
     * @param newNWords New number of words for the addressable space.
     * @return Shall return true if resizing was successful, or false otherwise.
     */
    @Override
    public boolean resizeAddressableWords(int newNWords)
    {
        //Resize addressable words storage:
        readCommands = new ReadCommand[newNWords];
        ReadCommand dummyReadCommand = () -> { return 0; };
        for (int i = 0; i < newNWords; ++i) readCommands[i] = dummyReadCommand;

        writeCommands = new WriteCommand[newNWords];
        WriteCommand dummyWriteCommand = (int value) -> { };
        for (int i = 0; i < newNWords; ++i) writeCommands[i] = dummyWriteCommand;

        return true; //always succesfully resized
    }


    /**
     * Gets the value of the addressable word at the given address.
     * Only access to whole words is supported; smaller parts
     * and unaligned addresses give 0.
     *
     * @param address Address for reading data.
     * @param nParts Number of parts to be read.
     * @param partsOnly Not used by this class.
     * @return Value of the word at the given address, or 0.
     */
    @Override
    public int getValue(int address, int nParts, boolean partsOnly)
    {
        if (nParts < 1 || nParts > this.nWordParts) return 0;

        int index;

        address &= getHighestAddress();

        if (address % nParts != 0) return 0; //address doesn't contain sub-word access info

        index = address / nWordParts;

        if (nParts == nWordParts) return getWord(index);

        return 0; //error: read unsupported smaller sub-item parts
    }

    /**
     * Sets the value of the addressable word at the given address.
     * Only access to whole words is supported; smaller parts
     * and unaligned addresses are ignored.
     *
     * @param address Address for writing data.
     * @param nParts Number of parts to be written.
     * @param value Value to be assigned to the word at address.
     * @param partsOnly Not used by this class.
     */
    @Override
    public synchronized void setValue(int address, int nParts, int value, boolean partsOnly)
    {
        if (nParts < 1 || nParts > this.nWordParts) return;

        int index;

        address &= getHighestAddress();

        if (address % nParts != 0) return; //address doesn't contain sub-word access info

        index = address / nWordParts;

        if (nParts == nWordParts) setWord(index, value);
    }


    /* Command callback methods: */
    /**
     * Sets a read command for reading the value of the addressable word at a given index.
     * @param commandIndex Index of the addressable word.
     * @param command ReadCommand method, which returns the value of the addressable word.
     */
    public void setReadCommand(int commandIndex, ReadCommand command)
    {
        if (commandIndex >= 0 && commandIndex < readCommands.length)
            readCommands[commandIndex] = command;
        else
            AbstractGui.showInternalErrorMessage("Invalid read command number: "
                    + commandIndex + " in module: " + getContainerModule().getName());
    }

    /**
     * Sets a write command for setting the value of the addressable word at a given index.
     * @param commandIndex Index of the addressable word.
     * @param command WriteCommand method, which sets the value of the addressable word.
     */
    public void setWriteCommand(int commandIndex, WriteCommand command)
    {
        if (commandIndex >= 0 && commandIndex < writeCommands.length)
            writeCommands[commandIndex] = command;
        else
            AbstractGui.showInternalErrorMessage("Invalid write command number: "
                    + commandIndex + " in module: " + getContainerModule().getName());
    }
}
