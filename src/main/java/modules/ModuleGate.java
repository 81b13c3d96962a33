/*
 * Base class for n-input logic gates whose output is a left fold over the inputs. update starts
 * from getInitialValue, combines it with each input in order through operation, masks the result
 * to the element width and drives it onto the output after moduleDelay. Subclasses supply only the
 * initial value and the operation. The output and every input share one bit width, which
 * changeElementNBits keeps in step.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiGate;

import core.ModuleNInputs;

import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.OutPin;
import pins.Pin;

public abstract class ModuleGate extends ModuleNInputs {
	private static final String INPUT_PIN_NAME_PREFIX = "IN";

	protected OutPin outPin;

	protected int result;

	public ModuleGate(String name, int nBits, int defaultNInputs) {
		super(name, nBits, Pin.Side.LEFT, defaultNInputs);
		outPin = new OutPin(this, "OUT", nBits);
	}

	public ModuleGate(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		outPin.save(jGen, "outPin");
	}

	@Override
	public String getInPinNamePrefix() {
		return INPUT_PIN_NAME_PREFIX;
	}

	@Override
	protected ConfGuiGate getNewConfigGui() {
		return new ConfGuiGate(this);
	}

	@Override
	public ConfGuiGate getConfigGui() {
		return (ConfGuiGate) super.getConfigGui();
	}

	@Override
	public void update() throws SException {
		result = getInitialValue();

		for (int i = 0; i < getNInputs(); i++)
			result = operation(result, nInputPinsArray[i].getSignalValue());

		// The mask removes any bits the operation set above the element width, such as the high
		// bits left by a complement.
		outPin.setDelayedSignalValue(result & maxValueNBits(), moduleDelay);
	}

	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		for (int i = 0; i < getNInputs(); i++)
			nInputPinsArray[i].changeElementNBits(nBits);
		outPin.changeElementNBits(nBits);
	}

	/**
	 * Called once per input with the running value; the final value is what reaches the output.
	 */
	protected abstract int operation(int accumulated, int inputValue);

	protected abstract int getInitialValue() throws SSignalConflictException;

}
