package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGuiValue;

import confguis.ConfGuiHexaDigits;

import exceptions.SJsonParserException;

import java.io.IOException;

/**
 * A module made of N digits of a fixed number of bits each (hexadecimal digits, 7-segment displays).<br>
 * Its number of bits is the number of digits times the number of bits per digit.
 */
public abstract class ModuleHexaDigits extends ModuleWithSimGuiValue {

	private static final String FIELD_N_BITS_PER_DIGIT = "numberOfBitsPerDigit";

	/** Number of bits of each digit */
	protected int nBitsPerDigit;


	public ModuleHexaDigits(String name, int nHexaDigits, int nBitsPerDigit) {
		// The width is the number of digits times the bits per digit: 4 digits of 4 bits give 16
		// bits.
		super(name, nHexaDigits * nBitsPerDigit);
		this.nBitsPerDigit = nBitsPerDigit;
	}

	public ModuleHexaDigits(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// A file without this field reads 4 bits per digit.
		nBitsPerDigit = jsonObjectValue.getIntFieldValue(FIELD_N_BITS_PER_DIGIT, 4);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_N_BITS_PER_DIGIT, getNBitsPerDigit());
	}

	@Override
	protected ConfGuiHexaDigits getNewConfigGui() {
		return new ConfGuiHexaDigits(this);
	}

	@Override
	public ConfGuiHexaDigits getConfigGui() {
		return (ConfGuiHexaDigits) super.getConfigGui();
	}

	/* The number of bits follows the number of digits */
	@Override
	public boolean canChangeElementNBits() {
		return false;
	}

	public int getNBitsPerDigit() {
		return nBitsPerDigit;
	}

	public int getNHexaDigits() {
		// This inverts the width rule: 16 bits with 4-bit digits give 4 digits.
		return getElementNBits() / getNBitsPerDigit();
	}

	/* Name of the digits */
	public String getNHexaDigitsName() {
		return "hexadecimal digits";
	}

	public void changeNHexaDigits(int nDigits) {
		// The number of digits is stored only through the width, so changing it changes the width.
		setElementNBits(nDigits * getNBitsPerDigit());
	}
}
