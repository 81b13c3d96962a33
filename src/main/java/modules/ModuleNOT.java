package modules;

import JSON.JsonObjectValue;

import exceptions.SException;
import exceptions.SJsonParserException;

import pins.Pin;

public class ModuleNOT extends ModuleBuffer {

	private static final String MODULE_NOT_NAME = "NOT";
	
	
	public ModuleNOT(String name, int nBits) {
		super(name, nBits);
		outPin.setShape(Pin.Shape.CIRCLE);
	}


	public ModuleNOT() {
		this(MODULE_NOT_NAME, 1);
	}


	/* JSON methods */

	public ModuleNOT(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// nothing more to do
	}


	/**
	 * Update the state of a ModuleNOT.
	 * 
	 * The state of the module is calculated taking into account the value of the input,
	 * and setting the output after the delay specified by the user.
	 */
	@Override
	public void update() throws SException {
		outPin.setDelayedSignalValue(~inPin.getSignalValue() & maxValueNBits(), moduleDelay);
	}

}
