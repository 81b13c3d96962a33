/*
 * Adder built on ModuleGate: it supplies a + b as the operation and the carry-in signal as the
 * starting value. After the parent's update it drives a carry-out taken from the bits of result
 * above the element width. Both carry pins are one bit wide whatever the element width.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

public class ModuleAdder extends ModuleGate
{
	private static final String FIELD_CIN_PIN = "carryInPin";
	private static final String FIELD_COUT_PIN = "carryOutPin";

	private static final String MODULE_ADDER_NAME = "Adder";
	private static final String CARRY_IN_PIN_NAME = "CARRY_IN";
	private static final String CARRY_OUT_PIN_NAME = "CARRY_OUT";

	protected InPin cInPin;
	protected OutPin cOutPin;



	public ModuleAdder(String name, int nBits, int defaultNInputs) 
	{
		super(name, nBits, defaultNInputs);
		cInPin = new InPin(this, CARRY_IN_PIN_NAME, 1);
		cOutPin = new OutPin(this, CARRY_OUT_PIN_NAME, 1);
	}



	public ModuleAdder()
	{
		this(MODULE_ADDER_NAME, 1, 2);
	}



	public ModuleAdder(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		// The pins are rebuilt from the same keys that savePersistentData writes them under.
		cInPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CIN_PIN));
		cOutPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_COUT_PIN));
	}



	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException 
	{
		super.savePersistentData(jGen);
		cInPin.save(jGen, FIELD_CIN_PIN);
		cOutPin.save(jGen, FIELD_COUT_PIN);
	}



	@Override
	protected int operation(int a, int b)
	{
		return (a + b);
	}



	@Override
	protected int getInitialValue() throws SSignalConflictException
	{
		return cInPin.getSignalValue();
	}



	@Override
	public void update() throws SException 
	{
		super.update();
		// result is read only after super.update has run; with 4-bit elements, a result of 19
		// (10011) shifted right by 4 gives carry 1, while 9 gives 0.
		cOutPin.setDelayedSignalValue(result >>> getElementNBits(), moduleDelay);
	}
}
