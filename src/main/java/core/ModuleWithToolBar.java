package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiModuleWithToolBar;

import events.MessageEvent;
import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import simguis.SimGuiModuleToolBar;

/** This abstract class extends ModuleWithSimGui to add a toolbar handling his own simulation.
 * In principle this applies to all modules within the simGui that have an internal time reference and allow 
 * to start, pause, stop and monitor the module execution timing according to that internal time.
 * <p>
 * {@link SimGuiModuleToolBar SimGuiModuleToolBar} for more details.
 */
public abstract class ModuleWithToolBar extends ModuleWithSimGui implements SimulationStatusEntity  {

	// ==================================================================================================
	// CONSTANTS and FIELD NAMES
	// Persistent fields
   /** Field name of the preference to start the module automatically when the simulation starts. */
	private static final String FIELD_AUTO_START = "startAutomatically";
   /** Field name of the flag that makes the module act as a simulation time reference for the whole circuit. */
	private static final String FIELD_SIMULATION_MASTER = "simulationMaster";
	/**
	 * If this field is missing, the period falls back to getDefaultPeriod.
	 */
	private static final String FIELD_CLOCK_PERIOD = "clockPeriod";

	/** String representing the real-time units used to show a time value. */
    protected static final String REAL_TIME_UNITS = "milliseconds";
    protected static final String SIMULATION_TIME_UNITS = "simulation time units";

    protected boolean autoStart;				/**<Stored auto-start designer preference.*/
    /**
     * Each persistent preference has a current copy that the user may change during simulation; it
     * is never saved. The persistent setters reset the current copy as well. isCurrentAutoStart
     * and isCurrentSimulationMaster read the current copy only while a simGui exists.
     */
    protected boolean currentAutoStart;		/**< Stored current auto-start user preference.*/
	protected boolean simulationMaster;		/**<Stored current attribute enable or disable this module as a simulation time reference for the entire circuit.*/
	protected boolean currentSimulationMaster;	/**< Stored current simulation master user preference.*/
	
	/** The clock period of the module.
	 * @serial
	 */
	protected int clockPeriod;

	// ==================================================================================================
	// ELEMENT FIELDS
	
	// The simulation status is a dynamic value that is controlled 
	// by the application - simulation - toolBar or by scripts. 
	protected SimulationStatus moduleStatus;
	/**
	 * Suspension is kept apart from moduleStatus, so a module can be suspended while its status
	 * stays RUNNING, PAUSED or any other value.
	 */
	protected boolean suspended;
	
	/** Lock guarding the request being executed by the module. */
	public Object requestLock;
	/** Reference to the request currently being executed by the module. */
	private MessageEvent requestBeingExecuted;

	/** Flag holding whether the module is currently being considered in single stepping mode. */
	protected boolean stepMode;

	// ==================================================================================================
	// CONSTRUCTOR and INITIALIZATION METHODS
	
	// CONSTRUCTOR with nBits
	public ModuleWithToolBar(String name, int nBits, boolean autoSimul, boolean master, int period) {
		super(name, nBits);
		this.setAutoStart(autoSimul);
		this.setSimulationMaster(master);
		// The period is stored as given; nothing here checks it against getMinimumPeriod.
		this.setClockPeriod(period);
	}
	
	// CONSTRUCTOR from JSON Object Value
	public ModuleWithToolBar(JsonObjectValue jsonObjectValue) throws SJsonParserException {
    	// Create the new ModuleWithToolBar instance from the JSON representation.
		super(jsonObjectValue);
		
		// The default getters are called from a constructor. Overrides therefore run before
		// subclass fields are initialised and must not depend on them.
		this.setAutoStart(jsonObjectValue.getBooleanFieldValue(FIELD_AUTO_START, getDefaultAutoStart()));
		this.setSimulationMaster(jsonObjectValue.getBooleanFieldValue(FIELD_SIMULATION_MASTER, getDefaultSimulationMaster()));
		this.setClockPeriod(jsonObjectValue.getIntFieldValue(FIELD_CLOCK_PERIOD, getDefaultPeriod()));
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		// Save the Module with simGUI fields
		super.savePersistentData(jGen);
		// Add the auto start value.
		jGen.writeBooleanField(FIELD_AUTO_START, isAutoStart());
		// Add the simulation master value.
		jGen.writeBooleanField(FIELD_SIMULATION_MASTER, isSimulationMaster());
		// Only the persistent preferences are saved, never the current values chosen during
		// simulation.
		jGen.writeNumberField(FIELD_CLOCK_PERIOD, getClockPeriod());
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		// Each initialisation creates a new lock and an empty request slot, so the module starts
		// with no request in execution.
		requestLock = new Object();
		requestBeingExecuted = null;
		moduleStatus = SimulationStatus.NOT_READY;
		suspended = false;
		stepMode = false;
	}
	
	// ==================================================================================================
	// SIMULATION METHODS
	
	@Override
	public void resetSim() {
		super.resetSim();
		// After a reset the module is NOT_READY and not suspended.
		this.setSimulationStatus(SimulationStatus.NOT_READY);
		suspended = false;
	}
	
	/** Marks the module as ready and then prepares and starts it as any module with simGui.
	 */
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		// The status becomes READY before the inherited preparation runs.
		this.setSimulationStatus(SimulationStatus.READY);
		super.prepareAndStartElement(startWhenPrepared);
	}
	
	@Override
	public void restartElement(boolean startWhenPrepared) {
		// From READY, PAUSED or suspended, the inherited restart is bypassed: the module starts
		// only when asked, and otherwise keeps its state. Any other status falls through to the
		// inherited restart.
		if (isReady() || isPaused() || isSuspended()) {
			// Modules with a time reference allows execution on a ready, paused or suspended state.
			if (startWhenPrepared) {
				startElement();
			}
		} else {
			super.restartElement(startWhenPrepared);
		}
	}

	@Override
	public void startElement() {
		// A suspended module that is neither RUNNING nor STEPPING only has its suspension cleared,
		// and its status, such as PAUSED, stays. Otherwise execution starts, as a resume if the
		// module was paused, suspended or stepping.
		if (isSuspended() && !isExecuting()) {
			// A suspended module that is not executing is only resumed. 
			setSuspended(false);
		} else {
			startModuleWithToolBar(isPaused() || isSuspended() || isStepping());
		}
	}

	/** Starts the module execution, in stepping or running status depending on the step mode.
	 * 
	 * @param resume true if this is a continuation of an execution already started.
	 */
	public void startModuleWithToolBar(boolean resume) {
		// The status follows stepMode: STEPPING when single stepping is set, RUNNING otherwise.
		// Suspension is cleared afterwards, and each change refreshes the module separately.
		setSimulationStatus(this.stepMode ? SimulationStatus.STEPPING: SimulationStatus.RUNNING);
		setSuspended(false);
	}

	// ==================================================================================================
	// GRAPHICAL USER INTERFACE METHODS
	
	@Override
	protected ConfGuiModuleWithToolBar getNewConfigGui() {
		return new ConfGuiModuleWithToolBar(this);
	}

	@Override
	public ConfGuiModuleWithToolBar getConfigGui() {
		// This cast holds only while getNewConfigGui returns a ConfGuiModuleWithToolBar.
		return (ConfGuiModuleWithToolBar) super.getConfigGui();
	}

	@Override
	public SimGuiModuleToolBar getSimGui() {
		// Subclasses must return a SimGuiModuleToolBar from getNewSimGui, or this cast throws
		// ClassCastException.
		return (SimGuiModuleToolBar) super.getSimGui();
	}
	
	@Override
	public boolean canChangeElementNBits() {
		// Modules with a toolbar never allow their bit count to be changed.
		return false;
	}
	
	/** Returns the minimum module period.
	 * 
	 * @return the minimum period in the module period units
	 */
	public abstract int getMinimumPeriod();
	
	/** Returns the default module period.
	 * 
	 * @return the default period in the module period units
	 */
	public abstract int getDefaultPeriod();
	
	public abstract String getPeriodUnits();
	
	/** Specifies if the module owner is expected to start operation automatically when the user
	 * has just started a new run from the simulation toolbar.
	 *  
	 * @return the stored auto start value.
	 */
	public boolean isAutoStart() {
		return autoStart;
	}

	/** Changes the module indication whether the machine simulation with a toolBar must start automatically.
	 *  
	 * @param autoSimul (boolean) Sets the auto start value.
	 */
	public void setAutoStart(boolean autoSimul) {
		autoStart = autoSimul;
		currentAutoStart = autoSimul;
		// The toolbar is updated only if a window exists; calling getSimGui alone would create
		// one.
		if (getTrueSimGui()!= null) getSimGui().getSimulationToolBar().setAutoStart(autoSimul);
	}

	/** Allows to change current (user selectable in simulation time) the auto-start indication. This is not persistent.
	 *  
	 * @param autoSimul (boolean) Sets the auto start current value.
	 */
	public void setCurrentAutoStart(boolean autoSimul) {
		// Only the current copy changes; the saved preference and the toolbar are left untouched.
		currentAutoStart = autoSimul;
	}

	/** Gets the default auto start value, used when none is stored.
	 * The module with toolBar should override this method to provide an appropriate value.
	 * 
	 * @return true if a particular module should provide as default as immediate auto-start or 
	 * false otherwise (the more frequent situation). 
	 */
	public boolean getDefaultAutoStart() {
		return false;
	}
	
	public boolean getDefaultSimulationMaster() {
		return false;
	}

	/** Specifies if the module owner should be kept as a time reference of the circuit within.
	 *  
	 * @return (boolean) Returns the simulation time reference for the entire circuit.
	 */
	public boolean isSimulationMaster() {
		return simulationMaster;
	}
	
	/** Changes the module flag enabling or disabling the element from being the time reference of the entire circuit.
	 *  
	 * @param master (boolean) Sets the simulation time reference for the physical configuration of the module.
	 */
	public void setSimulationMaster(boolean master) {
		simulationMaster = master;
		currentSimulationMaster = master;
		if (getTrueSimGui()!= null) getSimGui().getSimulationToolBar().setSimulationMaster(master);
	}
	
	/** Changes the current element indication whether it acts as a time reference for the entire circuit.
	 * @param master (boolean) Sets the simulation master for the current Start operation.
	 */
	public void setCurrentSimulationMaster(boolean master) {
		currentSimulationMaster = master;
	}
	
	/** Adds the module to the structures that hold only the modules with a time reference. */
	@Override
	public void addToSimulationModel() {
		super.addToSimulationModel();
		// The module is also registered with the controller's modules with a toolbar, after the
		// inherited registration. deleteFromSimulationModel undoes both in the same order.
		applicationController.addModuleWithToolBar(this);
	}
	
	/** Removes the module to the structures that hold only the modules with a time reference. */
	@Override
	public void deleteFromSimulationModel() {
		super.deleteFromSimulationModel();
		applicationController.deleteModuleWithToolBar(this);
	}
	
	/** Flag the module to be stepping disregarding whether it is currently executing or not. 
	 * 
	 *  @param step True if the module is only being executed in a single step way
	 */
	public void setSingleStepMode(boolean step) {
		// The value is only stored here. It takes effect at the next startModuleWithToolBar, which
		// chooses STEPPING or RUNNING from it.
		stepMode = step;
	}
	
	/** When a Single Step process ends with this module, it calls this method to suspend the other
	 * modules when it is the simulation master and, if asked, to leave the stepping mode.
	 * 
	 * @param stopStepping -> true if the module is supposed to leave the stepping mode and become paused.
	 * @param flashStepping -> when true it delays a bit setting the new status
	 *
	 */
	public void completeStepExecution(boolean stopStepping, boolean flashStepping) {
		// Stops all modules that have toolBar and are currently executing.
		if (isCurrentSimulationMaster()) applicationController.suspendModulesWithToolBar(this);
		// The master suspends the other modules before its own status changes. With flashStepping,
		// PAUSED is set 100 ms later on a daemon Timer thread, so STEPPING stays visible briefly
		// and the status change happens off the caller's thread. stepMode is cleared at once
		// either way.
		if (stopStepping) {
			stepMode = false; 
			if (flashStepping) {
				Timer stopSteppingTimer = new Timer("stopSteppingTimer", true);
				stopSteppingTimer.schedule(new TimerTask() {
					  @Override
					  public void run() {
						  ModuleWithToolBar.this.setSimulationStatus(SimulationStatus.PAUSED);
					  }
				}, 100);
			} else {
				setSimulationStatus(SimulationStatus.PAUSED);
			}
		}
		// This GUI update is queued at once and may run before a delayed PAUSED is set. Visibility
		// is checked on the event thread.
		SwingUtilities.invokeLater(() -> {
			if (isSimGuiVisible()) getSimGui().updateGui();
		});
	}

	/**
	 * The period accessors and the clock hooks share this object's monitor.
	 */
	public synchronized int getClockPeriod () {
		return clockPeriod;	
	}
	

	/** Sets the clock period of the module. This method does not mark the circuit as changed.
	 * 
	 * @param period -> the new period of the module. 
	 */
	public synchronized void setClockPeriod(int period) {
		clockPeriod = period;
	}

	/**
	 * These are empty hooks for subclasses. Being synchronized, they never run at the same time as
	 * a period change.
	 */
	public synchronized void clockWentUp() {}

	public synchronized void clockWentDown() {}

	/** Indicates that the simulation has started. The module is restarted, starting it
	 * at once if it is currently set to auto start.
	 */
	@Override
	public void simulationHasStarted() {
		// While a window exists, the current auto-start value, not the saved one, decides whether
		// restartElement starts the module.
		this.restartElement(isCurrentAutoStart());
	}

	/** Indicates that the simulation has stopped, so the module status returns to NOT_READY.
	 */
	@Override
	public void simulationHasStopped () {
		super.simulationHasStopped();
		// NOT_READY is set after the inherited handling. Unlike resetSim, this leaves the
		// suspended flag as it was.
		this.setSimulationStatus(SimulationStatus.NOT_READY);
	}

	/** Sends a request to the module.
	 * 
	 * @param request MessageEvent request that the module should accept or reject.
	 */
	public void sendRequest(MessageEvent request) {
		// A request sent to a module is stored as a simulation event.
		this.addEvent(request);
	}

	/** Accepts the request for execution when the module is not busy with another request.
	 *
	 * @param request MessageEvent for which the requester element wants to know if the module can absorb
	 * its execution. 
	 * @return True if the module is free or already executing this same request. Otherwise false.
	 */
	public boolean acceptRequestIfNotBusy(MessageEvent request) {
		boolean accepted = false;
		synchronized(requestLock) {
			// Only one request is held at a time. The same instance, compared by identity, is
			// accepted again, so a requester may ask repeatedly. Any other request is refused
			// until the slot is freed.
			if (requestBeingExecuted == null) {
				requestBeingExecuted = request;
				accepted = true;
			} else if (requestBeingExecuted == request) {
				accepted = true;
			} else {
				accepted = false;
			}
		}
		return accepted;
	}

	/** Finishes current process executed by this module.
	 * 
	 * @param success, <code>true</code> if it is known that the process has arrived to a success
	 * end condition. Use <code>false</code> to abort a process execution with no error condition.<p>
	 */
	public void finishRequestBeingExecuted(boolean success) {
		MessageEvent request = getRequestBeingExecuted();
		if (request != null) {
			// Finishing is delegated to the request and called outside requestLock. The slot is
			// cleared only by requestExecutionHasFinished.
			request.finishRequest(success);
		}
	}

	/** Frees the module from the request it is currently executing.
	 */
	public void requestExecutionHasFinished(MessageEvent request) {
		synchronized(requestLock) {
			// The argument is not compared with the held request, so any call empties the slot.
			requestBeingExecuted = null;
		}
	}
	
	/** Gets the element requesting operation being executed.
	 * 
	 * @return the request being executed. If no request is being executed, <code>null</code> is returned.
	 */
	public MessageEvent getRequestBeingExecuted() {
		synchronized(requestLock) {
			return requestBeingExecuted;
		}
	}

	/** Gets the number of requests or processes being executed currently by the module.
	 * 
	 *  @return the number of requests being executed. 0 is module not execution a process at that time.
	 */
	public int getNumberOfRequestsInExecution() {
		synchronized(requestLock) {
			// At most one request is held, so the count is always 0 or 1.
			return (requestBeingExecuted == null) ? 0 : 1; 
		}
	}
	
	/** Gets if the module is stepping.
	 * 
	 * @return True if the moduleStatus is marked as STEPPING.
	 */
	public boolean isStepping() {
		if (moduleStatus == SimulationStatus.STEPPING) {
			return true;
		}
		return false;
	}
	
	/** Gets if the module is paused.
	 * 
	 * @return True if the moduleStatus is marked as PAUSED.
	 */
	public boolean isPaused() {
		if (moduleStatus == SimulationStatus.PAUSED) {
			return true;
		}
		return false;
	}
	
	/** Gets if the module is suspended.
	 * 
	 * @return True if the module is marked as suspended.
	 */
	public boolean isSuspended() {
		return suspended;
	}
	
	/** Marks the module as suspended or not.
	 * When the value changes, the module is refreshed and the GUI representation is updated.
	 * 
	 * @param suspend True if the module must be suspended
	 */
	public void setSuspended(boolean suspend) {
		// Stores the value only if it represents a new value.
		if (suspend != suspended) {
			suspended = suspend;
			// The module is refreshed on the calling thread. The window is updated later on the
			// event thread with the captured value.
			applicationController.refreshModule(this);
			// Start/Pause/Stop changes update immediately the simgui.
			if (getTrueSimGui()!= null) SwingUtilities.invokeLater(() -> { getSimGui().setSuspended(suspend); });
		}
	}

	@Override
	public SimulationStatus getSimulationStatus() {
		return moduleStatus;
	}

	@Override
	public void setSimulationStatus(SimulationStatus status) {
		// Stores the active status of the module only if it represents a new value.
		if (status != moduleStatus) {
			// The queued update reads moduleStatus when it runs, so two quick changes may both
			// deliver the latest status.
			moduleStatus = status;
			applicationController.refreshModule(this);
			// Start/Pause/Stop changes update immediately the simgui.
			if (getTrueSimGui()!= null) SwingUtilities.invokeLater(() -> { getSimGui().statusHasChanged(moduleStatus); });
			}
		}

	@Override
	public boolean isReady() {
		if (moduleStatus == SimulationStatus.READY) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isStopped() {
		if (moduleStatus == SimulationStatus.STOPPED) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isReadyOrStopped() {
		if (moduleStatus == SimulationStatus.READY || moduleStatus == SimulationStatus.STOPPED) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isStandby() {
		if (this.isReadyOrStopped() || moduleStatus == SimulationStatus.NOT_READY) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isRunning() {
		if (moduleStatus == SimulationStatus.RUNNING) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isExecuting() {
		// STEPPING counts as executing, so startElement restarts a stepping module instead of only
		// clearing its suspension.
		if (moduleStatus == SimulationStatus.RUNNING || moduleStatus == SimulationStatus.STEPPING) {
			return true;
		}
		return false;
	}
	
	/** Gets the current flag controlling whether the module is considered auto start.
	 * 
	 * @return True if the simulation may start this module automatically.
	 */
	public boolean isCurrentAutoStart() {
		// Choose between current and past value depending on whether we are using the GUI
		// in simulation mode or not.
		return (getTrueSimGui() != null) ? currentAutoStart : autoStart;
	}

	/** Gets the current flag informing that this module is assigned a time reference for all other element
	 * like sequence drivers, timing sources, etc.
	 * 
	 * @return True if the moduleStatus is currently the time master of the entire circuit.
	 */
	public boolean isCurrentSimulationMaster() {
		// Choose between current and past value depending on whether we are using the GUI
		// in simulation mode or not.
		return (getTrueSimGui() != null) ? currentSimulationMaster : simulationMaster;
	}
	
	/** Begins a pause request at the current module. By default the request finishes at once successfully.
	 * 
	 * @param request represents the pause request.
	 */
	public void beginPauseRequest(PauseOperationEvent request) {
		// By default, pause, suspend and stop requests finish at once as successful. Subclasses
		// that need time to complete them override these methods.
		request.finishRequest(true);
	}

	/** Finishes pause request at the current module. <p>
	 * In this case, ModuleWithToolBar suspends the other modules with toolBar while this is the time
	 * reference for the entire circuit.
	 * 
	 * @param request represents the pause request.
	 */
	public void whenPauseRequestFinishes(PauseOperationEvent request, boolean success) {
		// Update the simulation window
		SwingUtilities.invokeLater(() -> { if (isSimGuiVisible()) getSimGui().updateGui(); });
		// The window update is queued first. The master then suspends the other modules with a
		// toolbar on the calling thread.
		if (isCurrentSimulationMaster()) applicationController.suspendModulesWithToolBar(this);
	}

	/** Begins a suspend request at the current module. By default the request finishes at once successfully.
	 * 
	 * @param request represents the suspend request.
	 */
	public void beginSuspendRequest(SuspendOperationEvent request) {
		request.finishRequest(true);
	}

	/** Finishes suspension request at the current module, updating its GUI.
	 *  
	 * @param request represents the suspend request.
	 */
	public void whenSuspendRequestFinishes(SuspendOperationEvent request, boolean success) {
		// Update the simulation window
		SwingUtilities.invokeLater(() -> { if (isSimGuiVisible()) getSimGui().updateGui(); });
	}

	/** Begins a stop request at the current module. By default the request finishes at once successfully.
	 * 
	 * @param request represents the stop request.
	 */
	public void beginStopRequest(StopOperationEvent request) {
		request.finishRequest(true);
	}

	/** Finishes the stop request at the current module, updating its GUI when visible.
	 * 
	 * @param request represents the stop request.
	 */
	public void whenStopRequestFinishes(StopOperationEvent request, boolean success) {
		// Update the simulation window
		if (isSimGuiVisible()) SwingUtilities.invokeLater(() -> { getSimGui().updateGui(); });
	}
	
}
