/*
 * Simulates an n-bit up/down counter that acts only on a rising clock edge while ENABLE is 1: LOAD
 * copies DATA into the count, otherwise UP chooses increment or decrement with wrap-around. A wrap
 * raises TERM_COUNT for that edge. Pins are built either from a name and width or from JSON
 * fields, and savePersistentData writes them back under the same field names. Edge detection
 * depends on lastClockValue, which every update call refreshes and which initTransientData and
 * resetSim set to 1.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

public class ModuleCounter extends Module
{
	private static final String FIELD_CLOCK_PIN = "clockInPin";
	private static final String FIELD_UP_PIN = "upPin";
	private static final String FIELD_LOAD_PIN = "loadPin";
	private static final String FIELD_DATA_PIN = "dataPin";
	private static final String FIELD_ENABLE_PIN = "enablePin";
	private static final String FIELD_TERMINAL_COUNT_PIN = "terminalCountPin";

	private static final String MODULE_COUNTER_NAME = "Counter";
	private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
	private static final String UP_PIN_NAME = "UP";
	private static final String LOAD_PIN_NAME = "LOAD";
	private static final String DATA_PIN_NAME = "DATA";
	private static final String ENABLE_PIN_NAME = "ENABLE";
	private static final String TERMINAL_COUNT_PIN_NAME = "TERM_COUNT";


	protected InPin clockInPin;
	protected InPin upPin;
	protected InPin loadPin;
	protected InPin dataPin;
	protected InPin enablePin;

	protected OutPin terminalCountPin;
	protected OutPin outPin;

	protected int value;
	/**
	 * Clock sample from the previous update; an edge is a 0 here followed by a 1 now.
	 */
	protected int lastClockValue;



	public ModuleCounter(String name, int nBits) 
	{
		super(name, nBits);
		clockInPin = new InPin(this, CLOCK_IN_PIN_NAME, 1);
		upPin = new InPin(this, UP_PIN_NAME, 1);
		loadPin = new InPin(this, LOAD_PIN_NAME, 1);
		dataPin = new InPin(this, DATA_PIN_NAME, nBits);
		enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
		terminalCountPin = new OutPin(this, TERMINAL_COUNT_PIN_NAME, 1);
		outPin = new OutPin(this, "OUT", nBits);
	}



	/**
	 * Builds a 4-bit counter with the default name.
	 */
	public ModuleCounter()
	{
		this(MODULE_COUNTER_NAME, 4);
	}



	/**
	 * Each pin is read from the JSON field it is saved under, so these keys must match those in
	 * savePersistentData, including the literal "outPin".
	 */
	public ModuleCounter(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		clockInPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_PIN));
		upPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_UP_PIN));
		loadPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_LOAD_PIN));
		dataPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DATA_PIN));
		enablePin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ENABLE_PIN));
		terminalCountPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_TERMINAL_COUNT_PIN));
		outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
	}



	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException 
	{
		super.savePersistentData(jGen);
		clockInPin.save(jGen, FIELD_CLOCK_PIN);
		upPin.save(jGen, FIELD_UP_PIN);
		loadPin.save(jGen, FIELD_LOAD_PIN);
		dataPin.save(jGen, FIELD_DATA_PIN);
		enablePin.save(jGen, FIELD_ENABLE_PIN);
		terminalCountPin.save(jGen, FIELD_TERMINAL_COUNT_PIN);
		outPin.save(jGen, "outPin");
	}



	@Override
	protected void initTransientData()
	{
		super.initTransientData();
		value = 0;
		// Starting at 1 means a clock that is already high at the first update is not taken as a
		// rising edge.
		lastClockValue = 1;
	}



	@Override
	public void resetSim() 
	{
		super.resetSim();
		value = 0;
		lastClockValue = 1;
	}



	@Override
	public void update() throws SException 
	{
		// The clock is sampled even when disabled, and the last line stores it, so a rise that
		// happens while ENABLE is 0 is not counted later.
		int clockSignalValue = clockInPin.getSignalValue();
		if (enablePin.getSignalValue() == 1)
		{
			// count on the rising clock edge only
			if ((clockSignalValue == 1) && (lastClockValue == 0))
			{
				// LOAD takes priority over counting and leaves TERM_COUNT at its previous value.
				if (loadPin.getSignalValue() == 1)
					value = dataPin.getSignalValue();
				else
				{
					boolean overUnderFlow = false;
					if (upPin.getSignalValue() == 1)
					{
						value ++;
						// Past maxValueNBits() the count wraps to 0; below 0 it wraps to
						// maxValueNBits().
						if (value > maxValueNBits())
						{
							value = 0;
							overUnderFlow = true;
						}
					}
					else
					{
						value --;
						if (value < 0)
						{
							value = maxValueNBits();
							overUnderFlow = true;
						}
					}
					// TERM_COUNT is 1 only on the edge that wrapped; the next counting edge clears
					// it.
					terminalCountPin.setDelayedSignalValue(
						overUnderFlow ? 1 : 0, moduleDelay);
				}
				outPin.setDelayedSignalValue(value, moduleDelay);
			}
		}
		lastClockValue = clockSignalValue;
	}



	/**
	 * Only DATA and OUT follow the new width; the control pins stay 1 bit wide.
	 */
	@Override
	public void changeElementNBits(int nBits)
	{
		super.changeElementNBits(nBits);
		dataPin.changeElementNBits(nBits);
		outPin.changeElementNBits(nBits);
	}
}
