/*
 * A module of toggle buttons that takes its construction and JSON loading from the push-button
 * module and only changes the factories: each button is a JToggleButton, which holds its own
 * pressed state, and the GUI is a SimGuiToggleButtons.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import simguis.SimGuiToggleButtons;

/**
 * Push buttons that keep their state: a pressed button stays pressed until it is pressed again.
 */
public class ModuleToggleButtons extends ModulePushButtons {

	private static final String MODULE_TOGGLE_BUTTONS_NAME = "Toggle buttons";

	public ModuleToggleButtons(String name, int nBits, String highColor, String lowColor) {
		super(name, nBits, highColor, lowColor);
	}

	public ModuleToggleButtons() {
		// The default module has a single bit, drawn red when high and black when low.
		this(MODULE_TOGGLE_BUTTONS_NAME, 1, "Red", "Black");
	}

	public ModuleToggleButtons(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
	}

	@Override
	protected SimGuiToggleButtons getNewSimGui() {
		return new SimGuiToggleButtons(this);
	}

	@Override
	public SimGuiToggleButtons getSimGui() {
		return (SimGuiToggleButtons) super.getSimGui();
	}

	@Override
	public AbstractButton getNewButton() {
		JToggleButton button = new JToggleButton();
		// Zero insets remove the look-and-feel's default margin around the button's content.
		button.setMargin(new Insets(0, 0, 0, 0));
		return button;
	}

	@Override
	public String getNBitsName() {
		return "toggle buttons";
	}
}
