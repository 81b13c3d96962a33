/*
 * Models an active-low binary decoder. While the enable input is 1, the n address inputs select
 * one of 2^n single-bit outputs: the selected output is driven to 0 and all the others to 1. While
 * enable is 0, all outputs are driven to 1. The output array is sized from the input count at
 * construction, rebuilt by changeNInputs, and saved and restored as a JSON array next to the
 * enable pin. activeOutPin remembers the last selected output, so update only has to drive the
 * outputs that change; it is -1 after initTransientData, resetSim or disabling, which forces every
 * output to be written.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiDecoder;

import core.ModuleNInputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

public class ModuleDecoder extends ModuleNInputs {
	private static final String FIELD_OUT_PINS_ARRAY = "outPinsArray";
	private static final String FIELD_EN_PIN = "enPin";
	private static final String MODULE_DECODER_NAME = "Decoder";
	private static final String ADDRESS_PIN_NAME_PREFIX = "A";
	private static final String ENABLE_PIN_NAME = "ENABLE";

	protected OutPin[] outPinsArray;
	protected InPin enPin;

	int activeOutPin;

	public ModuleDecoder(String name, int defaultNInputs) {
		super(name, 1, Pin.Side.LEFT, defaultNInputs);
		// There is one output per address combination: with the default 3 inputs, 1 << 3 gives 8
		// outputs, named OUT0 to OUT7.
		outPinsArray = new OutPin[1 << defaultNInputs];
		for (int i = 0; i < outPinsArray.length; i++)
			outPinsArray[i] = new OutPin(this, "OUT" + i, 1, Pin.Shape.CIRCLE);
		enPin = new InPin(this, ENABLE_PIN_NAME, 1);
	}

	public ModuleDecoder() {
		this(MODULE_DECODER_NAME, 3);
	}

	public ModuleDecoder(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// The output count comes from the restored input count, so the saved outPinsArray must
		// hold at least 2^n entries, in index order.
		outPinsArray = new OutPin[1 << getNInputs()];
		JsonArrayValue fieldOutPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_OUT_PINS_ARRAY);
		for (int i = 0; i < outPinsArray.length; i++)
			outPinsArray[i] = new OutPin(this, fieldOutPinsArray.getObjectItemValue(i));
		enPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_EN_PIN));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeFieldName(FIELD_OUT_PINS_ARRAY);
		jGen.writeStartArray();
		for (int i = 0; i < outPinsArray.length; i++)
			outPinsArray[i].save(jGen);
		jGen.writeEndArray();
		enPin.save(jGen, FIELD_EN_PIN);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		activeOutPin = -1;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		activeOutPin = -1;
	}

	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		super.prepareAndStartElement(startWhenPrepared);
		// Every output starts at 1 (nothing selected) with no delay; the null check covers a call
		// made before the output array exists.
		if (outPinsArray != null)
			for (int i = 0; i < outPinsArray.length; i++)
				outPinsArray[i].forceDelayedSignalValue(1, 0);

	}

	@Override
	public String getInPinNamePrefix() {
		return ADDRESS_PIN_NAME_PREFIX;
	}

	@Override
	protected ConfGuiDecoder getNewConfigGui() {
		return new ConfGuiDecoder(this);
	}

	@Override
	public ConfGuiDecoder getConfigGui() {
		return (ConfGuiDecoder) super.getConfigGui();
	}

	@Override
	public boolean canChangeElementNBits() {
		return false;
	}

	@Override
	public void changeNInputs(int newNAddressInputs) {
		if (newNAddressInputs == nInputs)
			return;
		// Outputs are kept by index. Going from 2 to 3 inputs keeps OUT0 to OUT3 and adds OUT4 to
		// OUT7; shrinking deletes the upper pins. The array is swapped before super.changeNInputs,
		// so nInputs still holds the old count while both sizes are computed.
		int newNOutputs = 1 << newNAddressInputs;
		int oldNOutputs = 1 << nInputs;
		OutPin[] newOutPinsArray = new OutPin[newNOutputs];
		for (int i = 0; i < Math.min(oldNOutputs, newNOutputs); i++)
			newOutPinsArray[i] = outPinsArray[i];
		for (int i = oldNOutputs; i < newNOutputs; i++)
			newOutPinsArray[i] = new OutPin(this, "OUT" + i, 1, Pin.Shape.CIRCLE);
		for (int i = newNOutputs; i < oldNOutputs; i++)
			outPinsArray[i].delete();
		outPinsArray = newOutPinsArray;

		super.changeNInputs(newNAddressInputs);
	}

	@Override
	public void update() throws SException {
		if (enPin.getSignalValue() == 1) {
			// get input value
			int value = 0;
			// Input i supplies bit i. For example, A0=1, A1=0 and A2=1 give value 5, so OUT5 goes
			// to 0.
			for (int i = 0; i < nInputPinsArray.length; i++)
				value |= nInputPinsArray[i].getSignalValue() << i;

			// With no remembered selection, every output is written; otherwise only the old and
			// the new selected outputs are changed.
			if (activeOutPin < 0)
				for (int i = 0; i < outPinsArray.length; i++)
					if (i == value)
						outPinsArray[i].setDelayedSignalValue(0, moduleDelay);
					else
						outPinsArray[i].setDelayedSignalValue(1, moduleDelay);
			else {
				if (activeOutPin != value) {
					outPinsArray[activeOutPin].setDelayedSignalValue(1, moduleDelay);
					outPinsArray[value].setDelayedSignalValue(0, moduleDelay);
				}
			}
			activeOutPin = value;
		} else {
			// Disabling releases just the remembered output to 1; if no output is remembered, all
			// of them are driven to 1.
			if (activeOutPin >= 0) {
				outPinsArray[activeOutPin].setDelayedSignalValue(1, moduleDelay);
				activeOutPin = -1;
			} else
				for (int i = 0; i < outPinsArray.length; i++)
					outPinsArray[i].setDelayedSignalValue(1, moduleDelay);
		}
	}

}
