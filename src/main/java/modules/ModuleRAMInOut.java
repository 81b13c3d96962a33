package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.ModuleExtensionSlaveBusInOut;

import java.io.IOException;

import pins.Pin;

/**
 * Read-write memory with data input and an additional <i>data</i> output (RAM with <i>in + out</i> data ports).
 *
 */
public class ModuleRAMInOut extends ModuleAbstractMemory
{
	private static final String MODULE_RAM_IN_OUT_NAME = "RAM (In + Out)";
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
	// Data bus side
	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
	private static final int MIN_MEMORY_WORD_PART_WIDTH = 1;

	// ---------------------------------------------- Construction --------------------------------------------------------------

	
	/**
	 * @param name module name
	 * @param dataNBits number of bits in the memory words
	 * @param addrNBits number of bits in the memory address
	 * @param nParts number of word parts
	 * @param endian memory endianness (Big-Endian, Little-Endian ...)
	 */
	public ModuleRAMInOut(String name, int dataNBits, int addrNBits, int nParts, String endian)
	{
		super(name, dataNBits, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts, MIN_MEMORY_WORD_PART_WIDTH, endian);
		// Create the slave bus interface and connect it to the memory
		busInterface = new ModuleExtensionSlaveBusInOut(this, addressableData, DATA_BUS_SIDE);
		addressableData.setSlaveBus(busInterface);
	} 

	
	public ModuleRAMInOut()
	{
		this(MODULE_RAM_IN_OUT_NAME, 8, 8, 1, "Big-Endian");
	}

	
	// ------------------------------------ Construction / Destruction from JSON objects ---------------------------------------------

	
	/**
	 * Module reconstruction from a JSON-compatible object
	 * @param jsonObjectValue  the JSON-compatible object containing the data structure
	 * @throws SJsonParserException if there is some error in the conversion process
	 */
	public ModuleRAMInOut(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super (jsonObjectValue, HAS_SUBWORD_ADDRESSING_SUPPORT, 1);
		busInterface = new ModuleExtensionSlaveBusInOut(this, addressableData, DATA_BUS_SIDE, jsonObjectValue.getObjectFieldValue("bus interface"));
		addressableData.setSlaveBus(busInterface);
	}


	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException
	{
		super.savePersistentData(jGen);
		busInterface.save(jGen, "bus interface");
	}

}
