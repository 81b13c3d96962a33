/*
 * Builds a grid of key buttons, with one line per element bit and the module's column count, each
 * button labelled with its index in hexadecimal or decimal. Pressing a key sets the module value
 * to that index plus one, and releasing it sets the value back to 0. The grid is created on the
 * first updateGui call only.
 */
package simguis;

import core.AbstractGui;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import modules.ModuleKeypad;

public class SimGuiKeypad
extends SimGuiModule {

	private JButton[][] keypadButtons;


	public SimGuiKeypad(ModuleKeypad module) {
		super(module);
	}


	@Override
	public ModuleKeypad getBaseModule() {
		return (ModuleKeypad)super.getBaseModule();
	}


	@Override
	public void updateGui() {
		ModuleKeypad module = getBaseModule();
		int numberOfLines = module.getElementNBits();
		int numberOfColumns = module.getNColumns();
		// key buttons are created only once
		if (keypadButtons == null) {
			// create and add key buttons
			keypadButtons = new JButton[numberOfLines][numberOfColumns];
			for (int line = 0; line < numberOfLines; line++) {
				// Gaps of getKeyGap go only between lines and between columns, never before the
				// first.
				if (line > 0) {
					getMainPanel().gotoNextLine(module.getKeyGap());
				}
				for (int column = 0; column < numberOfColumns; column++) {
					int buttonNumber = line * numberOfColumns + column;
					// button
					JButton button = getNewButton(buttonNumber);
					keypadButtons[line][column] = button;
					// add button
					if (column > 0) {
						getMainPanel().addHorizontalGap(module.getKeyGap());
					}
					getMainPanel().addComponent(button);
				}
			}
		}
		super.updateGui();
	}


	protected JButton getNewButton(int buttonNumber) {
		ModuleKeypad module = getBaseModule();
		// Any radix setting other than "Hexadecimal" gives decimal labels.
		int radix = module.getKeyNumberRadix().equals("Hexadecimal") ? 16 : 10;
		JButton button = new JButton(Integer.toString(buttonNumber, radix).toUpperCase());
		// mouse listener
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				try {
					// The key number is read back from the button's own label and offset by one,
					// so key 0 gives 1 and differs from the released value 0. For example, hex key
					// "B" sets 12.
					getBaseModule().setValue( Integer.parseInt( ((JButton)evt.getComponent()).getText(), radix) + 1);
				}
				catch (NumberFormatException e) {
					// A label that does not parse sets 0, the same value as no key pressed.
					getBaseModule().setValue(0);
				}
			}
			@Override
			public void mouseReleased(MouseEvent evt) {
				getBaseModule().setValue(0);
			}
		});
		// configure button
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setPreferredSize(new AbstractGui.RealDimension(module.getKeyWidth(), module.getKeyHeight()));
		button.setBackground( AbstractGui.BasicColors.getColor(module.getKeyColor()));
		button.setForeground( AbstractGui.BasicColors.getColor(module.getKeyNumberColor()));
		button.setSelected(false);  // unselected
		return button;
	}


}
