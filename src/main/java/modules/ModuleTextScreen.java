package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.ModuleExtensionSlaveBusReadWrite;
import extensions.ModuleExtensionTextScreen;

import java.io.IOException;

import pins.EnPin;
import pins.InPin;
import pins.Pin;

import simguis.SimGuiScreen;

/**
 * Onscreen text console, accessed through a slave bus interface.
 *
 */
public class ModuleTextScreen extends ModuleWithSimGui
{
	// Serialization fields
	private static final String FIELD_ENABLE_PIN = "enPin";
	private static final String MODULE_TEXT_SCREEN_NAME = "Text screen";

	// Memory / communication model
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
	/**
	 * Smallest width, in bits, of a control word part.
	 */
	private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
	/**
	 * The JSON constructor always passes this address width. It does not take one from the saved
	 * data.
	 */
	private static final int ADRRESS_CONTROL_N_BITS = 1;   // address bits used when reconstructing from JSON

	// HDL cells and properties. Other interesting data
	protected InPin enPin;  // enable pin

	// Memory interface of this module
	protected ModuleExtensionSlaveBusReadWrite busInterface;
	protected ModuleExtensionTextScreen addressableControl;

	// Control signals
	private boolean controlo;
	private int lastReadChar;
	private int lastCharToWrite;


	// ------------------------------------ Construction / Destruction from static data ---------------------------------------------


	/**
	 * @param name module name
	 * @param dataNBits number of bits in the data words
	 * @param addrNBits number of bits in the address
	 * @param nParts number of word parts
	 * @param endian endianness of the word parts (e.g. "Big-Endian")
	 */
	public ModuleTextScreen(String name, int dataNBits, int addrNBits, int nParts, String endian)
	{
		// Create module identity
		super(name, dataNBits);
		enPin = new EnPin(this, "EN", 1);

		// Create the addressable control and the slave bus interface
		addressableControl = new ModuleExtensionTextScreen(this, null, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);
		// The bus interface needs the addressable control, and setSlaveBus then links the control
		// back. Both must exist before the link is made.
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE);

		// Connect the bus to the addressable control
		addressableControl.setSlaveBus(busInterface);
	} 

	
	public ModuleTextScreen()
	{
		// Defaults: 16 data bits, 1 address bit, 1 word part, Big-Endian.
		this(MODULE_TEXT_SCREEN_NAME, 16, 1, 1, "Big-Endian");
	}

	
	// ------------------------------------ Construction / Destruction from JSON objects ---------------------------------------------

	
	/**
	 * Module reconstruction from a JSON-compatible object
	 * @param jsonObjectValue  the JSON-compatible object containing the data structure
	 * @throws SJsonParserException if there is some error in the conversion process
	 */
	public ModuleTextScreen(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super (jsonObjectValue);
		enPin = new EnPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ENABLE_PIN));
		// The field names must match those written by savePersistentData.
		addressableControl = new ModuleExtensionTextScreen(this, jsonObjectValue.getObjectFieldValue("addressable control"), ADRRESS_CONTROL_N_BITS, HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_CONTROL_WORD_PART_WIDTH);
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE, jsonObjectValue.getObjectFieldValue("bus interface"));
		addressableControl.setSlaveBus(busInterface);
	}

	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException
	{
		super.savePersistentData(jGen);
		enPin.save(jGen, FIELD_ENABLE_PIN);
		addressableControl.save(jGen, "addressable control");
		busInterface.save(jGen, "bus interface");
	}


	/*
	 * Simulation data
	 ***************************************************************************************************************************************/


	@Override
	protected void initTransientData()
	{
		super.initTransientData();
		controlo = false;
		// Before the first reset the last read char is -1. resetSim sets it to 0xFFFF, the no-key
		// value.
		lastReadChar = -1;
		lastCharToWrite = -1;
	}

	
	@Override
	public void resetSim()
	{
		super.resetSim();
		controlo = false;
		lastReadChar = 0xFFFF;
		lastCharToWrite = -1;
	}
	
	
	/**
     * Returns a new <i>simulation GUI</i> associated to this module
     * @return a new <i>simulation GUI</i> associated to this module
     */
	@Override
	protected SimGuiScreen getNewSimGui()
	{
		return new SimGuiScreen(this);
	}


    /**
     * Returns the associated <i>simulation GUI</i>
     * @return the associated <i>simulation GUI</i>
     */
	@Override
    public SimGuiScreen getSimGui()
    {
    	return (SimGuiScreen)super.getSimGui();
    }
	

	/**
	 * Sets false to this module capacity of changing its number of bits
	 */
	@Override
	public boolean canChangeElementNBits()
	{
		return false;
	}

	
	/*
	 * Service / commands
	 ***************************************************************************************************************************************/

	
	/**
	 * Returns the last character to be written
	 * @return the last char requesting to be written
	 */
	public int getLastCharToWrite()
	{
		return lastCharToWrite;
	}


	/**
	 * Allows the GUI to know if the last char is a control character
	 * @return <code>true</code> if the last char is a control character; <code>false</code>, otherwise
	 */
	public boolean lastCharIsControlo()
	{
		return controlo;
	}


	/**
	 * Returns the last read character
	 * @return the last read character
	 */
	public int getLastReadChar()
	{
		return lastReadChar;
	}
	
	
	/**
	 * Sets the last read character
	 * @param lastReadChar the last read character
	 */
	public void setLastReadChar(int lastReadChar)
	{
		this.lastReadChar = lastReadChar;
		// Marks the module as modified.
		setModified();
	}


	/**
	 * Executes a read command: gives the last key typed in the screen, which is then taken (0xFFFF: no key)
	 * @param commandIndex index of the command to be executed
	 * @return  the resulting read data
	 */
	public int executeReadCommand(int commandIndex)
	{
		// Reading takes the key: later reads give 0xFFFF until another key is set.
		int readChar = lastReadChar;
		lastReadChar = 0xFFFF;
		return readChar;
	}

	
	/**
	 * Executes a write command: command 0 writes a character on the screen, command 1 a control character
	 * @param commandIndex index of the command to be executed
	 * @param value the write data
	 */
	public void executeWriteCommand(int commandIndex, int value)
	{
		lastCharToWrite = value;
		// Command 0 writes a regular character. Any other index marks it as a control character.
		controlo = (commandIndex != 0);
		// The GUI is called directly on the calling thread, not posted to the Swing event thread.
		getSimGui().showLastChar();
	}

	
	/*
	 * Simulation
	 ***************************************************************************************************************************************/


	@Override
	public void update() throws SException
	{
		// Update the slave bus interface of this module
		busInterface.updateBus();
	}

}
