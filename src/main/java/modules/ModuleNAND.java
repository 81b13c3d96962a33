package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import pins.Pin;

public class ModuleNAND extends ModuleAND {

	private static final String MODULE_NAND_NAME = "NAND";


	public ModuleNAND(String name, int nBits, int defaultNInputs) {
		super(name, nBits, defaultNInputs);
		outPin.setShape(Pin.Shape.CIRCLE);
	}
	
	
	public ModuleNAND() {
		this(MODULE_NAND_NAME, 1, 2);
	}


	/* JSON methods */

	public ModuleNAND(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// nothing more to do
	}


	/**
	 * Update the state of a ModuleNAND.
	 *
	 * The state of the module is calculated taking into account the value of the inputs,
	 * and setting the output after the delay specified by the user.
	 */
	@Override
	public void update() throws SSignalConflictException {
		// update inputs
		result = getInitialValue();
		for (int i = 0; i < getNInputs(); i++) {
			result = operation(result, nInputPinsArray[i].getSignalValue());
		}

		// update output
		outPin.setDelayedSignalValue(~result & maxValueNBits(), moduleDelay);		
	}

}
