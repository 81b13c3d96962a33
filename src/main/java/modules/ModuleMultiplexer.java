package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiMultiplexer;

import core.ModuleNInputs;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

public class ModuleMultiplexer extends ModuleNInputs {

	private static final String MODULE_MULTIPLEXER_NAME = "Multiplexer";
	
	private static final String FIELD_IN_PINS_ARRAY = "inPinsArray";
	
	private static final String SELECTION_PIN_NAME_PREFIX = "SEL";
	
	protected InPin inPinsArray[];
	protected OutPin outPin;
	
	
	/* methods */
	
	public ModuleMultiplexer(String name, int nBits, int defaultNInputs) {
		super(name, nBits, Pin.Side.LEFT, defaultNInputs);
		
		inPinsArray = new InPin[1 << defaultNInputs];
		for (int i = 0; i < inPinsArray.length; i++) {
			inPinsArray[i] = new InPin(this, "IN"+i, nBits);
		}

		outPin = new OutPin(this, "OUT", nBits);		
	}
	
	
	public ModuleMultiplexer() {
		this(MODULE_MULTIPLEXER_NAME, 1, 2);
	}


	/* JSON methods */
	
	public ModuleMultiplexer(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		
		// read inputs
		inPinsArray = new InPin[1 << getNInputs()];
		JsonArrayValue fieldInPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_IN_PINS_ARRAY);
		for (int i = 0; i < inPinsArray.length; i++) {
			inPinsArray[i] = new InPin(this, fieldInPinsArray.getObjectItemValue(i));
		}

		// read output
		outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		// save inputs
		jGen.writeFieldName(FIELD_IN_PINS_ARRAY);
		jGen.writeStartArray();
		for (int i = 0; i < inPinsArray.length; i++) {
			inPinsArray[i].save(jGen);
		}
		jGen.writeEndArray();
		
		// save output
		outPin.save(jGen, "outPin");
	}

	@Override
	public String getInPinNamePrefix() {
		return SELECTION_PIN_NAME_PREFIX;
	}

	@Override
	protected ConfGuiMultiplexer getNewConfigGui() {
		return new ConfGuiMultiplexer(this);
	}
	
	@Override
	public ConfGuiMultiplexer getConfigGui() {
		return (ConfGuiMultiplexer)super.getConfigGui();
	}

	
	/**
	 * Update the state of a ModuleMultiplexer.
	 * 
	 * The state of the module is calculated taking into account the value of the selection inputs,
	 * and setting the output after the delay specified by the user.
	 */
	@Override
	public void update() throws SSignalConflictException {
		
		// update inputs
		int value = 0;
		for (int i = 0; i < nInputPinsArray.length; i++) {
			value |= (nInputPinsArray[i].getSignalValue() << i); 
		}
		
		// update output
		outPin.setDelayedSignalValue(inPinsArray[value].getSignalValue(), moduleDelay);
	}
	
	
	/**
	 * Get the number of selection inputs of a module ModuleMultiplexer.
	 * @return the number of selection inputs of a module ModuleMultiplexer.
	 */
	public int getNSelInputs() {
		return getNInputs();
	}
	
	
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		
		for (int i = 0; i < inPinsArray.length; i++) {
			inPinsArray[i].changeElementNBits(nBits);
		}
		outPin.changeElementNBits(nBits);
	}
	
	@Override
	public void changeNInputs(int newNSelectionInputs) {
		if (newNSelectionInputs != nInputs) {
			int newNDataInputs = 1 << newNSelectionInputs;
			int oldNDataInputs = 1 << nInputs;
			
			// add or remove pins
			InPin newInPinsArray[] = new InPin[newNDataInputs];
			// keep existing pins
			for (int i = 0; i < Math.min(oldNDataInputs, newNDataInputs); i++) {
				newInPinsArray[i] = inPinsArray[i];
			}
			// add new pins
			for (int i = oldNDataInputs; i < newNDataInputs; i++) {
				newInPinsArray[i] = new InPin(this, "IN"+i, newInPinsArray[0].getElementNBits());
			}
			// remove old pins
			for (int i = newNDataInputs; i < oldNDataInputs; i++) {
				inPinsArray[i].delete();
			}
			
			// change the pins
			inPinsArray = newInPinsArray;
			super.changeNInputs(newNSelectionInputs);
		}
	}
	
}
