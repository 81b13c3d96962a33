package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.OutPin;

/**
 * Reset push-button. 
 *
 */
public class ModuleReset extends Module
{
	private static final String MODULE_RESET_NAME = "Reset";

	// Module connections. Other interesting data
	protected OutPin outPin;

	// Simulation data
	private int value;

	
	/*
	 * Module creation
	 ***************************************************************************************************************************************/


	public ModuleReset(String name, int nBits)
	{
		super(name, nBits);
		
		outPin = new OutPin(this,"OUT",nBits);
	}
	

	public ModuleReset()
	{
		this(MODULE_RESET_NAME,1);
	}

	
	// ------------------------------------ Construction / Destruction from JSON objects ---------------------------------------------

	
	/**
	 * Module reconstruction from a JSON-compatible object
	 * @param jsonObjectValue  the JSON-compatible object containing the data structure
	 * @throws SJsonParserException if there is some error in the conversion process
	 */
	public ModuleReset(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
	}
	

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException
	{
		super.savePersistentData(jGen);
		outPin.save(jGen, "outPin");
	}


	/*
	 * Simulation functions
	 ***************************************************************************************************************************************/

	
	@Override
	protected void initTransientData()
	{
		super.initTransientData();
		value = -1;
	}

	
	@Override
	public void resetSim()
	{
		super.resetSim();
		value = -1;
		outPin.setStrongAwareness(true);
	}

	
	@Override
	public boolean canChangeElementNBits()
	{
		return false;
	}

	
	@Override
	public void update() throws SSignalConflictException
	{
		switch (value)
		{
		case -1:
			value = 0;
			outPin.setDelayedSignalValue(value, 0);
			break;
		case 0:
			value = maxValueNBits();
			outPin.setDelayedSignalValue(value, moduleDelay);
			break;
		}
	}

}
