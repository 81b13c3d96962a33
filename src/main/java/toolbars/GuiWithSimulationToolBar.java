package toolbars;

import core.ApplicationController;

import java.awt.event.ActionEvent;

/**
 * A window holding a {@link SimulationToolBar}: the application window or the simulation window of a module
 * with tool bar. The tool bar calls these methods when its buttons and check boxes are used.
 */
public interface GuiWithSimulationToolBar {

	ApplicationController getApplicationController();

	/**
	 * Creates and initialises the simulation tool bar of this window.
	 */
	SimulationToolBar getNewSimulationToolBar();

	SimulationToolBar getSimulationToolBar();

	/**
	 * @return true when the simulated entity is in a standby status (Ready, Stopped or Not Ready)
	 */
	boolean isStandby();

	/**
	 * Takes the changes of the tool bar check boxes into account.
	 */
	void checkChanges();

	void startAction();

	void stopAction(ActionEvent evt);

	void resetAction(ActionEvent evt);
}
