/*
 * Adds two read-only fields to the simulation toolbar: one for simulation time and one for elapsed
 * real time, each refreshed by its own java.util.Timer. Status changes drive the simulation-time
 * timer: RUNNING starts it, READY resets both displays to zero, and any other status stops it. The
 * real-time timer is started and stopped only through its public methods and counts seconds in the
 * shared realTime field. initTimeToolBarComponents must run before any update, because the updates
 * write into the text fields it creates.
 */
package toolbars;

import application.ApplicationGui;

import core.ApplicationController;
import core.DynamicGroupLayoutPanel;

import java.time.LocalTime;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SimulationToolBarApplication extends SimulationToolBar {
	private static final String START_SIMULATION_BUTTON_TOOL_TIP = "Start or resume simulation";
	private static final String STOP_SIMULATION_BUTTON_TOOL_TIP = "Stop simulation";
	private static final String RESET_SIMULATOR_BUTTON_TOOL_TIP = "Reset simulator";
	
	/**
	 * This is 86399, the last second of a day and the largest value LocalTime.ofSecondOfDay
	 * accepts, so larger counts get a text instead.
	 */
	private static final int MAX_SECONDS = 24 * 3600 - 1;
	
	private static final int UPDATE_SIMULATION_TIME_PERIOD = 100;	// 10 times a second
	private static final int UPDATE_REAL_TIME_PERIOD = 1000;		// Once a second
	
	/**
	 * Field initializers run after the superclass constructor returns, so simGuiWithToolBar must
	 * already be set by then.
	 */
	ApplicationController applicationController = simGuiWithToolBar.getApplicationController();
	
	protected JTextField simulationTimeTextField;
	protected JTextField realTimeTextField;
	
	protected Timer simulationTimeTimer;
	protected Timer realTimeTimer;
	
	/** The simulation real time in seconds, since the real time timer was started.<br>
	 * Remark: A simulation duration of more than a day can't be shown. */
	protected int realTime;
	
	
	
	
	public SimulationToolBarApplication(ApplicationGui appGui) {
		super(appGui);
	}
	
	
	
	/**
	 * Components are appended in this order, so the time panel is added after the auto start
	 * controls.
	 */
	public void initToolBarComponents(SimulationStatus initialStatus, boolean autoStart) {
		initStatusAndStartToolBarComponents(initialStatus, START_SIMULATION_BUTTON_TOOL_TIP);
		initStopAndResetToolBarComponents(STOP_SIMULATION_BUTTON_TOOL_TIP, RESET_SIMULATOR_BUTTON_TOOL_TIP);
		// Init auto start components.
		addHorizontalGap(20);
		initAutoStartToolBarComponents(autoStart);
		// Init simulation times.
		addHorizontalGap(20);
		initTimeToolBarComponents();
	}
	
	
	protected void initTimeToolBarComponents() {
		DynamicGroupLayoutPanel timePanel = new DynamicGroupLayoutPanel(false, false);
		timePanel.setBorderPadding(false);
		// Simulation time
		simulationTimeTextField = new JTextField();
		simulationTimeTextField.setEditable(false);
		simulationTimeTextField.setHorizontalAlignment(JTextField.RIGHT);
		timePanel.addLabel("Simulation time:");
		timePanel.addHorizontalGap(5);
		timePanel.addComponent(simulationTimeTextField, 160);
		// Real time
		realTimeTextField = new JTextField();
		realTimeTextField.setEditable(false);
		realTimeTextField.setHorizontalAlignment(JTextField.RIGHT);
		timePanel.gotoNextLine(5);
		timePanel.addLabel("Real time (duration of simulation):");
		timePanel.addHorizontalGap(5);
		timePanel.addComponent(realTimeTextField, 60);
		// Add everything to the toolbar.
		addHorizontalSeparator();
		addComponent(timePanel);
		// A new panel starts with no timers; the start methods create them on demand.
		simulationTimeTimer = null;
		realTimeTimer = null;
		// Set initial values for real time.
		realTime = 0;
	}
	
	
	public JTextField getSimulationTimeTextField() {
		return simulationTimeTextField;
	}
	
	
	public void updateToolBarSimulationTime(long newTime) {
		SwingUtilities.invokeLater(() -> simulationTimeTextField.setText(String.valueOf(newTime)));
	}
	
	
	public void updateToolBarRealTime(long newTime) {
		// For example, 3725 seconds is shown as "01:02:05", and 86400 is shown as "> 1 day".
		if (newTime > MAX_SECONDS) {
			realTimeTextField.setText("> 1 day");
		}
		else {
			realTimeTextField.setText(LocalTime.ofSecondOfDay(newTime).toString());
		}
	}
	
	
	@Override
	public void initToolbar(SimulationStatus status, boolean autoStart) {
		super.initToolbar(status, autoStart);
		// Initialization shows the controller's current simulation time, while the real-time
		// display starts at zero.
		updateToolBarSimulationTime(applicationController.getSimulationTime());
		updateToolBarRealTime(0);
	}
	
	
	@Override
	public void updateToolBarStatus(SimulationStatus status) {
		super.updateToolBarStatus(status);
		// Update simulation time and real time.
		if (status == SimulationStatus.READY) {
			updateToolBarSimulationTime(0);
			updateToolBarRealTime(0);
		}
		else if (status == SimulationStatus.RUNNING) {
			startSimulationTimeTimer();
		}
		else {
			stopSimulationTimeTimer();
		}
	}
	
	
	@Override
	public boolean shouldDisableAllButtons() {
		return false;
	}
	
	
	public void startSimulationTimeTimer() {
		// Cancelling the previous timer before replacing it keeps a repeated RUNNING status from
		// leaving two tasks polling at once.
		if (simulationTimeTimer != null) {
			simulationTimeTimer.cancel();
		}
		// The simulation-time timer thread is non-daemon, so it keeps the JVM alive until
		// cancelled; the real-time timer thread is a daemon.
		simulationTimeTimer = new Timer("simulationTimeTimer", false);
		simulationTimeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task polls the controller every 100 ms, and the text is written on the Swing
				// event thread through invokeLater.
				updateToolBarSimulationTime(applicationController.getSimulationTime());
			}
		}, 0, UPDATE_SIMULATION_TIME_PERIOD);
	}
	

	public void stopSimulationTimeTimer() {
		if (simulationTimeTimer != null) {
			simulationTimeTimer.cancel();
			// Nulling the reference makes a second stop call do nothing.
			simulationTimeTimer = null;
		}
	}
	
	
	public void startRealTimeTimer() {
		if (realTimeTimer != null) {
			realTimeTimer.cancel();
		}
		// Reset real time.
		realTime = 0;
		// Start new timer.
		realTimeTimer = new Timer("realTimeTimer", true);
		// The first run fires immediately and raises realTime from 0 to 1, so the nth tick shows n
		// seconds; fixed-rate scheduling keeps later ticks in step with wall-clock seconds even if
		// one run is delayed.
		realTimeTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				realTime ++;
				updateToolBarRealTime(realTime);
			}
		}, 0, UPDATE_REAL_TIME_PERIOD);
	}
	

	public void stopRealTimeTimer() {
		if (realTimeTimer != null) {
			realTimeTimer.cancel();
			realTimeTimer = null;
		}
	}
	
}
