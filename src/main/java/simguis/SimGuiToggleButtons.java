/*
 * Turns the push-button panels into toggle buttons that hold a module bit. Selecting a button sets
 * that component's bit in the module, and deselecting it calls resetState on the panel.
 */
package simguis;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import modules.ModuleToggleButtons;

public class SimGuiToggleButtons extends SimGuiPushButtons {

	public SimGuiToggleButtons(ModuleToggleButtons module) {
		super(module);
	}

	@Override
	public ModuleToggleButtons getBaseModule() {
		return (ModuleToggleButtons) super.getBaseModule();
	}

	@Override
	protected ToggleButtonPanel getNewLabelComponentPanel(int componentNumber) {
		return new ToggleButtonPanel(componentNumber);
	}

	protected class ToggleButtonPanel extends SimGuiPushButtons.PushButtonPanel {

		public ToggleButtonPanel(int buttonNumber) {
			// Passing a JToggleButton lets getButton return a button that keeps its selected state
			// between clicks.
			super(buttonNumber,new JToggleButton());
		}

		@Override
		protected void addButtonListener() {
			AbstractButton button=getButton();
			button.addActionListener(event -> {
				if (button.isSelected()) {
					SimGuiToggleButtons.this.getBaseModule().setValueBit(componentNumber);
				}
				else {
					resetState();
				}
			});
		}
	}
}
