/*
 * Adds an output-enable/tristate switch to the hex input panel. A click on the switch stores the
 * mode in the module, then calls updateGui and checkChanges. updateGui shows "Z" in a disabled
 * field while in tristate, and otherwise resets the field to 0. checkChanges runs only while
 * output is enabled: it parses the hex text, writes a valid value straight into the module and
 * colors the field by validity.
 */
package simguis;

import application.Globals;

import core.AbstractGui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;

import modules.ModuleHexaInput;

public class SimGuiHexaInput
extends SimGuiHexaInOut {

	private static final String INPUT_ENABLED = "Output enabled";
	private static final String INPUT_TRISTATE = "Output in Tristate";
	private static final String INPUT_Z = "Z";

	private JButton outputEnableButton;
	private JLabel outputEnableLabel;


	public SimGuiHexaInput(ModuleHexaInput module) {
		super(module);
	}


	@Override
	protected void initComponents() {
		super.initComponents();
		// In tristate the field is disabled, so the "Z" it shows appears in red.
		valueHexField.setDisabledTextColor(Color.RED);
		// output enable button
		outputEnableButton = new JButton();  // output/tristate switch
		outputEnableButton.setMargin(new Insets(0, 0, 0, 0));
		outputEnableButton.setSelectedIcon( AbstractGui.ButtonColorIcons.getImageIcon("Red"));
		outputEnableButton.setIcon( AbstractGui.ButtonColorIcons.getImageIcon("Black"));
		outputEnableButton.addActionListener(event -> {
			// A plain JButton does not change its selected state when clicked, so isSelected still
			// holds the value updateGui set, !isTristate. Passing it to setTristate therefore
			// flips the mode: enabled becomes tristate, and tristate becomes enabled.
			getBaseModule().setTristate(outputEnableButton.isSelected());
			updateGui();
			checkChanges();
		});
		outputEnableLabel = new JLabel();
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(outputEnableButton);
		getMainPanel().addComponent(outputEnableLabel);
	}


	@Override
	public ModuleHexaInput getBaseModule() {
		return (ModuleHexaInput)super.getBaseModule();
	}


	@Override
	public void updateGui() {
		boolean isTristate = getBaseModule().isTristate();
		// switch
		outputEnableButton.setSelected(!isTristate);
		outputEnableLabel.setText(isTristate ? INPUT_TRISTATE : INPUT_ENABLED);
		// value
		valueHexField.setEnabled(!isTristate);
		valueHexField.setEditable(!isTristate);
		if (isTristate) {
			valueHexField.setText(INPUT_Z);
			// The value field is disabled here, so focus goes to the switch instead.
			outputEnableButton.requestFocusInWindow(); 
		}
		else {
			// In enabled mode every updateGui call rewrites the field to 0, which discards any
			// typed text.
			writeValueHexField(0);
			valueHexField.requestFocusInWindow();
		}
		super.updateGui();  // updates value text field (nHexaDigits) and label (nBits)
	}


	@Override
	public void checkChanges() {
		// The check is skipped in tristate, where the field holds "Z" rather than a number.
		if (outputEnableButton.isSelected()) {
			// check the value
			boolean validValue = isValidIntTextField(valueHexField, 0, Globals.maxValueNBits(4 * getBaseModule().getNHexaDigits()), 16);
			// if the value is valid, apply its value to the module
			if (validValue) {
				// A valid value is applied at once, with no separate apply step.
				getBaseModule().setValue(getIntTextField(valueHexField, 16));
			}
			// check value
			checkValidComponentColors(valueHexField, validValue);
		}
	}


}
