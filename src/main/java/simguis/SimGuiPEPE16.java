package simguis;

import core.ApplicationController;
import core.DynamicGroupLayoutPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.IntConsumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import modules.ModulePEPE16;

import toolbars.SimulationToolBarProcessor;

/**
 * Simulator GUI for PEPE-16. Displays PEPE-16 basic registers, flags and pending
 * interrupts, and auxiliary registers.
 */
public class SimGuiPEPE16 extends SimGuiModuleProcessor {
	protected static final String SYSTEM = "System";

	protected static final String USER = "User";

	/**
	 * Names for each flag bit from Z (or F0, the rightmost flag) to R (or F15, the leftmost
	 * flag).
	 */
	protected static final String[] FLAG_NAMES = { "Z", "N", "C", "V", "A", "B", "TV", "TD", "IE", "IE0", "IE1",
			"IE2", "IE3", "DE", "NP", "R" };

	/** How many interrupts are implemented in PEPE-16. */
	protected static final int N_INTERRUPTS = 4;

	/** Names for each pending interrupt flag, from INT0 to INT3. */
	protected static final String[] INTERRUPT_NAMES = { "INT0", "INT1", "INT2", "INT3" };

	/** Names for each register in the registers bank, from R0 to TEMP. */
	protected static final String[] BANK_REGISTER_NAMES = { "R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8",
			"R9", "R10", "R11", "SP", "RE", "BTE", "TEMP" };

	/** Names for each auxiliary register, from RCN to RPID. */
	protected static final String[] AUXILIARY_REGISTER_NAMES = { "RCN", "RCCD", "RCCI", "RCMV", "RTP", "RPID" };

	// Color codes
	protected static final Color STRONG_HIGHLIGHT = new Color(255, 215, 155);

	protected static final Color WEAK_HIGHLIGHT = SimGuiPEPE16.LIGHT_YELLOW;

	/**
	 * A null colour means the field keeps its default background. addRegister compares against
	 * this value by identity.
	 */
	protected static final Color NO_HIGHLIGHT = null;

	/** Reference to the application controller. */
	protected ApplicationController simulador;

	protected JLabel priviledgeModeLabel;

	/** Program counter text field. */
	protected JTextField registerPCTextField;

	/** Registers bank text fields. */
	protected JTextField[] bankRegistersTextFieldArray;

	/** <i>System stack pointer</i> text field. */
	protected JTextField registerSSPTextField;

	/** <i>User stack pointer</i> text field. */
	protected JTextField registerUSPTextField;

	/** Flags. Each flag represents a bit of the flags register, from F0 to F15. */
	protected JRadioButton[] flagsRadioButtonArray;

	/** Pending interrupt flags, from INT0 to INT3. */
	protected JRadioButton[] pendingInterruptsRadioButtonArray;

	/** Auxiliary registers text fields, from RCN to RPID. */
	protected JTextField[] auxiliaryRegistersTextFieldArray;

	public SimGuiPEPE16(ModulePEPE16 module) {
		super(module, false);
	}

	@Override
	public ModulePEPE16 getBaseModule() {
		return (ModulePEPE16) super.getBaseModule();
	}

	@Override
	public SimulationToolBarProcessor getNewSimulationToolBar() {
		SimulationToolBarProcessor simToolBar = new SimulationToolBarProcessor(this);

		simToolBar.initToolBarComponents(//
				this.getBaseModule().getSimulationStatus(), this.getBaseModule().isAutoStart(),
				this.getBaseModule().isSimulationMaster());

		return simToolBar;
	}

	@Override
	public void startAction() {
		super.startAction();
	}

	@Override
	public void stepSimulation() {
		super.stepSimulation();
	}

	@Override
	public void pauseSimulation() {
		super.pauseSimulation();
	}

	@Override
	public void stopAction(ActionEvent evt) {
		super.stopAction(evt);
	}

	@Override
	public void resetGui() {
		super.resetGui();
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
		ModulePEPE16 module = this.getBaseModule();

		// The value is shown as at least 4 lowercase hex digits, zero-padded: 26 is shown as
		// "001a".
		this.registerPCTextField.setText(padLeftWithZeroes(Integer.toHexString(module.getProgramCounter()), 4));
		this.priviledgeModeLabel.setText(module.isSystemProtectionLevel() ? SYSTEM : USER);

		// The field index is the register number passed to getRegister: 0 is R0 and 15 is TEMP.
		for (int i = 0; i < this.bankRegistersTextFieldArray.length; i++)
			this.bankRegistersTextFieldArray[i].setText(padLeftWithZeroes(Integer.toHexString(module.getRegister(i)), 4));

		this.registerSSPTextField.setText(padLeftWithZeroes(Integer.toHexString(module.getGuiSSP()), 4));
		this.registerUSPTextField.setText(padLeftWithZeroes(Integer.toHexString(module.getGuiUSP()), 4));

		for (int i = 0; i < this.auxiliaryRegistersTextFieldArray.length; i++)
			this.auxiliaryRegistersTextFieldArray[i]
					.setText(padLeftWithZeroes(Integer.toHexString(module.getAuxiliaryRegister(i)), 4));

		int flags = this.getBaseModule().getFlags();

		// Update flags
		for (int i = 0; i < this.flagsRadioButtonArray.length; i++) {
			// Button i shows bit i of the flags word. Flags 0x0005 select Z (bit 0) and C (bit 2).
			this.flagsRadioButtonArray[i].setSelected((flags & (1 << i)) != 0);
		}

		for (int i = 0; i < N_INTERRUPTS; i++) {
			this.pendingInterruptsRadioButtonArray[i].setSelected(module.isInterruptPending(i));
		}
	}

	/**
	 * Constructs the basic registers, flags and auxiliary registers panel.
	 * 
	 * @return Generated registers panel.
	 */
	@Override
	public JPanel getNewRegistersView() {
		// Each builder creates the field arrays that wakeUserInterface reads. The view must
		// therefore be built before the first updateGui.
		JPanel registersPanel = new JPanel(new BorderLayout());

		// Add basic, flags and auxiliary registers panels.
		registersPanel.add(this.getNewBasicRegistersPanel(), BorderLayout.PAGE_START);
		registersPanel.add(this.getNewFlagsPanel(), BorderLayout.CENTER);
		registersPanel.add(this.getNewAuxiliaryRegistersPanel(), BorderLayout.PAGE_END);

		return registersPanel;
	}

	/**
	 * Constructs a panel with text fields for PEPE-16 basic registers.
	 * 
	 * @return Generated basic registers panel.
	 */
	public JPanel getNewBasicRegistersPanel() {
		// Main panel.
		DynamicGroupLayoutPanel basicRegistersPanel = new DynamicGroupLayoutPanel(false, false);
		basicRegistersPanel.setBorderPadding(false);
		basicRegistersPanel.setBorder(BorderFactory.createTitledBorder("Basic registers"));

		// Stuff in the top of panel.
		JPanel topPanel = new JPanel(new GridLayout(1, 1, 5, 0));
		// Pressing Enter in the field writes its value into the module's program counter and then
		// refreshes the whole GUI.
		this.registerPCTextField = this.addRegister(topPanel, "PC", WEAK_HIGHLIGHT,
				value -> this.getBaseModule().setProgramCounter(value));
		JLabel modeLabel = new JLabel("Level:");
		modeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		topPanel.add(modeLabel);
		// The label shows SYSTEM until the first update reads the protection level from the
		// module.
		this.priviledgeModeLabel = new JLabel(SYSTEM);
		this.priviledgeModeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		topPanel.add(priviledgeModeLabel);

		// Stuff in the center of panel.
		this.bankRegistersTextFieldArray = new JTextField[16];
		// GridLayout takes its column count from the rows. The 16 registers add 32 components,
		// which over 8 rows makes 4 columns: two label/field pairs per row.
		JPanel bankRegistersPanel = new JPanel(new GridLayout((int) Math.ceil(16 / 2), 1, 5, 0));

		for (int i = 0; i < 16; i++) {
			this.bankRegistersTextFieldArray[i] = this.addBankRegister(bankRegistersPanel, i);
		}

		// Stuff in the bottom of panel.
		JPanel bottomPanel = new JPanel(new GridLayout(1, 1, 5, 0));
		this.registerSSPTextField = this.addRegister(bottomPanel, "SSP", NO_HIGHLIGHT,
				value -> this.getBaseModule().setSSP(value));

		this.registerUSPTextField = this.addRegister(bottomPanel, "USP", NO_HIGHLIGHT,
				value -> this.getBaseModule().setUSP(value));

		// Assemble panel.
		basicRegistersPanel.addHorizontalSeparator();
		basicRegistersPanel.gotoNextLine(10);
		basicRegistersPanel.addComponent(topPanel);
		basicRegistersPanel.gotoNextLine(10);
		basicRegistersPanel.addComponent(bankRegistersPanel);
		basicRegistersPanel.gotoNextLine(10);
		basicRegistersPanel.addComponent(bottomPanel);
		basicRegistersPanel.gotoNextLine(10);

		return basicRegistersPanel;
	}

	public JPanel getNewFlagsPanel() {
		int nFlags = this.getBaseModule().getElementNBits();
		this.flagsRadioButtonArray = new JRadioButton[nFlags];

		// Flags panel.
		DynamicGroupLayoutPanel flagsPanel = new DynamicGroupLayoutPanel(true, false);
		flagsPanel.setBorderPadding(false);
		flagsPanel.setBorder(BorderFactory.createTitledBorder("Flags and pending interrupts"));

		// Stuff in the center of panel.
		JPanel flagsGridPanel = new JPanel(new GridLayout(2, (int) Math.ceil(nFlags / 2.0), 5, 0));
		flagsGridPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		for (int i = 0; i < nFlags; i++) {
			this.flagsRadioButtonArray[i] = this.addFlag(flagsGridPanel, FLAG_NAMES[i], i);
		}

		flagsPanel.addComponent(flagsGridPanel);

		// Pending interrupts panel.
		this.pendingInterruptsRadioButtonArray = new JRadioButton[N_INTERRUPTS];
		JPanel pendingInterruptsGridPanel = new JPanel(new GridLayout(1, N_INTERRUPTS, 5, 0));
		// Right-to-left orientation puts INT0 at the right, as with the flags.
		pendingInterruptsGridPanel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		for (int i = 0; i < N_INTERRUPTS; i++) {
			this.pendingInterruptsRadioButtonArray[i] = this.addPendingInterruptFlag(pendingInterruptsGridPanel,
					INTERRUPT_NAMES[i], i);
		}

		flagsPanel.gotoNextLine(0);
		flagsPanel.addComponent(pendingInterruptsGridPanel);

		return flagsPanel;
	}

	public JPanel getNewAuxiliaryRegistersPanel() {
		// Main panel.
		DynamicGroupLayoutPanel auxRegistersPanel = new DynamicGroupLayoutPanel(false, false);
		auxRegistersPanel.setBorderPadding(false);
		auxRegistersPanel.setBorder(BorderFactory.createTitledBorder("Auxiliary registers"));

		// Stuff in the center of panel.
		this.auxiliaryRegistersTextFieldArray = new JTextField[AUXILIARY_REGISTER_NAMES.length];
		// The 6 registers give 12 components. Over 3 rows that makes 4 columns: two label/field
		// pairs per row.
		JPanel auxiliaryRegistersPanel = new JPanel(
				new GridLayout((int) Math.ceil(AUXILIARY_REGISTER_NAMES.length / 2), 1, 5, 0));

		for (int i = 0; i < AUXILIARY_REGISTER_NAMES.length; i++) {
			this.auxiliaryRegistersTextFieldArray[i] = this.addAuxiliaryRegister(auxiliaryRegistersPanel, i);
		}

		// Assemble panel.
		auxRegistersPanel.addHorizontalSeparator();
		auxRegistersPanel.gotoNextLine(10);
		auxRegistersPanel.addComponent(auxiliaryRegistersPanel);
		auxRegistersPanel.gotoNextLine(10);

		return auxRegistersPanel;
	}

	public JTextField addBankRegister(JPanel panel, int registerNumber) {
		// R0 to R11 get the strong highlight, SP and RE (12 and 13) the weak one, and BTE and TEMP
		// none.
		return this.addRegister(panel, BANK_REGISTER_NAMES[registerNumber],
				registerNumber < 12 ? STRONG_HIGHLIGHT : (registerNumber < 14 ? WEAK_HIGHLIGHT : NO_HIGHLIGHT),
				value -> this.getBaseModule().setRegisterUnchecked(registerNumber, value));
	}

	public JTextField addAuxiliaryRegister(JPanel panel, int auxiliaryRegisterNumber) {
		return this.addRegister(panel, AUXILIARY_REGISTER_NAMES[auxiliaryRegisterNumber], NO_HIGHLIGHT,
				value -> this.getBaseModule().setAuxiliaryRegisterUnchecked(auxiliaryRegisterNumber, value));
	}

	public JTextField addRegister(JPanel panel, String labelText, Color highlightColor, IntConsumer action) {
		JLabel label = new JLabel(labelText);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(label);

		// The field is 4 hex digits wide and starts at "0000".
		final JTextField registerTextField = this.createCheckedHexadecimalField(4, 0);
		registerTextField.setFont(
				registerTextField.getFont().deriveFont(registerTextField.getFont().getStyle() | Font.BOLD));
		if (highlightColor != NO_HIGHLIGHT)
			registerTextField.setBackground(highlightColor);
		registerTextField.setText("0000");
		// On Enter the text is parsed in base 16, so "ff" gives 255. After the write the whole GUI
		// is refreshed from the module, so the field then shows the value the module holds.
		registerTextField.addActionListener(event -> {
			action.accept(Integer.parseInt(registerTextField.getText(), 16));
			this.updateGui();
		});
		panel.add(registerTextField);

		return registerTextField;
	}

	public JRadioButton addFlag(JPanel panel, String flagName, int flagBitNumber) {
		final JRadioButton flag = new JRadioButton(flagName);
		flag.setHorizontalAlignment(SwingConstants.CENTER);
		flag.setHorizontalTextPosition(SwingConstants.CENTER);
		flag.setVerticalTextPosition(SwingConstants.TOP);
		flag.setIconTextGap(0);
		// The flag is set or cleared in the module by its bit number, and the refresh makes every
		// button follow the module again.
		flag.addActionListener(event -> {
			if (flag.isSelected()) {
				this.getBaseModule().setGuiFlag(flagBitNumber);
			} else {
				this.getBaseModule().clearGuiFlag(flagBitNumber);
			}
			this.updateGui();
		});
		panel.add(flag);

		return flag;
	}

	/**
	 * Creates a non-focusable radio button showing whether a hardware interrupt is pending.
	 *
	 * @param panel                   Panel the radio button is added to.
	 * @param pendingInterruptName    Name of the interrupt flag.
	 * @param pendingInterruptNumber  Number of the interrupt.
	 */
	public JRadioButton addPendingInterruptFlag(JPanel panel, String pendingInterruptName,
			int pendingInterruptNumber) {
		final JRadioButton flag = new JRadioButton(pendingInterruptName);
		flag.setHorizontalAlignment(SwingConstants.CENTER);
		flag.setHorizontalTextPosition(SwingConstants.CENTER);
		flag.setVerticalTextPosition(SwingConstants.TOP);
		flag.setIconTextGap(0);
		// The button is not focusable, so clicking it never takes focus from a register field.
		flag.setFocusPainted(false);
		flag.setFocusable(false);
		flag.setRequestFocusEnabled(false);
		flag.setVerifyInputWhenFocusTarget(false);
		// Keep the pressed icon equal to the current state's icon.
		flag.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				if (flag.isEnabled()) {
					if (flag.isSelected()) {
						flag.setPressedIcon(flag.getSelectedIcon());
					} else {
						flag.setPressedIcon(flag.getIcon());
					}
				}
			}
		});
		panel.add(flag);

		return flag;
	}

	public void setPendingInterruptFlag(boolean isInterruptPending, int interruptNumber) {
		// The change is applied later on the event dispatch thread. The arguments are captured at
		// the time of the call.
		SwingUtilities.invokeLater(() -> {
			this.pendingInterruptsRadioButtonArray[interruptNumber].setSelected(isInterruptPending);
		});
	}
}
