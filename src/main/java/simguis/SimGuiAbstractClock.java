/*
 * Builds the settings panel and simulation toolbar for a clock module: an editable period field,
 * plus read-only fields for completed cycles and elapsed time. updateGui and cancelGuiChanges copy
 * the module's period into the field, and updateElementData writes it back only after validation,
 * then hands over to the superclass. checkChanges, areThereChanges and areChangesValid each
 * combine a period check with the superclass result. The toolbar is an anonymous subclass that
 * swaps in clock-specific labels, icons and tool tips for its buttons.
 */
package simguis;

import core.DynamicGroupLayoutPanel;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import modules.ModuleAbstractClock;

import toolbars.SimulationToolBarModule;

public class SimGuiAbstractClock extends SimGuiModuleToolBar {

	// Tool Tips
	private final static String START_CLOCK_BUTTON_TOOL_TIP = "Start or resume clock";
	private final static String RESTART_CLOCK_BUTTON_TOOL_TIP = "Restart clock";
	private final static String RESUME_CLOCK_BUTTON_TOOL_TIP = "Resume clock";
	private final static String PAUSE_CLOCK_BUTTON_TOOL_TIP = "Pause clock";
	private final static String ONE_SHOT_CLOCK_BUTTON_TOOL_TIP = "One shot clock cycle";
	private final static String STOP_CLOCK_BUTTON_TOOL_TIP = "Stop clock";
	private final static String RESET_CLOCK_BUTTON_TOOL_TIP = "Reset clock";


	protected JTextField periodTextField;
	protected JLabel periodLabel, periodUnitsLabel;
	protected JLabel cyclesLabel;
	protected JTextField cyclesTextField;
	protected DynamicGroupLayoutPanel timeStatusGroup;
	protected JLabel elapsedTimeTextLabel;
	protected JTextField elapsedTimeTextField;


	public SimGuiAbstractClock(ModuleAbstractClock module) {
		super(module, false);
	}


	@Override
	public ModuleAbstractClock getBaseModule() {
		return (ModuleAbstractClock)super.getBaseModule();
	}


	@Override
	public SimulationToolBarModule getNewSimulationToolBar() {
		// The overrides below ignore the basicToolTip and toolTip arguments, so the buttons always
		// show the clock tool tips whatever the caller passes.
		SimulationToolBarModule simToolBar = new SimulationToolBarModule(this) {

			@Override
			public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabled) {
				// In step mode the pause/step button gets the step icons and fires a single clock
				// cycle, as its tool tip says.
				pauseStepButton.setup("Step", "stepClock.png", "stepClockDisabled.png", ONE_SHOT_CLOCK_BUTTON_TOOL_TIP, enabled);
			}

			@Override
			public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabled) {
				pauseStepButton.setup("Pause", "pause.png", "pauseDisabled.png", PAUSE_CLOCK_BUTTON_TOOL_TIP, enabled);
			}

			@Override
			public void setStartButtonToStartMode(String toolTip, boolean enabled) {
				super.setStartButtonToStartMode(START_CLOCK_BUTTON_TOOL_TIP, enabled);  // the given tool tip parameter is ignored
			}

			@Override
			public void setStartButtonToRestartMode(String toolTip, boolean enabled) {
				super.setStartButtonToRestartMode(RESTART_CLOCK_BUTTON_TOOL_TIP, enabled);  // the given tool tip parameter is ignored
			}

			@Override
			public void setStartButtonToResumeMode(String toolTip, boolean enabled) {
				super.setStartButtonToResumeMode(RESUME_CLOCK_BUTTON_TOOL_TIP, enabled);  // the given tool tip parameter is ignored
			}

		};
		// The toolbar starts from the module's current simulation status and its auto-start and
		// master flags, together with the start, stop and reset tool tips.
		simToolBar.initToolBarComponents(getBaseModule().getSimulationStatus(), START_CLOCK_BUTTON_TOOL_TIP, STOP_CLOCK_BUTTON_TOOL_TIP, RESET_CLOCK_BUTTON_TOOL_TIP,
				getBaseModule().isAutoStart(), getBaseModule().isSimulationMaster());
		return simToolBar;
	}


	@Override
	protected boolean hasApplyCancelPanel() {
		// Returning true asks for apply/cancel controls, because edits to the period stay in the
		// field until updateElementData commits them.
		return true;
	}



	@Override
	protected void initComponents() {
		super.initComponents();

		// period
		periodLabel = new JLabel("Clock period (>= " + getBaseModule().getMinimumPeriod() + ")");
		periodTextField = createCheckedDecimalField(6, 4);
		periodUnitsLabel = new JLabel("(" + getBaseModule().getPeriodUnits() + ")");
		getMainPanel().addComponent(periodLabel);
		getMainPanel().addComponent(periodTextField, 80);
		getMainPanel().addComponent(periodUnitsLabel);
		getMainPanel().gotoNextLine();

		// cycles
		cyclesLabel = new JLabel("Cycles:");
		cyclesLabel.setToolTipText("Number of completed clock cycles until now");
		cyclesTextField = new JTextField();
		// The field is read-only and is filled by updateCycles from the module's cycle counter.
		cyclesTextField.setEditable(false);
		cyclesTextField.setHorizontalAlignment(JTextField.RIGHT);
		cyclesTextField.setToolTipText(cyclesLabel.getToolTipText());
		getMainPanel().addComponent(cyclesLabel);
		getMainPanel().addComponent(cyclesTextField, 80);
		getMainPanel().addHorizontalSeparator();

		// time status
		timeStatusGroup = new DynamicGroupLayoutPanel(false, true);
		timeStatusGroup.setBorderPadding(false);
		// elapsed time
		elapsedTimeTextLabel = new JLabel("Elapsed:");
		elapsedTimeTextLabel.setToolTipText("Elapsed time in this clock cycle until now");
		elapsedTimeTextField = new JTextField();
		elapsedTimeTextField.setEditable(false);
		elapsedTimeTextField.setHorizontalAlignment(JTextField.RIGHT);
		elapsedTimeTextField.setToolTipText(elapsedTimeTextLabel.getToolTipText());
		timeStatusGroup.addComponent(elapsedTimeTextLabel);
		timeStatusGroup.addComponent(elapsedTimeTextField, 80);
		getMainPanel().addComponent(timeStatusGroup);

	}


	@Override
	public void updateGui() {
		periodTextField.setText(String.valueOf(getBaseModule().getClockPeriod()));
		updateCycles();
		showElapsedTime(getBaseModule().getElapsedTime());
		super.updateGui();
	}


	@Override
	public void cancelGuiChanges() {
		// Restores the field from the module's period, which discards any text typed since the
		// last apply.
		periodTextField.setText(String.valueOf(getBaseModule().getClockPeriod()));
		super.cancelGuiChanges();
	}


	@Override
	public boolean updateElementData() {
		// check period
		ModuleAbstractClock module = getBaseModule();
		// Nothing reaches the module unless the field passes the check against the minimum period.
		// On failure the method returns false and skips super.updateElementData.
		if (isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())) {
			// if all values are valid, update the module
			module.setClockPeriod(getIntTextField(periodTextField));
			// call super
			return super.updateElementData();
		}
		return false;
	}


	public void updateCycles() {
		cyclesTextField.setText(String.valueOf(getBaseModule().getCycles()));
	}


	public void showElapsedTime(long elapsedTime) {
		// invokeLater runs the update on the Swing event thread, so the caller returns before the
		// field changes. Each call also makes the group visible again.
		SwingUtilities.invokeLater(() -> {
			timeStatusGroup.setVisible(true);
			elapsedTimeTextField.setText(String.valueOf(elapsedTime));
		});
	}


	public void hideElapsedTime() {
		// This runs at once, while showElapsedTime is deferred, so a show queued before this call
		// still runs afterwards and makes the group visible again.
		timeStatusGroup.setVisible(false);
	}


	@Override
	public void resetGui() {
		super.resetGui();
		// update time status
		showElapsedTime(0L);
	}


	protected boolean hasPeriodChanged() {
		if (getBaseModule().getClockPeriod() != getIntTextField(periodTextField)) {
			return true;
		}
		return false;
	}


	@Override
	public void checkChanges() {
		ModuleAbstractClock module = getBaseModule();
		// The period field is colored from two flags: whether it differs from the module's period
		// and whether it passes the minimum-period check.
		checkComponentColors(periodTextField, hasPeriodChanged(), isValidIntTextField(periodTextField, module.getMinimumPeriod()));
		super.checkChanges();
	}


	@Override
	public boolean areThereChanges() {
		// Reports a change when either the period or anything the superclass tracks differs from
		// the module.
		if (!hasPeriodChanged() && !super.areThereChanges()) {
			return false;
		}
		return true;
	}


	@Override
	protected boolean areChangesValid() {
		// An empty field is rejected before any parsing takes place.
		if (periodTextField.getText().equals("")) {
			return false;
		}
		if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())) {
			return false;
		}
		// This also fails when the superclass rejects its own fields, or when the parsed period is
		// below the minimum; for example, a minimum of 10 and a field of 5 returns false.
		if (!super.areChangesValid() || getIntTextField(periodTextField) < getBaseModule().getMinimumPeriod()) {
			return false;
		}
		return true;
	}


}
