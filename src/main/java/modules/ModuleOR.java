/*
 * Defines an OR gate on top of ModuleGate by supplying a bitwise OR as the combining operation and
 * zero as its starting value.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

public class ModuleOR extends ModuleGate {

	private static final String MODULE_OR_NAME = "OR";


	public ModuleOR(String name, int nBits, int defaultNInputs) {
		super(name, nBits, defaultNInputs);
	}
	
	
	public ModuleOR() {
		this(MODULE_OR_NAME, 1, 2);
	}


	/* JSON methods */

	public ModuleOR(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// nothing more to do
	}


	@Override
	protected int operation(int a, int b) {
		return a | b;
	}


	@Override
	protected int getInitialValue() throws SSignalConflictException {
		// Zero is the identity for bitwise OR, so it sets no bits of its own: for example 0 | 5
		// gives 5.
		return 0;
	}

}
