package toolbars;

import core.SimulationStatusInformation.SimulationStatus;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import simguis.SimGuiModuleToolBar;

/**
 * Simulation toolbar of a module, with a pause/step button, a resume mode for
 * the start button and a simulation master check box.
 **/
public class SimulationToolBarModule extends SimulationToolBar {

    /**
     * The String message that identifies the tool tip of the simulation 
     * master checkbox.
     */
    public static final String MASTER_TOOL_TIP =
            "Master: starts/pauses/stops the other modules with status "
            + "(editable only when in a standby status: Ready, Stopped, or "
            + "Not Ready)";
    public static final String STEP_BUTTON_NAME = "Step";
    public static final String PAUSE_BUTTON_NAME = "Pause";
    protected static final String STEP_BUTTON_TOOL_TIP =
            "Execute one step";
    protected static final String PAUSE_BUTTON_TOOL_TIP =
            "Pause execution";
    protected static final String RESUME_BUTTON_NAME = "Resume";
    protected static final String RESUME_BUTTON_TOOL_TIP =
            "Resume this module";
    /**
     * The default border of the toolbar.
     */
    protected static final TitledBorder SIMULATION_TOOLBAR_BORDER =
            BorderFactory.createTitledBorder("Simulation toolbar");
    /**
     * The border to be used when the simulator is suspended.
     */
    protected static final TitledBorder SUSPENDED_BORDER =
            BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.RED, 5), "SUSPENDED");
    /*
     * Components
     */
    /**
     * The pause/step button.
     */
    protected ToolBarButton pauseStepButton;
    /**
     * The label associated to the simulationMasterCheckBox.
     */
    protected JLabel masterLabel;
    /**
     * The checkbox of the simulation master flag.
     */
    protected JCheckBox simulationMasterCheckBox;
    /**
     * The value of the simulation master flag.
     */
    protected boolean isMaster;

    /**
     * Create an empty simulation toolbar.
     *
     * @param gui The interface to set up.
     */
    public SimulationToolBarModule(SimGuiModuleToolBar gui) {
        super(gui);
    }

    /**
     * Initialize the toolbar components.
     *
     * @param initialStatus The current status of the simulation.
     * @param startButtonToolTip The tool tip to be set to the start button.
     * @param stopButtonToolTip The tool tip to be set to the stop button.
     * @param resetButtonToolTip The tool tip to be set to the reset button.
     * @param autoStart The auto start value.
     * @param master The simulation master value.
     */
    public void initToolBarComponents(
            SimulationStatus initialStatus,
            String startButtonToolTip,
            String stopButtonToolTip,
            String resetButtonToolTip,
            boolean autoStart,
            boolean master) {
        // SUSPENDED_BORDER is static and shared by every instance, so this sets the title color
        // for all module toolbars, and it runs again on each init.
        SUSPENDED_BORDER.setTitleColor(Color.RED);
        initStatusAndStartToolBarComponents(initialStatus, startButtonToolTip);
        initPauseStepToolBarComponents();
        initStopAndResetToolBarComponents(stopButtonToolTip, resetButtonToolTip);
        gotoNextLine(5);
        initAutoStartToolBarComponents(autoStart);
        addHorizontalSeparator();
        initSimulationMasterToolBarComponents(master);
    }

    /**
     * Setup the pause/step button.
     */
    protected void initPauseStepToolBarComponents() {
        // The button starts in step mode and disabled; setupPauseStepButton sets its real mode and
        // state once a status is known.
        pauseStepButton = new ToolBarButton(STEP_BUTTON_NAME, "step.png", "stepDisabled.png", STEP_BUTTON_TOOL_TIP, false);
        this.addHorizontalGap(5);
        addComponent(pauseStepButton, 40);
        // add actionListener
        pauseStepButton.addActionListener((ActionEvent e) -> {
            // This one listener serves the button in both its Step and Pause modes.
            getSimGuiWithToolBar().pauseStepAction(e);
        });
    }

    /**
     * Setup the simulation master checkbox.
     * 
     * @param master Set the simulation master property of the managed module.
     */
    protected void initSimulationMasterToolBarComponents(boolean master) {
        // create labels
        masterLabel = new JLabel("Simulation master");
        // Note: The following tool tip will be disabled as well when
        // the simulation is not in a standby status.
        masterLabel.setToolTipText(
                MASTER_TOOL_TIP);
        addComponent(masterLabel);
        addHorizontalGap(5);
        // create checkbox
        simulationMasterCheckBox = new JCheckBox();
        simulationMasterCheckBox.setSelected(master);
        // The checkbox reuses the label's tool tip, so both show the same text.
        simulationMasterCheckBox.setToolTipText(masterLabel.getToolTipText());
        simulationMasterCheckBox.addActionListener((ActionEvent e) -> {
            // isMaster is set before checkChanges, so the GUI reads the new value.
            isMaster = simulationMasterCheckBox.isSelected();
            getSimGuiWithToolBar().checkChanges();
        });
        addComponent(simulationMasterCheckBox);
    }

    @Override
    public SimGuiModuleToolBar getSimGuiWithToolBar() {
        // The constructor accepts only a SimGuiModuleToolBar, so this cast matches the object
        // passed to super.
        return (SimGuiModuleToolBar) super.getSimGuiWithToolBar();
    }

    /**
     * Get the pause/step button.
     *
     * @return The pause/step button.
     */
    public ToolBarButton getPauseStepButton() {
        return pauseStepButton;
    }

    /**
     * Get the simulation master checkbox.
     *
     * @return The simulation master checkbox.
     */
    public JCheckBox getSimulationMasterCheckBox() {
        return simulationMasterCheckBox;
    }

    @Override
    public void updateToolBarStatus(SimulationStatus status) {
        super.updateToolBarStatus(status);
        // The master flag can be edited only in a standby status, as MASTER_TOOL_TIP states; both
        // the label and the checkbox follow the same rule.
        masterLabel.setEnabled(getSimGuiWithToolBar().isStandby());
        simulationMasterCheckBox.setEnabled(getSimGuiWithToolBar().isStandby());
        // check the step mode
        if (status != SimulationStatus.STEPPING) {
            getSimGuiWithToolBar().getBaseModule().setSingleStepMode(false);
        }
        setupPauseStepButton(status);
    }

    @Override
    public void disableAllComponents() {
        super.disableAllComponents();
        // disable pause/step button
        pauseStepButton.setEnabled(false);
        // disable master
        masterLabel.setEnabled(false);
        simulationMasterCheckBox.setEnabled(false);
    }

    /**
     * Enable/disable the toolbar in front of a remote/local suspension of the
     * simulation.
     *
     * @param suspend If true, the method moves to a suspended status;
     * otherwise, it moves to a resumed status.
     */
    public void setSuspended(boolean suspend) {
        // change border
        setBorder((suspend) ? SUSPENDED_BORDER : SIMULATION_TOOLBAR_BORDER);
        // enable/disable
        if (suspend) {
            // disable everything
            disableAllComponents();
        } else {
            // The component states were overwritten by disableAllComponents, so resuming rebuilds
            // them from the module's current status, not from what they were before the
            // suspension.
            updateToolBarStatus(getSimGuiWithToolBar().getBaseModule().getSimulationStatus());
        }
    }

    public void setupPauseStepButton(SimulationStatus status) {
        // There is no default case, so a status not listed here leaves the button as it was. Step
        // is enabled only in READY and PAUSED, and Pause only in RUNNING and WAITING.
        switch (status) {
            case NOT_READY:
                setPauseStepButtonToStepMode(STEP_BUTTON_TOOL_TIP, false);
                break;
            case READY:
                setPauseStepButtonToStepMode(STEP_BUTTON_TOOL_TIP, true);
                break;
            case STOPPED:
                setPauseStepButtonToStepMode(STEP_BUTTON_TOOL_TIP, false);
                break;
            case RUNNING:
                setPauseStepButtonToPauseMode(PAUSE_BUTTON_TOOL_TIP, true);
                break;
            case STEPPING:
                setPauseStepButtonToStepMode(STEP_BUTTON_TOOL_TIP, false);
                break;
            case WAITING:
                setPauseStepButtonToPauseMode(PAUSE_BUTTON_TOOL_TIP, true);
                break;
            case PAUSED:
                setPauseStepButtonToStepMode(STEP_BUTTON_TOOL_TIP, true);
                break;
        }
    }

    /**
     * Set up the pause/step button in step mode.
     *
     * @param basicToolTip The basic tool tip to set.
     * @param enabled Sets the status of the button.
     */
    public void setPauseStepButtonToStepMode(String basicToolTip, boolean enabled) {
        pauseStepButton.setup(STEP_BUTTON_NAME, "step.png", "stepDisabled.png", basicToolTip, enabled);
    }

    /**
     * Set up the pause/step button in pause mode.
     *
     * @param basicToolTip The basic tool tip to set.
     * @param enabled Sets the status of the button.
     */
    public void setPauseStepButtonToPauseMode(String basicToolTip, boolean enabled) {
        pauseStepButton.setup(PAUSE_BUTTON_NAME, "pause.png", "pauseDisabled.png", basicToolTip, enabled);
    }

    @Override
    public void setupStartButton(SimulationStatus status) {
        // PAUSED enables Resume, while STEPPING shows Resume disabled; every other status keeps
        // the base start button behavior.
        if (status == SimulationStatus.PAUSED) {
            setStartButtonToResumeMode(RESUME_BUTTON_TOOL_TIP, true);
        } else if (status == SimulationStatus.STEPPING) {
            setStartButtonToResumeMode(RESUME_BUTTON_TOOL_TIP, false);
        } else {
            super.setupStartButton(status);
        }
    }

    /**
     * Set up the start button in resume mode.
     *
     * @param toolTip The tool tip to set.
     * @param enabled Sets the status of the button.
     */
    public void setStartButtonToResumeMode(String toolTip, boolean enabled) {
        startButton.setup(RESUME_BUTTON_NAME, "resume.png", "resumeDisabled.png", toolTip, enabled);
    }

    /**
     * Get the simulation master value.
     * 
     * @return The simulation master value.
     */
    public boolean isSimulationMaster() {
        return isMaster;
    }

    /**
     * Set the simulation master value.
     * 
     * @param master The simulation master value.
     */
    public void setSimulationMaster(boolean master) {
        isMaster = master;
        // update
        if (simulationMasterCheckBox != null) {
            simulationMasterCheckBox.setSelected(master);
        }
    }

    /**
     * Set the simulation master value.
     * It also update the toolbar configuration.
     * 
     * @param master The simulation master value.
     */
    public void changeSimulationMaster(boolean master) {
        setSimulationMaster(master);
        // Unlike setSimulationMaster, this also refreshes the toolbar after the value changes.
        checkToolBarChanges();
    }

    /**
     * Initialize the toolbar with the correct values.
     * @param status The status of the managed module.
     * @param autoStart The auto start value.
     * @param master The simulation master value.
     */
    public void initToolbar(SimulationStatus status, boolean autoStart, boolean master) {
        // updateToolBarStatus dereferences masterLabel and the checkbox, so initToolBarComponents
        // must have run before this, or it throws a NullPointerException.
        updateToolBarStatus(status);
        setAutoStart(autoStart);
        setSimulationMaster(master);
    }
}
