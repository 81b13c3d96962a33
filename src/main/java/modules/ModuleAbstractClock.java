/*
 * Abstract base for clock modules, built around one output pin that is either created under a
 * fixed name or rebuilt from its saved JSON object, and saved again under the same field. The
 * running/clocking flags, output value and cycle count are transient and reset the same way on
 * init and on simulation reset. Subclasses supply elapsed time.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithToolBar;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;

import simguis.SimGuiAbstractClock;

public abstract class ModuleAbstractClock extends ModuleWithToolBar
{
	private static final String FIELD_CLOCK_OUT_PIN = "clockOutPin";

	private static final String CLOCK_OUT_PIN_NAME = "CLOCK_OUT";

	protected static final int UPDATE_ELAPSED_TIME_PERIOD = 100;

	protected OutPin clockOutPin;

	protected boolean running;
	protected boolean clocking;
	protected int value;
	protected int cycles;

	protected boolean clockRunning;	
	protected boolean clockPaused;



	public ModuleAbstractClock(String name, boolean autoSimul, boolean master, int period)
	{
		super(name, 1, autoSimul, master, period);
		// The pin is one bit wide.
		clockOutPin = new OutPin(this, CLOCK_OUT_PIN_NAME, 1);
	}



	public ModuleAbstractClock(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		clockOutPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_OUT_PIN));
	}



	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException 
	{
		super.savePersistentData(jGen);
		clockOutPin.save(jGen, FIELD_CLOCK_OUT_PIN);
	}



	@Override
	protected void initTransientData()
	{
		super.initTransientData();
		running = false;
		clocking = false;
		// -1 is neither 0 nor 1, so isClockUp reports false until a subclass sets value to 1.
		value = -1;
		cycles = 0;
	}



	@Override
	public void resetSim() 
	{
		super.resetSim();
		running = false;
		clocking = false;
		value = -1;
		cycles = 0;
	}



	@Override
	protected SimGuiAbstractClock getNewSimGui()
	{
		return new SimGuiAbstractClock(this);
	}



	@Override
	public SimGuiAbstractClock getSimGui()
	{
		return (SimGuiAbstractClock)super.getSimGui();
	}



	/**
	 * Synchronized, so reads line up with other synchronized access to this module, as in
	 * isClockUp.
	 */
	public synchronized int getCycles()
	{
		return cycles;
	}



	public abstract long getElapsedTime();



	public synchronized boolean isClockUp()
	{
		if (value == 1)
			return true;
		else
			return false;
	}
}
