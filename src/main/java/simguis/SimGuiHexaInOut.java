/*
 * Base panel for hexadecimal input/output modules: a "Value:" row with a hex field sized to the
 * module's digit count and a label showing the bit width. writeValueHexField renders a value as
 * upper-case hex, masked to the digit width and padded with leading zeros. updateGui resizes the
 * field when the digit count has changed.
 */
package simguis;

import application.Globals;

import javax.swing.JLabel;
import javax.swing.JTextField;

import modules.ModuleHexaDigits;

public abstract class SimGuiHexaInOut extends SimGuiModule {

	protected JTextField valueHexField;
	protected JLabel hLabel;  // radix/format


	public SimGuiHexaInOut(ModuleHexaDigits module) {
		super(module, false, true);
	}


	@Override
	protected void initComponents() {
		super.initComponents();
		// value
		valueHexField = createCheckedHexadecimalField(getBaseModule().getNHexaDigits(), 4);
		hLabel = new JLabel();
		getMainPanel().addLabel("Value:");
		getMainPanel().addComponent(valueHexField);
		getMainPanel().addHorizontalGap(0);  // separator
		getMainPanel().addComponent(hLabel);
	}


	@Override
	public ModuleHexaDigits getBaseModule() {
		return (ModuleHexaDigits)super.getBaseModule();
	}


	@Override
	public void resetGui() {
		super.resetGui();
		// value
		writeValueHexField(0);
	}


	public void writeValueHexField(int value) {
		// convert value to a full hexadecimal number string
		int mask = Globals.maxValueNBits(4 * getBaseModule().getNHexaDigits());
		String valueText = Integer.toHexString(value & mask).toUpperCase();
		String fullValueText = "";
		// Pads up to the digit count; for example, "2A" with 4 digits becomes "002A". A string
		// that already fills the width gets no padding.
		for (int i = valueText.length(); i < getBaseModule().getNHexaDigits(); i++) {
			fullValueText += "0";  // leading zeros
		}
		fullValueText += valueText;
		// write new value text
		valueHexField.setText(fullValueText);
	}


	@Override
	public void updateGui() {
		// value
		if (valueHexField.getColumns() != getBaseModule().getNHexaDigits()) {
			valueHexField.setColumns(getBaseModule().getNHexaDigits());
		}
		// For example, a 12-bit element gives "H  (12 bits)".
		hLabel.setText("H  (" + getBaseModule().getElementNBits() + " bits)");
		super.updateGui();
	}


}
