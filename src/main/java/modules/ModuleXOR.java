/*
 * Bitwise XOR gate, with one bit and two inputs by default; operation combines two values with ^,
 * and 0 is the initial value because 0 ^ x = x.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

public class ModuleXOR extends ModuleGate {

	private static final String MODULE_XOR_NAME = "XOR";


	public ModuleXOR(String name, int nBits, int defaultNInputs) {
		super(name, nBits, defaultNInputs);
	}
	
	
	public ModuleXOR() {
		this(MODULE_XOR_NAME, 1, 2);
	}


	/* JSON methods */

	public ModuleXOR(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// nothing more to do
	}


	@Override
	protected int operation(int a, int b) {
		// Each output bit is 1 where the inputs differ, e.g. 0b1010 ^ 0b0110 = 0b1100.
		return a ^ b;
	}


	@Override
	protected int getInitialValue() throws SSignalConflictException {
		return 0;
	}

}
