package toolbars;

import core.AbstractGui;
import core.SimulationStatusInformation;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * This class defines a tool bar that will be visible in the Frame of all simulation modules.
 */
public abstract class SimulationToolBar extends AutoStartToolBar implements SimulationStatusInformation {

	/** Constants defining tool tips of the simulation tool bar. */
	public static final String STATUS_TOOL_TIP = "Simulation status";
	public static final String SIMULATION_TOOLBAR_NAME = "Simulation toolbar";

	/** Constants defining the button names of the enhanced start button. */
	public static final String SUSPENDED_NAME = "SUSPENDED";
	protected static final String START_BUTTON_NAME = "Start";
	protected static final String RESTART_BUTTON_NAME = "Restart";
	
	protected static final String START_BUTTON_TOOL_TIP = "Start this module";
	protected static final String RESTART_BUTTON_TOOL_TIP = "Restart this module";

	/** The graphical simulator containing tool bar. */
	protected GuiWithSimulationToolBar simGuiWithToolBar;

	/** The label to display status information. */
	protected JLabel statusLabel;

	/** Simulation tool bar buttons. */
	protected ToolBarButton startButton;
	protected ToolBarButton stopButton;
	protected ToolBarButton resetButton;


	/**
	 * Constructs a simulation tool bar as part of a graphical simulation tool.
	 * The '''initToolBarComponents(...)''' method must be called in the end of the extending classes constructor!!!
	 * 
	 * @param newSimGui
	 *            The simulation module often also called graphical simulation tool, that has / needs this tool bar.
	 */
	public SimulationToolBar(GuiWithSimulationToolBar newSimGui) {
		super(SIMULATION_TOOLBAR_NAME);
		simGuiWithToolBar = newSimGui;
	}


	/**
	 * Initialize all components of the simulation tool bar.
	 */
	public void initToolBarComponents(SimulationStatus initialStatus, String startButtonToolTip, String stopButtonToolTip,
			String resetButtonToolTip, boolean autoStart) {
		initStatusAndStartToolBarComponents(initialStatus, startButtonToolTip);
		initStopAndResetToolBarComponents(stopButtonToolTip, resetButtonToolTip);
		// Init auto start components.
		addHorizontalGap(20);
		initAutoStartToolBarComponents(autoStart);
	}
	
	
	/**
	 * Initializes the status label and the simulation start button in the {@link #SIMULATION_TOOLBAR_NAME simulation toolbar}. 
	 * A gap of 20 is inserted between status label and start button. No separators are inserted. The tool bar buttons are
	 * initially disabled. To enable them call the {@link #updateToolBarStatus(SimulationStatus)} method.<br>
	 * Most of the Graphical Simulators need all these toolbar components. In the event one needs a separate setup of
	 * one of them, this method can be used. Using '''initToolBarComponents(SimulationStatus, String, String, String, boolean)'''
	 * is recommended.
	 * 
	 * @param initialStatus the initial status, that was used to initialize the toolbar components.
	 * @param startButtonToolTip the tool tip of the start button.
	 */
	protected void initStatusAndStartToolBarComponents(SimulationStatus initialStatus, String startButtonToolTip) {
		statusLabel = new JLabel();
		statusLabel.setPreferredSize(new AbstractGui.RealDimension(70, 30));
		statusLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		statusLabel.setToolTipText(STATUS_TOOL_TIP);
		statusLabel.setHorizontalAlignment(JLabel.CENTER);
		statusLabel.setOpaque(true);
		startButton = new ToolBarButton(START_BUTTON_NAME, "start.png",
				"startDisabled.png", startButtonToolTip, false);
		startButton.addActionListener((event) -> getSimGuiWithToolBar().startAction());
		addComponent(statusLabel);
		addHorizontalGap(20);
		addComponent(startButton, 50);
		// Initialize status label
		statusLabel.setText(initialStatus.getText());
		statusLabel.setBackground(initialStatus.getColor());
	}
	
	
	/**
	 * Initializes the stop and reset button of the {@link #SIMULATION_TOOLBAR_NAME simulation toolbar}. It inserts a gap of 5 before
	 * the stop button and adds a gap of 20 between stop and reset button. No separators or further gaps are inserted. The tool bar buttons 
	 * are initially disabled. To enable them call the {@link #updateToolBarStatus(SimulationStatus)} method.<br>
	 * Most of the Graphical Simulators need all these toolbar components. In the event one needs a separate setup of
	 * one of them, this method can be used. Using '''initToolBarComponents(SimulationStatus, String, String, String, boolean)'''
	 * is recommended.
	 *  
	 * @param stopButtonToolTip the tool tip of the stop button.
	 * @param resetButtonToolTip the tool tip of the reset button.
	 */
	protected void initStopAndResetToolBarComponents(String stopButtonToolTip, String resetButtonToolTip) {
		stopButton = new ToolBarButton("Stop", "stop.png",
				"stopDisabled.png", stopButtonToolTip, false);
		resetButton = new ToolBarButton("Reset", "reset.png",
				"resetDisabled.png", resetButtonToolTip, false);
		addHorizontalGap(5);
		addComponent(stopButton);
		addHorizontalGap(20);
		addComponent(resetButton);

		stopButton.addActionListener((event) -> getSimGuiWithToolBar().stopAction(event));
		resetButton.addActionListener((event) -> getSimGuiWithToolBar().resetAction(event));
	}


	@Override
	public void checkToolBarChanges() {
		simGuiWithToolBar.checkChanges();
	}
	

	public GuiWithSimulationToolBar getSimGuiWithToolBar() {
		return simGuiWithToolBar;
	}


	public ToolBarButton getStartButton() {
		return startButton;
	}


	public ToolBarButton getStopButton() {
		return stopButton;
	}


	public ToolBarButton getResetButton() {
		return resetButton;
	}


	/**
	 * Updates the tool bar, which means setting status label and enabling / disabling tool bar buttons.
	 * 
	 * @param status
	 *            The new simulation status.
	 */
	public void updateToolBarStatus(SimulationStatus status) {
		statusLabel.setText(status.getText());
		statusLabel.setBackground(status.getColor());
		setupStartButton(status);
		// The auto start flag can only be changed in standby.
		autoStartLabel.setEnabled(simGuiWithToolBar.isStandby());		
		autoStartCheckBox.setEnabled(simGuiWithToolBar.isStandby());		
		switch (status) {
			case NOT_READY:
				stopButton.setEnabled(false);
				resetButton.setEnabled(!shouldDisableAllButtons());
				break;
			case READY:
				stopButton.setEnabled(false);
				resetButton.setEnabled(false);
				break;
			case STOPPED:
				stopButton.setEnabled(false);
				resetButton.setEnabled(true);
				break;
			case RUNNING:
				stopButton.setEnabled(true);
				resetButton.setEnabled(false);
				break;
			case STEPPING:
				stopButton.setEnabled(true);
				resetButton.setEnabled(false);
				break;
			case WAITING:
				stopButton.setEnabled(true);
				resetButton.setEnabled(false);
				break;
			case PAUSED:
				stopButton.setEnabled(true);
				resetButton.setEnabled(false);
		}
	}
	
	
	/**
	 * Sets up the start button depending on the simulation status.
	 * Override this method, if another start button behavior is desired by the simulation module.
	 * 
	 * @param status The new simulation status.
	 */
	public void setupStartButton(SimulationStatus status) {
		switch (status) {
			case NOT_READY:
				setStartButtonToStartMode(START_BUTTON_TOOL_TIP, false);
				break;
			case READY:
				setStartButtonToStartMode(START_BUTTON_TOOL_TIP, true);
				break;
			case STOPPED:
				setStartButtonToRestartMode(RESTART_BUTTON_TOOL_TIP, true);				
				break;
			case RUNNING:
				setStartButtonToStartMode(START_BUTTON_TOOL_TIP, false);
				break;
			case STEPPING:
				setStartButtonToStartMode(START_BUTTON_TOOL_TIP, false);
				break;
			case WAITING:
				setStartButtonToStartMode(START_BUTTON_TOOL_TIP, false);
				break;
			case PAUSED:
				setStartButtonToStartMode(START_BUTTON_TOOL_TIP, true);
		}
	}
	
	
	public void setStartButtonToStartMode(String toolTip, boolean enabled) {
		startButton.setup(START_BUTTON_NAME, "start.png", "startDisabled.png", toolTip, enabled);
	}
	
	
	public void setStartButtonToRestartMode(String toolTip, boolean enabled) {
		startButton.setup(RESTART_BUTTON_NAME, "restart.png", "restartDisabled.png", toolTip, enabled);
	}


	/**
	 * Returns <code>true</code>, when all buttons should be disabled, i.e. when the
	 * application controller has no running simulation.
	 */
	public boolean shouldDisableAllButtons() {
		return !simGuiWithToolBar.getApplicationController().isSimulationRunning();
	}


	/**
	 * Disables all tool bar components.
	 */
	public void disableAllComponents() {
		startButton.setEnabled(false);
		stopButton.setEnabled(false);
		resetButton.setEnabled(false);
		autoStartLabel.setEnabled(false);
		autoStartCheckBox.setEnabled(false);
		
	}


	/**
	 * Sets the tool bar status and the auto start flag.
	 * 
	 * @param status
	 *            The initial simulation status.
	 * @param autoStart
	 *            The initial auto start flag.
	 */
	public void initToolbar(SimulationStatus status, boolean autoStart) {
		updateToolBarStatus(status);
		setAutoStart(autoStart);
	}
}
