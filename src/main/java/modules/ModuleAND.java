/*
 * Bitwise AND gate: it gives ModuleGate the a & b operation and a starting value, with one bit and
 * two inputs by default.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

public class ModuleAND extends ModuleGate
{
	private static final String MODULE_AND_NAME = "AND";



	public ModuleAND(String name, int nBits, int defaultNInputs)
	{
		super(name, nBits, defaultNInputs);
	}



	public ModuleAND()
	{
		this(MODULE_AND_NAME, 1, 2);
	}



	public ModuleAND(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
	}



	@Override
	protected int operation(int a, int b)
	{
		return (a & b);
	}



	@Override
	protected int getInitialValue() throws SSignalConflictException
	{
		// -1 has every bit set, so ANDing it with any value returns that value.
		return -1;
	}
}
