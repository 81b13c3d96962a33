package core;

/**
 * Any class representing objects whose simulation status may be read and modified must implement this interface.
 */
public interface SimulationStatusEntity extends SimulationStatusInformation {

	// ============================================================================================================
	// METHODS
	
	/** Gets the current status of the entity with regards to it being part of a running simulation session.
	 * 
	 * @return The current SimulationStatus.
	 */
	SimulationStatus getSimulationStatus();
	
	/** Sets the current status of the entity with regards to it being part of a running simulation
	 * session.
	 * 
	 * @param simulationStatus  The new SimulationStatus.
	 */
	void setSimulationStatus(SimulationStatus simulationStatus);

	/** Gets if the module is currently awaiting for running.
	 * 
	 * @return True if the status is READY.
	 */
	boolean isReady();
	
	/** Gets if the module is currently in stopping status.
	 * 
	 * @return True if the status is STOPPED.
	 */
	boolean isStopped();
	
	/** Gets if the module is currently ready or stopped.
	 * 
	 * @return True if the status is READY or STOPPED.
	 */
	boolean isReadyOrStopped();
		
	/** Gets if the module is currently in standby.
	 * 
	 * @return True if the status is READY, STOPPED or NOT_READY.
	 */
	boolean isStandby();
	
	/** Gets if the module is currently running.
	 * 
	 * @return True if the status is RUNNING.
	 */
	boolean isRunning();
	
	/** Gets if the module is currently executing.
	 * 
	 * @return True if the status is RUNNING or STEPPING.
	 */
	boolean isExecuting();
	
}
