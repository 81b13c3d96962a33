package simguis;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.function.IntConsumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import modules.ModulePEPE8;

/**
 * Simulator GUI for PEPE-8. Displays the PC, the accumulator A and the Z and N flags, which the user can edit.
 */
public class SimGuiPEPE8 extends SimGuiModuleProcessor {

	/** Names of the flags, from Z (bit 0) to N (bit 1). */
	protected static final String[] FLAG_NAMES = { "Z", "N" };

	/** Masks of the flags in the flags register. */
	protected static final int[] FLAG_MASKS = { ModulePEPE8.fZ, ModulePEPE8.fN };

	/**
	 * Every register field of this processor gets this background.
	 */
	protected static final Color HIGHLIGHT = SimGuiPEPE8.LIGHT_YELLOW;

	/** Program counter text field. */
	protected JTextField registerPCTextField;

	/** Accumulator text field. */
	protected JTextField registerATextField;

	/** Flags, from Z to N. */
	protected JRadioButton[] flagsRadioButtonArray;

	public SimGuiPEPE8(ModulePEPE8 module) {
		super(module, false);
	}

	@Override
	public ModulePEPE8 getBaseModule() {
		return (ModulePEPE8) super.getBaseModule();
	}

	@Override
	public void updateGui() {
		this.wakeUserInterface();
		super.updateGui();
	}

	/**
	 * Updates the components to reflect the current state of the modeled processor.
	 */
	public void wakeUserInterface() {
		ModulePEPE8 module = this.getBaseModule();

		// PC and A are shown as at least 2 hex digits: 10 is shown as "0a".
		this.registerPCTextField.setText(padLeftWithZeroes(Integer.toHexString(module.getProgramCounter()), 2));
		this.registerATextField.setText(padLeftWithZeroes(Integer.toHexString(module.getGuiRegister(0)), 2));

		int flags = module.getFlags();
		for (int i = 0; i < this.flagsRadioButtonArray.length; i++) {
			// Flags are tested by mask, not by bit number. FLAG_NAMES[i] and FLAG_MASKS[i] must
			// stay in the same order.
			this.flagsRadioButtonArray[i].setSelected((flags & FLAG_MASKS[i]) != 0);
		}
	}

	/**
	 * Constructs the registers and flags panel.
	 * 
	 * @return Generated registers panel.
	 */
	@Override
	public JPanel getNewRegistersView() {
		// Three rows of two cells hold, in adding order, the PC label and field, the A label and
		// field, then the Z and N buttons.
		JPanel registersPanel = new JPanel(new GridLayout(3, 2, 5, 0));
		registersPanel.setBorder(BorderFactory.createTitledBorder("Registers and flags"));

		this.registerPCTextField = this.addRegister(registersPanel, "PC",
				value -> this.getBaseModule().setProgramCounter(value));
		this.registerATextField = this.addRegister(registersPanel, "A",
				value -> this.getBaseModule().setGuiRegister(0, value));

		this.flagsRadioButtonArray = new JRadioButton[FLAG_NAMES.length];
		for (int i = 0; i < FLAG_NAMES.length; i++) {
			this.flagsRadioButtonArray[i] = this.addFlag(registersPanel, FLAG_NAMES[i], FLAG_MASKS[i]);
		}

		return registersPanel;
	}

	public JTextField addRegister(JPanel panel, String labelText, IntConsumer action) {
		JLabel label = new JLabel(labelText);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(label);

		final JTextField registerTextField = this.createCheckedHexadecimalField(2, 0);
		registerTextField.setFont(
				registerTextField.getFont().deriveFont(registerTextField.getFont().getStyle() | Font.BOLD));
		registerTextField.setBackground(HIGHLIGHT);
		registerTextField.setText("00");
		registerTextField.addActionListener(event -> {
			// On Enter the text is parsed in base 16 ("3c" gives 60) and the GUI is refreshed from
			// the module.
			action.accept(Integer.parseInt(registerTextField.getText(), 16));
			this.updateGui();
		});
		panel.add(registerTextField);

		return registerTextField;
	}

	public JRadioButton addFlag(JPanel panel, String flagName, int flagMask) {
		final JRadioButton flag = new JRadioButton(flagName);
		flag.setHorizontalAlignment(SwingConstants.CENTER);
		flag.addActionListener(event -> {
			if (flag.isSelected()) {
				// Unlike PEPE-16, the module takes the flag's mask here rather than its bit
				// number.
				this.getBaseModule().setFlag(flagMask);
			} else {
				this.getBaseModule().resetFlag(flagMask);
			}
			this.updateGui();
		});
		panel.add(flag);

		return flag;
	}
}
