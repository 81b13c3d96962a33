/*
 * Read-only hexadecimal view of an output module: each update shows the module's value, or Z when
 * it has none, before the inherited update runs.
 */
package simguis;

import modules.ModuleHexaOutput;

public class SimGuiHexaOutput
extends SimGuiHexaInOut {

	private static final String OUTPUT_Z = "Z";


	public SimGuiHexaOutput(ModuleHexaOutput module) {
		super(module);
	}


	@Override
	protected void initComponents() {
		super.initComponents();
		// The field only displays values; the user cannot type into it.
		valueHexField.setEditable(false);
	}


	@Override
	public ModuleHexaOutput getBaseModule() {
		return (ModuleHexaOutput)super.getBaseModule();
	}


	@Override
	public void updateGui() {
		int value = getBaseModule().getValue();
		// value (-1 when there is none)
		if (value == -1) {
			valueHexField.setText(OUTPUT_Z);
		}
		else {
			writeValueHexField(value);
		}
		super.updateGui();  // updates value text field (nHexaDigits) and label (nBits)
	}


}
