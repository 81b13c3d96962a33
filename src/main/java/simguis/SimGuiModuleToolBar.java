package simguis;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation.SimulationStatus;

import events.PauseOperationEvent;
import events.StopOperationEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

import toolbars.GuiWithSimulationToolBar;
import toolbars.SimulationToolBarModule;

/**
 * Simulation window of a {@link ModuleWithToolBar}: a {@link SimulationToolBarModule} at the top (status, start,
 * pause/step, stop, reset, auto start and simulation master), the module contents below and an Apply/Cancel panel
 * for the changes that must be applied to the module.
 */
public abstract class SimGuiModuleToolBar extends SimGuiModule implements GuiWithSimulationToolBar {

	/** simulation tool bar of the module */
	protected SimulationToolBarModule moduleToolBar;


	public SimGuiModuleToolBar(ModuleWithToolBar module) {
		this(module, true);
	}


	/**
	 * Creates the simulation window of a module with tool bar (contents not centred vertically).
	 *
	 * @param module module shown by this window
	 * @param horizontallyCentered true: the contents are centred horizontally
	 */
	public SimGuiModuleToolBar(ModuleWithToolBar module, boolean horizontallyCentered) {
		// The contents of a window with tool bar are never centred vertically.
		super(module, horizontallyCentered, false);
	}


	@Override
	public ModuleWithToolBar getBaseModule() {
		return (ModuleWithToolBar) super.getBaseModule();
	}


	@Override
	protected boolean hasApplyCancelPanel() {
		return true;
	}


	@Override
	protected void initComponents() {
		super.initComponents();
		// Runs from the AbstractGui constructor, so getNewSimulationToolBar() must not rely on
		// subclass fields with initialisers.
		moduleToolBar = getNewSimulationToolBar();
		getContentPane().add(moduleToolBar, BorderLayout.PAGE_START);
	}


	/**
	 * Creates the simulation tool bar, initialised with the status, auto start and simulation master of the module.
	 */
	@Override
	public abstract SimulationToolBarModule getNewSimulationToolBar();


	@Override
	public SimulationToolBarModule getSimulationToolBar() {
		return moduleToolBar;
	}


	@Override
	public boolean isStandby() {
		return getBaseModule().isStandby();
	}


	/**
	 * Starts the module (restarts it when stopped, resumes it when paused or stepping). A simulation master also
	 * starts or resumes the other modules with tool bar.
	 */
	@Override
	public void startAction() {
		ModuleWithToolBar module = getBaseModule();
		// Read before starting, because starting or restarting changes the status.
		boolean resuming = !module.isReadyOrStopped();
		// A stopped module is restarted with true; any other status is started.
		if (module.isStopped())
			module.restartElement(true);
		else
			module.startElement();
		if (resuming)
			getApplicationController().resumeModulesWithToolBar(module);
		else
			getApplicationController().startModulesWithToolBar(module);
	}


	/**
	 * Executes one step of the module (in single step mode).
	 */
	public void stepSimulation() {
		// Single step mode is set before starting so the start runs exactly one step.
		getBaseModule().setSingleStepMode(true);
		startAction();
	}


	/**
	 * Asks the module to pause; a simulation master then suspends the other modules with tool bar.
	 */
	public void pauseSimulation() {
		getBaseModule().sendRequest(new PauseOperationEvent(getBaseModule(), null));
	}


	/**
	 * Pause/step button: pauses when the button is in pause mode, otherwise executes a step.
	 */
	public void pauseStepAction(ActionEvent evt) {
		// The button's name, not its text, tells which mode it is in.
		if (SimulationToolBarModule.PAUSE_BUTTON_NAME.equals(moduleToolBar.getPauseStepButton().getName()))
			pauseSimulation();
		else
			stepSimulation();
	}


	/**
	 * Asks the module to stop; a simulation master also stops the other modules with tool bar.
	 */
	@Override
	public void stopAction(ActionEvent evt) {
		ModuleWithToolBar module = getBaseModule();
		// The module is asked to stop before the controller stops the other modules.
		module.sendRequest(new StopOperationEvent(module, null));
		getApplicationController().stopModulesWithToolBar(module);
	}


	/**
	 * Resets the module, which becomes ready.
	 */
	@Override
	public void resetAction(ActionEvent evt) {
		getBaseModule().restartElement(false);
	}


	/**
	 * The simulation status of the module has changed.
	 */
	public void statusHasChanged(SimulationStatus status) {
		updateGui();
	}


	/**
	 * The module has been suspended or resumed by the simulation master.
	 */
	public void setSuspended(boolean suspend) {
		moduleToolBar.setSuspended(suspend);
	}


	@Override
	public void updateGui() {
		// the tool bar shows the current status and suspension of the module
		moduleToolBar.setSuspended(getBaseModule().isSuspended());
		super.updateGui();
	}


	/**
	 * The auto start and simulation master check boxes are used for the current simulation at once,
	 * and marked as changed until they are applied to the module.
	 */
	@Override
	public void checkChanges() {
		ModuleWithToolBar module = getBaseModule();
		JCheckBox autoStartCheckBox = moduleToolBar.getAutoStartCheckBox();
		JCheckBox simulationMasterCheckBox = moduleToolBar.getSimulationMasterCheckBox();
		// Compared with the stored settings before the current values are applied, so they stay
		// marked until applied or cancelled.
		boolean autoStartChanged = autoStartCheckBox.isSelected() != module.isAutoStart();
		boolean simulationMasterChanged = simulationMasterCheckBox.isSelected() != module.isSimulationMaster();

		// These take effect in the current simulation at once; only updateElementData() stores
		// them in the module.
		module.setCurrentAutoStart(autoStartCheckBox.isSelected());
		module.setCurrentSimulationMaster(simulationMasterCheckBox.isSelected());
		getApplicationController().refreshModule(module);

		autoStartCheckBox.setOpaque(autoStartChanged);
		checkChangedComponentColors(autoStartCheckBox, autoStartChanged);
		simulationMasterCheckBox.setOpaque(simulationMasterChanged);
		checkChangedComponentColors(simulationMasterCheckBox, simulationMasterChanged);
		super.checkChanges();
	}


	@Override
	public boolean areThereChanges() {
		ModuleWithToolBar module = getBaseModule();
		return moduleToolBar.getAutoStartCheckBox().isSelected() != module.isAutoStart()
				|| moduleToolBar.getSimulationMasterCheckBox().isSelected() != module.isSimulationMaster()
				|| super.areThereChanges();
	}


	@Override
	public boolean updateElementData() {
		ModuleWithToolBar module = getBaseModule();
		module.setAutoStart(moduleToolBar.getAutoStartCheckBox().isSelected());
		module.setSimulationMaster(moduleToolBar.getSimulationMasterCheckBox().isSelected());
		return super.updateElementData();
	}


	@Override
	public void cancelGuiChanges() {
		// The check boxes return to the settings stored in the module.
		moduleToolBar.setAutoStart(getBaseModule().isAutoStart());
		moduleToolBar.setSimulationMaster(getBaseModule().isSimulationMaster());
		super.cancelGuiChanges();
	}

}
