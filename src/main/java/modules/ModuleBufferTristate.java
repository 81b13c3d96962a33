/*
 * Tristate buffer: while the one-bit enable input reads 1, the output pin is made active and
 * driven with the input signal after moduleDelay. Any other enable value puts the output into
 * tristate after the same delay. All three pins are saved and restored under matching keys.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.TristateOutPin;

public class ModuleBufferTristate extends Module
{
	private static final String FIELD_ENABLE_PIN = "enablePin";

	private static final String MODULE_BUFFER_TRISTATE_NAME = "Buffer tristate";

	private static final String ENABLE_PIN_NAME = "ENABLE";

	protected InPin inPin;
	protected TristateOutPin outPin;
	protected InPin enablePin;



	public ModuleBufferTristate(String name, int nBits) 
	{
		super(name, nBits);
		inPin = new InPin(this, "IN", nBits);
		outPin = new TristateOutPin(this, "OUT", nBits);
		enablePin = new InPin(this, ENABLE_PIN_NAME, 1);
	}



	public ModuleBufferTristate()
	{
		this(MODULE_BUFFER_TRISTATE_NAME, 1);
	}



	public ModuleBufferTristate(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
		outPin = new TristateOutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
		enablePin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ENABLE_PIN));
	}



	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException 
	{
		super.savePersistentData(jGen);
		inPin.save(jGen, "inPin");
		outPin.save(jGen, "outPin");
		enablePin.save(jGen, FIELD_ENABLE_PIN);
	}



	@Override
	public void update() throws SException 
	{
		// Only exactly 1 enables the output; the mode is set active before the value is scheduled.
		if (enablePin.getSignalValue() == 1)
		{
			outPin.setModeActive();
			outPin.setDelayedSignalValue(inPin.getSignalValue(), moduleDelay);
		}
		else
			outPin.setTristate(moduleDelay);
	}



	@Override
	public void changeElementNBits(int nBits)
	{
		// The enable pin is left at one bit; only the data input and the output follow the element
		// width.
		super.changeElementNBits(nBits);
		inPin.changeElementNBits(nBits);
		outPin.changeElementNBits(nBits);
	}
}
