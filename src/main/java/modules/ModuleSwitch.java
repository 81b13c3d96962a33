package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;

import simguis.SimGuiSwitches;

/**
 * A set of simple digital input (up / down) switches, one per bit.<br>
 * A <i>simulation GUI</i> shows the current values.
 *
 */
public class ModuleSwitch extends ModuleWithSimGui
{
	// Serialization fields
	protected static final String FIELD_OUT_PINS_ARRAY = "outPinsArray";

	// Module data
	private static final String MODULE_SWITCH_NAME = "Switch";

	// HDL cells and properties. Other interesting data
	protected OutPin[] outPinsArray;

	// Simulation data
	private int[] fValues;
	/**
	 * Only bits flagged here are driven on the next update.
	 */
	private boolean[] bitModified;


	// ------------------------------------ Construction / Destruction from static data ---------------------------------------------


	/**
	 * Sets default module characteristics, constructs and assigns its components  
	 * @param name module name
	 * @param nBits number of bits (one output pin per bit)
	 */
	public ModuleSwitch(String name, int nBits)
	{
		super(name, nBits);
		// One 1-bit output pin per switch bit, named OUT0, OUT1 and so on.
		outPinsArray = new OutPin[nBits];
		for (int i = 0; i < nBits; i++)
			outPinsArray[i] = new OutPin(this, "OUT"+i, 1);
	}

	
	/**
	 * Default constructor
	 */
	public ModuleSwitch()
	{
		this(MODULE_SWITCH_NAME, 4);
	}

	
	// ------------------------------------ Construction / Destruction from JSON objects ---------------------------------------------


	/**
	 * Module reconstruction from a JSON-compatible object
	 * @param jsonObjectValue  the JSON-compatible object containing the data structure
	 * @throws SJsonParserException if there is some error in the conversion process
	 */
	public ModuleSwitch(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		outPinsArray = new OutPin[getElementNBits()];
		// Pins are restored in order from the saved array. That array must hold at least one item
		// per bit.
		JsonArrayValue fieldOutPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_OUT_PINS_ARRAY);
		for (int i = 0; i < outPinsArray.length; i++)
			outPinsArray[i] = new OutPin(this, fieldOutPinsArray.getObjectItemValue(i));
	}


	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException
	{
		super.savePersistentData(jGen);
		jGen.writeFieldName(FIELD_OUT_PINS_ARRAY);
		jGen.writeStartArray();
		// The saved count follows getElementNBits, which must match the pin array length.
		for (int i = 0; i < getElementNBits(); i++)
			outPinsArray[i].save(jGen);
		jGen.writeEndArray();
	}


	/**
	 * Changes the number of bits: one output pin per bit (the pins that still fit are kept)
	 */
	@Override
	public void changeElementNBits(int nBits)
	{
		OutPin[] newOutPinsArray = new OutPin[nBits];
		for (int i = 0; i < nBits; i++)
			newOutPinsArray[i] = (i < outPinsArray.length) ? outPinsArray[i] : new OutPin(this, "OUT"+i, 1);
		for (int i = nBits; i < outPinsArray.length; i++)
			outPinsArray[i].delete();
		outPinsArray = newOutPinsArray;
		super.changeElementNBits(nBits);
		getGraphModule().refreshGraphPins();
	}

	/*
	 * Simulation data
	 ***************************************************************************************************************************************/

	
	@Override
	protected void initTransientData()
	{
		super.initTransientData();
		fValues = new int[getElementNBits()];
		bitModified = new boolean[getElementNBits()];
	}

	
	@Override
	public void resetSim()
	{
		super.resetSim();
		// The arrays are reallocated only when missing or when the bit count has changed.
		if (fValues == null || fValues.length != getElementNBits())
		{
			fValues = new int[getElementNBits()];
			bitModified = new boolean[getElementNBits()];
		}
		for (int i = 0; i < getElementNBits(); i++)
		{
			fValues[i] = 0;  // all bits are opened (0) at the beginning of the sim
			bitModified[i] = false;
		}
	}

	
	/**
     * Returns a new <i>simulation GUI</i> associated to this module
     * @return a new <i>simulation GUI</i> associated to this module
     */
	@Override
	protected SimGuiSwitches getNewSimGui()
	{
		return new SimGuiSwitches(this);
	}
	
	
    /**
     * Returns the associated <i>simulation GUI</i>
     * @return the <i>simulation GUI</i> of this module
     */
	@Override
    public SimGuiSwitches getSimGui()
    {
    	return (SimGuiSwitches)super.getSimGui();
    }


	/**
	 * Sets the value of a specific bit
	 * @param index index of the switch bit (from LSB 0 to the last value)
	 * @param value value of the bit
	 */
	synchronized public void setValue(int index, int value)
	{
		// Sanity: ignore indexes out of range
		if (index < 0  ||  index > getElementNBits() - 1)
			return;

		// Accept (the arrays are sized by resetSim: the window may show before it)
		if (fValues != null && index < fValues.length)
		{
			// The value is stored as given, without a range check.
			fValues[index] = value;
			bitModified[index] = true;
			setModified();
		}
	}
	
	
	/**
	 * Sets the values of all the bits
	 * @param values values of the bits. The array dimension must be at least the number of module bits
	 */
	synchronized public void setValues(int[] values)
	{
		// Sanity: ignore arrays without a value for every bit
		if (values.length < getElementNBits())
			return;
		
		// Accept
		fValues = values;
		// Guards against a call made before the transient data exists.
		if (bitModified == null)
			bitModified = new boolean[getElementNBits()];
		for (int i = 0; i < getElementNBits(); i++)
			bitModified[i] = true;
		setModified();
	}


	@Override
	synchronized public void update() throws SException
	{
		try
		{
			// Put signals on output bit lines
			for (int i = 0; i < getElementNBits(); i++)
			{
				// Each change is driven once, then its flag is cleared.
				if (bitModified[i])
				{
					outPinsArray[i].setDelayedSignalValue(fValues[i], 0);
					bitModified[i] = false;
				}
			}
		}
		catch (SException ex)
		{
			// Errors are printed and not rethrown. Bits after the failing one stay flagged and are
			// driven on a later update.
			System.err.println("ModuleSwitch: " + ex.toString());
		}
	}
	
}
