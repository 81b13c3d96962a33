package modules;

import JSON.JsonObjectValue;

import exceptions.SException;
import exceptions.SJsonParserException;

import pins.Pin;

public class ModuleNOTTri extends ModuleBufferTristate {

	private static final String MODULE_NOT_TRISTATE_NAME = "NOT tristate";
	
	
	public ModuleNOTTri(String name, int nBits) {
		super(name, nBits);
		outPin.setShape(Pin.Shape.CIRCLE);
	}


	public ModuleNOTTri() {
		this(MODULE_NOT_TRISTATE_NAME, 1);
	}


	/* JSON methods */

	public ModuleNOTTri(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// nothing more to do
	}


	/**
	 * Update the state of a ModuleNOTTri.
	 * 
	 * The state of the module is calculated taking into account the value of the input,
	 * and setting the output after the delay specified by the user.
	 */
	@Override
	public void update() throws SException {
		if (enablePin.getSignalValue() == 1) {
			outPin.setModeActive();
			outPin.setDelayedSignalValue(~inPin.getSignalValue() & maxValueNBits(), moduleDelay);
		} else {
			outPin.setTristate(moduleDelay);
		}
	}

}
