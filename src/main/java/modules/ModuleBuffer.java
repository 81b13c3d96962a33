/*
 * Buffer with one input and one output pin of the element width, whose update copies the input
 * signal to the output after moduleDelay. The JSON constructor and savePersistentData use the same
 * inPin and outPin keys. changeElementNBits resizes both pins along with the module.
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

public class ModuleBuffer extends Module
{
	private static final String MODULE_BUFFER_NAME = "Buffer";


	protected InPin inPin;
	protected OutPin outPin;



	public ModuleBuffer(String name, int nBits) 
	{
		super(name, nBits);
		inPin = new InPin(this, "IN", nBits);
		outPin = new OutPin(this, "OUT", nBits);
	}



	public ModuleBuffer()
	{
		this(MODULE_BUFFER_NAME, 1);
	}



	public ModuleBuffer(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
		outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
	}



	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException 
	{
		super.savePersistentData(jGen);
		inPin.save(jGen, "inPin");
		outPin.save(jGen, "outPin");
	}



	@Override
	public void update() throws SException 
	{
		// The value is scheduled rather than set at once, so the output changes only after
		// moduleDelay.
		outPin.setDelayedSignalValue(inPin.getSignalValue(), moduleDelay);
	}



	@Override
	public void changeElementNBits(int nBits)
	{
		super.changeElementNBits(nBits);
		inPin.changeElementNBits(nBits);
		outPin.changeElementNBits(nBits);
	}
}
