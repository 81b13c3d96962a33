package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGuiValue;

import confguis.ConfGuiHighLowColors;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.AbstractButton;

/**
 * A module of N one-bit components (LEDs, buttons) shown with a colour for value 1 and a colour for value 0.
 */
public abstract class ModuleHighLowColors extends ModuleWithSimGuiValue {
	//Json
	private static final String FIELD_HIGH_COLOR = "highColor";
	private static final String FIELD_LOW_COLOR = "lowColor";
	//Color
	protected String highColor;
	protected String lowColor;

	public ModuleHighLowColors(String name, int nBits, String highColor, String lowColor) {
		super(name, nBits);
		setHighColor(highColor);
		setLowColor(lowColor);
	}

	public ModuleHighLowColors(JsonObjectValue jsMod) throws SJsonParserException {
		super(jsMod);
		// When the file has no colour fields, the defaults are Red for value 1 and Black for value
		// 0.
		setHighColor(jsMod.getStringFieldValue(FIELD_HIGH_COLOR, "Red"));
		setLowColor(jsMod.getStringFieldValue(FIELD_LOW_COLOR, "Black"));
	}

	@Override
	public void savePersistentData(JsonGenerator jgen) throws IOException {
		super.savePersistentData(jgen);
		// These are saved under the same field names the JSON constructor reads, so a saved module
		// loads back with its colours.
		jgen.writeStringField(FIELD_HIGH_COLOR, highColor);
		jgen.writeStringField(FIELD_LOW_COLOR, lowColor);
	}

	@Override
	public ConfGuiHighLowColors getConfigGui() {
		return (ConfGuiHighLowColors)super.getConfigGui();
	}

	/** A new button of the kind shown by the module, for the colour samples of the configuration */
	public abstract AbstractButton getNewButton();

	public String getHighColor() {
		return highColor;
	}
	public void setHighColor(String highColor) {
		this.highColor = highColor;
	}

	public String getLowColor() {
		return lowColor;
	}
	public void setLowColor(String lowColor) {
		this.lowColor = lowColor;
	}
}
