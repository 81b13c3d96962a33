/*
 * Draws a row of seven-segment displays from one packed value, seven bits per display.
 * getNComponents sets the display count to the module's element bit width divided by 7, and update
 * gives each panel's display the low seven bits of the value before shifting it right by seven for
 * the next panel.
 */
package simguis;

import modules.ModuleSevenSegmentsDisplays;

public class SimGuiSevenSegments extends SimGuiHexaDisplays {

	public SimGuiSevenSegments(ModuleSevenSegmentsDisplays module) {
		super(module);
	}

	@Override
	public ModuleSevenSegmentsDisplays getBaseModule() {
		return (ModuleSevenSegmentsDisplays) super.getBaseModule();
	}

	@Override
	protected SevenSegmentsDisplayPanel getNewLabelComponentPanel(int componentNumber) {
		return new SevenSegmentsDisplayPanel(componentNumber);
	}

	@Override
	protected int getNComponents() {
		// Integer division, so 16 bits give 2 displays and the 2 spare bits are ignored.
		return getBaseModule().getElementNBits()/7;
	}

	@Override
	public void update(int value) {
		if (labelComponentPanels==null) {
			return;
		}
		updateLabelComponentPanels();
		for (int i=0; i<labelComponentPanels.length; i++) {
			HexaDisplay sevenSegmentsDisplay=((SevenSegmentsDisplayPanel)labelComponentPanels[i]).getSevenSegmentsDisplay();
			// A value of -1 clears every display; otherwise display 0 gets bits 0 to 6 and display
			// 1 gets bits 7 to 13, so 0x3FF lights all segments of display 0 and the two lowest
			// segments of display 1.
			if (value==-1) {
				sevenSegmentsDisplay.clearSegments();
			}
			else {
				sevenSegmentsDisplay.setSegmentsState(value);
				value>>>=7;  // next display
			}
		}
	}

	private class SevenSegmentsDisplayPanel extends SimGuiHexaDisplays.HexaDisplayPanel {

		public SevenSegmentsDisplayPanel(int componentNumber) {
			super(componentNumber);
		}

		@Override
		public void resetState() {
			getSevenSegmentsDisplay().reset(zColor,onColor);
		}

		public HexaDisplay getSevenSegmentsDisplay() {
			return (HexaDisplay)component;
		}
	}
}
