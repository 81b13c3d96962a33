/*
 * Shows a module value on a row of hexadecimal display panels, one per digit. The number of panels
 * is the element bit count divided by the bits per digit; for example, 16 bits at 4 bits per digit
 * gives 4 panels. updateGui loads the Z and on colors before running the superclass update, and
 * each panel uses those colors when it is built or reset.
 */
package simguis;

import modules.ModuleHexaDisplays;

public class SimGuiHexaDisplays extends SimGuiNLabelComponentPanels {

	protected String zColor, onColor;

	public class HexaDisplayPanel
	extends SimGuiNLabelComponentPanels.LabelComponentPanel {

		public HexaDisplayPanel(int componentNumber) {
			// The display takes the zColor and onColor that hold when it is built, and updateGui
			// sets those fields before calling super.updateGui.
			super(componentNumber, new HexaDisplay(zColor, onColor));
		}

		@Override
		public void resetState() {
			super.resetState();
			// reset color
			getHexaDisplay().reset(zColor, onColor);
		}

		public HexaDisplay getHexaDisplay() {
			return (HexaDisplay)component;
		}

	}


	public SimGuiHexaDisplays(ModuleHexaDisplays module) {
		super(module);
	}


	@Override
	public ModuleHexaDisplays getBaseModule() {
		return (ModuleHexaDisplays)super.getBaseModule();
	}


	@Override
	protected HexaDisplayPanel getNewLabelComponentPanel(int componentNumber) {
		return new HexaDisplayPanel(componentNumber);
	}


	@Override
	protected int getNComponents() {
		// Integer division drops any leftover bits; for example, 10 bits at 4 bits per digit gives
		// 2 panels.
		return getBaseModule().getElementNBits() / getBaseModule().getNBitsPerDigit();
	}


	@Override
	public void updateGui() {
		ModuleHexaDisplays module = getBaseModule();
		zColor = module.getZColor();
		onColor = module.getOnColor();
		super.updateGui();
	}


	public void update(int value) {
		// Before any panels exist there is nothing to draw, so the value is ignored.
		if (labelComponentPanels == null) {
			return;
		}
		updateLabelComponentPanels();
		if (value == -1) {  // Z value
			// turn off every segment
			for (int i = 0; i < labelComponentPanels.length; i++) {
				((HexaDisplayPanel)labelComponentPanels[i]).getHexaDisplay().clearSegments();
			}
			return;
		}
		// set each hexa display
		for (int i = 0; i < labelComponentPanels.length; i++) {
			((HexaDisplayPanel)labelComponentPanels[i]).getHexaDisplay().setState(value);
			value >>>= 4;  // next hexa digit
		}
	}


	@Override
	public void refreshLabelComponentValues() {
		super.refreshLabelComponentValues();
		update(getBaseModule().getValue());
	}

}
