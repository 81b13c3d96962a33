/*
 * Row of push buttons, one per bit of a push-button module: pressing a button with the mouse sets
 * its bit in the module, and releasing it clears the bit. Each updateGui first loads the high and
 * low colour icons from the module, because the inherited update rebuilds and resets the panels,
 * and each reset gives the button those icons.
 */
package simguis;

import core.AbstractGui;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import modules.ModulePushButtons;

public class SimGuiPushButtons
extends SimGuiNLabelComponentPanels {

	protected ImageIcon highColorIcon;
	protected ImageIcon lowColorIcon;


	public SimGuiPushButtons(ModulePushButtons module) {
		super(module);
	}


	@Override
	public ModulePushButtons getBaseModule() {
		return (ModulePushButtons)super.getBaseModule();
	}


	@Override
	public void updateGui() {
		ModulePushButtons module = getBaseModule();
		// icons
		highColorIcon = AbstractGui.ButtonColorIcons.getImageIcon(module.getHighColor());
		// Both icons must be ready before super.updateGui(), whose resetComponents() calls
		// resetState() on every panel.
		lowColorIcon = AbstractGui.ButtonColorIcons.getImageIcon(module.getLowColor());
		// super
		super.updateGui();
	}


	@Override
	protected PushButtonPanel getNewLabelComponentPanel(int componentNumber) {
		return new PushButtonPanel(componentNumber);
	}


	protected class PushButtonPanel
	extends SimGuiNLabelComponentPanels.LabelComponentPanel {

		public PushButtonPanel(int buttonNumber) {
			this(buttonNumber, new JButton());
		}

		public PushButtonPanel(int buttonNumber, AbstractButton button) {
			super(buttonNumber, button);
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setFocusPainted(false);
			button.setFocusable(false);
			addButtonListener();
		}

		/** The button's bit is 1 while the button is pressed */
		protected void addButtonListener() {
			// Press and release are used instead of an action event, so the bit stays 1 for as
			// long as the mouse holds the button down.
			getButton().addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent evt) {
					getBaseModule().setValueBit(componentNumber);
				}
				@Override
				public void mouseReleased(MouseEvent evt) {
					getBaseModule().clearValueBit(componentNumber);
				}
			});
		}

		@Override
		public void resetState() {
			super.resetState();
			// reset color and state
			AbstractButton button = getButton();
			button.setIcon(lowColorIcon);
			button.setPressedIcon(highColorIcon);
			button.setSelectedIcon(highColorIcon);
			button.setSelected(false);
			// Clearing the bit here means that every updateGui, and every resetGui once the panels
			// exist, leaves all button bits at 0.
			getBaseModule().clearValueBit(componentNumber);
		}

		public AbstractButton getButton() {
			return (AbstractButton)component;
		}

	}


}
