/*
 * Shows a module value on a row of LEDs, one radio button per bit, drawn with dot icons in the
 * module's high, low and Z colors. update(int) lights LED i from bit i, counting up from the
 * lowest bit, and enables every LED. A value of -1 resets the panels instead. Each LED uses a
 * plain button model and swaps its pressed icon, so clicking never changes what it shows.
 */
package simguis;

import core.AbstractGui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

import modules.ModuleLeds;

public class SimGuiLeds
extends SimGuiNLabelComponentPanels {

	protected ImageIcon highColorIcon;
	protected ImageIcon lowColorIcon;
	protected ImageIcon zColorIcon;


	public SimGuiLeds(ModuleLeds module) {
		super(module);
	}


	@Override
	public ModuleLeds getBaseModule() {
		return (ModuleLeds)super.getBaseModule();
	}


	@Override
	public void updateGui() {
		ModuleLeds module = getBaseModule();
		// icons
		highColorIcon = AbstractGui.DotColorIcons.getImageIcon(module.getHighColor());
		lowColorIcon = AbstractGui.DotColorIcons.getImageIcon(module.getLowColor());
		zColorIcon = AbstractGui.DotColorIcons.getImageIcon(module.getZColor());
		// super
		super.updateGui();
	}


	@Override
	protected LedPanel getNewLabelComponentPanel(int componentNumber) {
		return new LedPanel(componentNumber);
	}


	public void update(int value) {
		if (labelComponentPanels == null) {
			return;
		}
		updateLabelComponentPanels();
		// a value of -1 stands for Z
		if (value == -1) {
			resetComponents();
			return;
		}
		// set each LED
		int numberOfLeds = getNComponents();
		// LED 0 takes the lowest bit; for example, 0b101 on three LEDs lights the first and third.
		// The unsigned shift keeps the sign bit from being copied into higher LEDs.
		for (int i = 0; i < numberOfLeds; i++) {
			int ledValue = value & 0x01;
			JRadioButton led = ((LedPanel)labelComponentPanels[i]).getLed();
			// Enabling the LED replaces the disabled Z icon with the high or low icon.
			led.setEnabled(true);
			led.setSelected(ledValue==1);
			value >>>= 1;  // next LED
		}
	}


	@Override
	public void refreshLabelComponentValues() {
		super.refreshLabelComponentValues();
		update(getBaseModule().getValue());
	}


	private class LedPanel
	extends SimGuiNLabelComponentPanels.LabelComponentPanel {

		public LedPanel(int componentNumber) {
			super(componentNumber, new JRadioButton());
			JRadioButton led = getLed();
			// DefaultButtonModel does not toggle selection on a click, unlike a radio button's
			// usual model, so only update changes an LED's state.
			led.setModel(new DefaultButtonModel());
			led.setFocusPainted(false);
			led.setFocusable(false);
			led.setRequestFocusEnabled(false);
			led.setVerifyInputWhenFocusTarget(false);
			led.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent evt) {
					// The pressed icon is set to the icon currently shown, so holding the mouse
					// down changes nothing on screen.
					if (led.isEnabled()) {
						if (led.isSelected()) {
							led.setPressedIcon(led.getSelectedIcon());
						}
						else {
							led.setPressedIcon(led.getIcon());
						}
					}
				}
			});
		}

		@Override
		public void resetState() {
			super.resetState();
			// reset color
			JRadioButton led = getLed();
			led.setSelectedIcon(highColorIcon);
			led.setIcon(lowColorIcon);
			led.setDisabledIcon(zColorIcon);
			// A disabled, unselected LED shows its disabled icon, which is the Z color, until
			// update enables it.
			led.setEnabled(false);
			led.setSelected(false);
		}

		public JRadioButton getLed() {
			return (JRadioButton)component;
		}

	}


}
