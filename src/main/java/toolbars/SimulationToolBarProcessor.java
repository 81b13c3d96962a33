package toolbars;

import core.ModuleProcessor;
import core.SimulationStatusInformation;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import simguis.SimGuiModuleProcessor;

/**
 * Class to define and represent the toolbar for a processor.
 */
public class SimulationToolBarProcessor extends SimulationToolBarModule {

    /* Names and tooltips of buttons. */
    protected static final String AUTO_STEP_BUTTON_NAME = "Auto";
    protected static final String STEP_OVER_BUTTON_NAME = "Over";
    protected static final String START_PROGRAM_BUTTON_TOOL_TIP = "Start or resume program";
    protected static final String STEP_INTO_BUTTON_TOOL_TIP = "Execute one instruction (enters routines)";
    protected static final String STEP_OVER_BUTTON_TOOL_TIP = "Execute one instruction (steps over routines)";
    protected static final String AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP = "Execute instructions in auto-step (enters routines)";
    protected static final String PAUSE_AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP = "Pause executing instructions in auto-step";
    protected static final String PAUSE_PROGRAM_BUTTON_TOOL_TIP = "Pause program";
    protected static final String STOP_PROGRAM_BUTTON_TOOL_TIP = "Stop program";
    protected static final String RESET_PROCESSOR_BUTTON_TOOL_TIP = "Reset processor";
    protected static final String STEP_CLOCK_BUTTON_TOOL_TIP = "Execute one processor clock cycle";

    /* Tooltips of components. */
    public static final String AUTO_STEP_TOOL_TIP = "Define the speed of the auto step";
    public static final String DELETE_BREAKPOINTS_TOOL_TIP = "Delete all breakpoints";
    public static final String BREAKPOINTS_ENABLED_TOOL_TIP = "Enable or disable the breakpoints defined";
    public static final String LOAD_ASM_TOOL_TIP = "Load assembly program";
    public static final String RELOAD_TOOL_TIP = "Reload program";
    public static final String LOAD_BIN_TOOL_TIP = "Load binary code";
    public static final String CHECK_ASM_TOOL_TIP = "Check assembly program for errors";

    /** Name of the different auto step options. */
    private static final String NO_AUTO_STEP_NAME = "None";
    private static final String VERY_SLOW_AUTO_STEP_NAME = "Very slow";
    private static final String SLOW_AUTO_STEP_NAME = "Slow";
    private static final String FAST_AUTO_STEP_NAME = "Fast";
    private static final String FASTER_AUTO_STEP_NAME = "Faster";
    private static final String VERY_FAST_AUTO_STEP_NAME = "Very fast";

    /** Buttons. */
    protected AbstractToolBar.ToolBarButton stepOverButton;
    protected AbstractToolBar.ToolBarButton loadAsmButton, reloadButton, loadBinButton, checkAsmButton;
    protected AbstractToolBar.ToggleButton clockButton;

    /** Auto step option. */
    protected JLabel autoStepLabel;
    protected JComboBox<AutoStepSpeeds> autoStepComboBox;

    /** Delete all breakpoints button. */
    protected AbstractToolBar.ToolBarButton deleteAllBreakpointsButton;
    /** Ignore breakpoints CheckBox. */
    protected JLabel ignoreBreakpointsLabel;
    protected JCheckBox ignoreBreakpointsCheckBox;
    /** Flag set when breakpoints must be ignored. */
    protected boolean ignoreBreakpoints;

    /**
     * Creation of a simulation tool bar, given its GUI.
     */
    public SimulationToolBarProcessor(SimGuiModuleProcessor gui) {

        super(gui);
    }

    /**
     * Initialization of all components of the tool bar.
     */
    public void initToolBarComponents(SimulationStatusInformation.SimulationStatus initialStatus, boolean autoStart, boolean master) {

        // Status and start button.
        initStatusAndStartToolBarComponents(initialStatus, START_PROGRAM_BUTTON_TOOL_TIP);
        // Pause and step button.
        initPauseStepToolBarComponents();
        // Stop and reset buttons.
        initStopAndResetToolBarComponents(STOP_PROGRAM_BUTTON_TOOL_TIP, RESET_PROCESSOR_BUTTON_TOOL_TIP);

        // Horizontal separation.
        addHorizontalGap(10);

        // Program buttons (load asm and bin, reload, and check asm).
        initProgramButtonsToolBarComponents();

        // Horizontal separation.
        addHorizontalGap(20);

        // Delete breakpoints.
        initDeleteAllBreakPointsToolBarComponents();

        // New line.
        gotoNextLine(5);

        // Auto start.
        initAutoStartToolBarComponents(autoStart);

        // Horizontal separation and simulation master.
        addHorizontalSeparator();
        initSimulationMasterToolBarComponents(master);

        // Horizontal separation.
        addHorizontalSeparator();

        // Automatic steps.
        initAutoStepToolBarComponents();

        // Horizontal separation.
        addHorizontalSeparator();

        // Ignore breakpoints.
        initIgnoreBreakPointsToolBarComponents();
    }

    /**
     * Initialization of the buttons for pause and step program execution.
     */
    @Override
    protected void initPauseStepToolBarComponents() {

        // The base pause/step controls are added first, so step over is placed after them.
        super.initPauseStepToolBarComponents();

        // Step over button.
        stepOverButton = new AbstractToolBar.ToolBarButton(STEP_OVER_BUTTON_NAME, "stepOver.png", "stepOverDisabled.png", STEP_OVER_BUTTON_TOOL_TIP, false);
        addHorizontalGap(0);
        addComponent(stepOverButton, 40);
        stepOverButton.addActionListener(ae -> getSimGuiWithToolBar().stepOverAction(ae));
    }

    /**
     * Initialization of the program buttons.
     */
    protected void initProgramButtonsToolBarComponents() {

        // Load assembly, reload assembly, load binary and check assembly program buttons.
        loadAsmButton = new AbstractToolBar.ToolBarButton("Load asm", "loadAsm.png", "loadAsmDisabled.png", LOAD_ASM_TOOL_TIP, false);
        reloadButton = new AbstractToolBar.ToolBarButton("Reload", "reload.png", "reloadDisabled.png", RELOAD_TOOL_TIP, false);
        loadBinButton = new AbstractToolBar.ToolBarButton("Load bin", "loadBin.png", "loadBinDisabled.png", LOAD_BIN_TOOL_TIP, false);
        checkAsmButton = new AbstractToolBar.ToolBarButton("Check asm", "checkAsm.png", "checkAsmDisabled.png", CHECK_ASM_TOOL_TIP, false);
        addComponent(loadAsmButton);
        addHorizontalGap(5);
        addComponent(reloadButton);
        addHorizontalGap(5);
        addComponent(loadBinButton);
        addHorizontalGap(5);
        addComponent(checkAsmButton);
        loadAsmButton.addActionListener(ae -> getSimGuiWithToolBar().loadAsmAction(ae));
        reloadButton.addActionListener(ae -> getSimGuiWithToolBar().reloadAction(ae));
        loadBinButton.addActionListener(ae -> getSimGuiWithToolBar().loadBinAction(ae));
        checkAsmButton.addActionListener(ae -> getSimGuiWithToolBar().checkAsmAction(ae));

        // Clock button.
        clockButton = new AbstractToolBar.ToggleButton("Clock", "clockOn.png", "clockOnDisabled.png", "clockOff.png", "Enable/Disable the internal clock", false);
    }

    /**
     * Initialization of the auto step components: auto step speed.
     */
    protected void initAutoStepToolBarComponents() {

        // Auto-step label.
        autoStepLabel = new JLabel("Auto step");
        autoStepLabel.setToolTipText(AUTO_STEP_TOOL_TIP);
        addComponent(autoStepLabel);

        // Horizontal separation.
        addHorizontalGap(5);

        // AutoStep combo box with all autoStep definitions.
        autoStepComboBox = new JComboBox<>(AutoStepSpeeds.values());
        ((JLabel) autoStepComboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        autoStepComboBox.setToolTipText(autoStepLabel.getToolTipText());
        // Six speeds fit in the popup, so the list never needs a scroll bar.
        autoStepComboBox.setMaximumRowCount(autoStepComboBox.getItemCount());
        autoStepComboBox.addActionListener(ae -> {

            ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();

            // A speed change only touches the timer while a step or an auto step is in progress.
            // Otherwise the choice is just stored and read by the next step action.
            if (module.isStepping() || getSimGuiWithToolBar().isAutoStepping()) {
                // Check if auto step enabled.
                int autoStepPeriodMillis = getSelectedAutoStepPeriodMillis();
                // Any positive period restarts the timer with the new speed; for example,
                // switching to "Fast" gives a 500 ms timer. "None" (0 ms) pauses the module and
                // stops the timer instead.
                if (autoStepPeriodMillis > 0) {
                    getSimGuiWithToolBar().startAutoStepTimer(autoStepPeriodMillis);
                } else {
                    module.setSimulationStatus(SimulationStatusInformation.SimulationStatus.PAUSED);
                    getSimGuiWithToolBar().stopAutoStepTimer();
                }
            }

            // Update pause/step button.
            setupPauseStepButton(module.getSimulationStatus());
        });
        addComponent(autoStepComboBox);
    };

    /**
     * @return the auto step period (in milliseconds) defined in the combo box.
     */
    public int getSelectedAutoStepPeriodMillis() {
        AutoStepSpeeds selectedAutoStepSpeed = (AutoStepSpeeds) autoStepComboBox.getSelectedItem();
        // A missing selection counts as 0, the same as "None".
        return (selectedAutoStepSpeed != null) ? selectedAutoStepSpeed.getPeriodMillis() : 0;
    }

    /**
     * @return true if some auto step is selected in the combo box; false otherwise.
     */
    public boolean isAutoStep() { if (getSelectedAutoStepPeriodMillis() > 0) return true;
        return false;
    }

    /**
     * Initialization of the delete all breakpoints button components.
     */
    protected void initDeleteAllBreakPointsToolBarComponents() {

        // Delete all breakpoints button.
        deleteAllBreakpointsButton = new AbstractToolBar.ToolBarButton("Delete breakpoints", "deleteBreakpoints.png", "deleteBreakpointsDisabled.png", DELETE_BREAKPOINTS_TOOL_TIP, true);
        // Starts disabled; checkEnableBreakpointComponents enables it once the module has
        // breakpoints.
        deleteAllBreakpointsButton.setEnabled(false);
        deleteAllBreakpointsButton.addActionListener(ae -> {
            // Delete all breakpoints, after user confirmation.
            int userChoice = JOptionPane.showConfirmDialog(getSimGuiWithToolBar(), "Are you sure to delete all breakpoints?", "Warning", JOptionPane.OK_CANCEL_OPTION);
            if (userChoice == JOptionPane.OK_OPTION) {
                getSimGuiWithToolBar().deleteAllBreakpoints();
                // Re-evaluated after deleting, so the button and the ignore checkbox turn off when
                // no breakpoints remain.
                checkEnableBreakpointComponents();
            }
        });
        addComponent(deleteAllBreakpointsButton);
    }

    /**
     * Initialization of the ignore breakpoints flag components.
     */
    protected void initIgnoreBreakPointsToolBarComponents() {

        // Ignore breakpoints label.
        ignoreBreakpointsLabel = new JLabel("Ignore breakpoints");
        ignoreBreakpointsLabel.setToolTipText(BREAKPOINTS_ENABLED_TOOL_TIP);
        ignoreBreakpointsLabel.setEnabled(false);
        addComponent(ignoreBreakpointsLabel);

        // Horizontal separation.
        addHorizontalGap(5);

        // Ignore breakpoints CheckBox.
        ignoreBreakpointsCheckBox = new JCheckBox();
        ignoreBreakpointsCheckBox.setSelected(false);
        ignoreBreakpointsCheckBox.setEnabled(false);
        ignoreBreakpointsCheckBox.setToolTipText(ignoreBreakpointsLabel.getToolTipText());
        // The flag follows the checkbox only on user clicks. Calls to setSelected fire no action
        // event, so the flag is reset separately below.
        ignoreBreakpointsCheckBox.addActionListener(ae -> ignoreBreakpoints = ignoreBreakpointsCheckBox.isSelected());
        addComponent(ignoreBreakpointsCheckBox);
        // Kept in step with setSelected(false) above, because that call does not update the flag.
        ignoreBreakpoints = false;
    }

    /**
     * Check the breakpoint components depending on the existence of breakpoints.
     */
    public void checkEnableBreakpointComponents() {

        ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();

        // The delete button, label and checkbox are enabled together, and only while the module
        // has breakpoints. Disabling them leaves the ignore flag unchanged.
        boolean enabled = module.areThereAnyBreakpoints();
        deleteAllBreakpointsButton.setEnabled(enabled);
        ignoreBreakpointsLabel.setEnabled(enabled);
        ignoreBreakpointsCheckBox.setEnabled(enabled);
    }

    /**
     * @return true if breakpoints must be ignored.
     */
    public boolean shouldIgnoreBreakpoints() {
        return ignoreBreakpoints;
    }

    @Override
    public SimGuiModuleProcessor getSimGuiWithToolBar() {
        // Narrows the GUI passed to the constructor so processor-specific actions can be called.
        return (SimGuiModuleProcessor) super.getSimGuiWithToolBar();
    }

    public AbstractToolBar.ToolBarButton getCheckAsmButton() {
        return checkAsmButton;
    }

    public AbstractToolBar.ToolBarButton getLoadBinButton() {
        return loadBinButton;
    }

    public AbstractToolBar.ToolBarButton getLoadAsmButton() {
        return loadAsmButton;
    }

    public AbstractToolBar.ToolBarButton getReloadButton() {
        return reloadButton;
    }

    public AbstractToolBar.ToggleButton getClockButton() {
        return clockButton;
    }

    /**
     * @return true if the clock steps are selected to execute the instructions clock-by-clock.
     */
    public boolean isStepClockByClock() { return clockButton.isSelected(); }

    /**
     * (De)activation of all buttons that deal with assembly and binary code.
     */
    protected void setCodeButtonsEnable(boolean enabled) {
        loadAsmButton.setEnabled(enabled);
        reloadButton.setEnabled(enabled);
        loadBinButton.setEnabled(enabled);
        checkAsmButton.setEnabled(enabled);
    }

    /**
     * Update status of tool bar components depending on simulation status.
     */
    @Override
    public void updateToolBarStatus(SimulationStatusInformation.SimulationStatus status) {

        // Status and start buttons.
        super.updateToolBarStatus(status);

        // Pause and step buttons.
        setupPauseStepButton(status);

        ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
        // The speed can only be changed while the module is paused or ready, and never in
        // clock-by-clock mode.
        boolean autoStepEnabled = (module.isPaused() || module.isReady()) && !isStepClockByClock();
        autoStepLabel.setEnabled(autoStepEnabled);
        autoStepComboBox.setEnabled(autoStepEnabled);

        // Program buttons and clock button.
        switch (status) {
            case NOT_READY:
                // With no program loaded, the load buttons stay usable unless the base toolbar
                // asks for everything to be disabled.
                setCodeButtonsEnable( !shouldDisableAllButtons() );
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case READY:
                setCodeButtonsEnable(true);
                // The clock toggle is usable only when the module's clock is internal. Entering
                // READY always clears clock-by-clock mode.
                clockButton.setEnabled(!getSimGuiWithToolBar().getBaseModule().isClockExternal());
                clockButton.setSelected(false);
                break;
            case STOPPED:
                setCodeButtonsEnable(true);
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case RUNNING:
                setCodeButtonsEnable(false);
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case STEPPING:
                setCodeButtonsEnable(false);
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case WAITING:
                setCodeButtonsEnable(false);
                clockButton.setEnabled(false);
                clockButton.setSelected(false);
                break;
            case PAUSED:
                setCodeButtonsEnable(false);
                // PAUSED keeps the current toggle selection, so clock-by-clock stepping can
                // continue across pauses.
                clockButton.setEnabled(!getSimGuiWithToolBar().getBaseModule().isClockExternal());
                break;
        }
    }

    /**
     * Deactivation of all buttons and components.
     */
    @Override
    public void disableAllComponents() {

        super.disableAllComponents();

        // Step over and the program buttons are disabled here because the base class only knows
        // its own controls.
        stepOverButton.setEnabled(false);
        setCodeButtonsEnable(false);
        autoStepLabel.setEnabled(false); autoStepComboBox.setEnabled(false);
        deleteAllBreakpointsButton.setEnabled(false);
        ignoreBreakpointsLabel.setEnabled(false); ignoreBreakpointsCheckBox.setEnabled(false);
    }


    /**
     * Update pause/step button depending on step mode.
     */
    @Override
    public void setupPauseStepButton(SimulationStatusInformation.SimulationStatus status) {

        // Pause or step buttons.
        switch (status) {
            case NOT_READY:
                setPauseStepButtonToStepMode(STEP_INTO_BUTTON_TOOL_TIP, false);
                stepOverButton.setEnabled(false);
                break;
            case READY:
                setPauseStepButtonToStepMode(STEP_INTO_BUTTON_TOOL_TIP, true);
                // Step over is not offered while an auto-step speed is selected, because the main
                // button then starts the auto step.
                stepOverButton.setEnabled(!isAutoStep());
                break;
            case STOPPED:
                setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, false);
                stepOverButton.setEnabled(false);
                break;
            case RUNNING:
                setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, true);
                stepOverButton.setEnabled(false);
                break;
            case STEPPING:
                // While auto stepping, the button pauses the sequence. A manual step shows a
                // disabled step button until the step ends.
                if (isAutoStep()) {
                    setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, true);
                } else {
                    setPauseStepButtonToStepMode(STEP_INTO_BUTTON_TOOL_TIP, false);
                }
                stepOverButton.setEnabled(false);
                break;
            case WAITING:
                setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, true);
                stepOverButton.setEnabled(false);
                break;
            case PAUSED:
                // Between the steps of an auto step the button pauses it.
                if (getSimGuiWithToolBar().isAutoStepping())
                    setPauseStepButtonToPauseMode(PAUSE_PROGRAM_BUTTON_TOOL_TIP, true);
                else
                    setPauseStepButtonToStepMode(STEP_INTO_BUTTON_TOOL_TIP, true);
                stepOverButton.setEnabled(!isAutoStep());
                break;
        }
    }

    /**
     * Setup pause/step button into step mode.
     */
    @Override
    public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabledButton) {

        // Step clock by clock.
        if (isStepClockByClock()) {
            // Clock-by-clock mode takes precedence over auto step and over the plain step look.
            pauseStepButton.setup("Step", "stepClock.png", "stepDisabled.png", STEP_CLOCK_BUTTON_TOOL_TIP, true);

            // Auto step.
        } else  {
            ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();
            // Auto step for paused, ready or stepping.
            if (isAutoStep() && (module.isPaused() || module.isStepping() || module.isReady())) {
                pauseStepButton.setup(AUTO_STEP_BUTTON_NAME, "autoStep.png", "autoStepDisabled.png", AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP, enabledButton);

                // Neither step clock by clock nor auto step.
            } else {
                super.setPauseStepButtonToStepMode(basicToolTip, enabledButton);
            }
        }
    }

    /**
     * Setup pause/step button into pause mode.
     */
    @Override
    public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabledButton) {

        ModuleProcessor module = getSimGuiWithToolBar().getBaseModule();

        // Auto step for paused, ready or stepping.
        if (isAutoStep() && (module.isPaused() || module.isStepping() || module.isReady())) {
            pauseStepButton.setup("Pause", "pauseAutoStep.png", "pauseAutoStepDisabled.png", PAUSE_AUTO_STEP_PROGRAM_BUTTON_TOOL_TIP, enabledButton);

            // No auto step.
        } else {
            super.setPauseStepButtonToPauseMode(basicToolTip, enabledButton);
        }
    }


    /**************** Auto steps ******************/

    /**
     * Enum of automatic steps speeds. It defines all possible speeds.
     */
    public enum AutoStepSpeeds {

        /**
         * Periods are in milliseconds between automatic steps. For example, 2000 ms is one step
         * every 2 s, and 150 ms is about 6.7 steps per second. NO_AUTO_STEP must stay at 0,
         * because every "is auto step" check tests for a period above 0. The declaration order is
         * the combo box order, and the first entry is the initial selection.
         */
        NO_AUTO_STEP(NO_AUTO_STEP_NAME, 0),
        VERY_SLOW_AUTO_STEP(VERY_SLOW_AUTO_STEP_NAME, 2000),
        SLOW_AUTO_STEP(SLOW_AUTO_STEP_NAME, 1000),
        FAST_AUTO_STEP(FAST_AUTO_STEP_NAME, 500),
        FASTER_AUTO_STEP(FASTER_AUTO_STEP_NAME, 300),
        VERY_FAST_AUTO_STEP(VERY_FAST_AUTO_STEP_NAME, 150);

        /** Auto step name. */
        private String autoStepName;
        /** Auto step period in milliseconds. */
        private int periodMillis;

        /**
         * The name is what the combo box shows, through toString.
         */
        AutoStepSpeeds(String name, int period) {
            autoStepName = name;
            periodMillis = period;
        }

        public String getAutoStepName() {
            return autoStepName;
        }

        public int getPeriodMillis() {
            return periodMillis;
        }

        @Override
        public String toString() {
            return autoStepName;
        }
    }
}
