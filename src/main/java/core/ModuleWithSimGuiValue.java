package core;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;

/** This abstract class extends ModuleWithSimGui to add a visible value property. <p>
 * A module that has an integer value should extend this class.
 */
public abstract class ModuleWithSimGuiValue extends ModuleWithSimGui {

	// ==================================================================================================
	// ELEMENT FIELDS
	
	/** Transient stored value to avoid reading it each time is scanned */
	protected int value;

	// ==================================================================================================
	// CONSTRUCTORS and INITIALIZATION METHODS
	
	// CONSTRUCTOR with nBits
	public ModuleWithSimGuiValue(String name, int nBits) {
		super(name, nBits);
	}

	// CONSTRUCTOR from JSON object representation
	public ModuleWithSimGuiValue(JsonObjectValue jsonObjectValue) throws SJsonParserException {
    	// Create the new ModuleWithSimGuiValue instance from the JSON representation.
		super(jsonObjectValue);
	}
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		value = -1;
 	}
	
	// ==================================================================================================
	// SIMULATION METHODS 

	@Override
	public void resetSim() {
		super.resetSim();
		value = -1;
	}
	
	// ==================================================================================================
	// GETTERS and SETTERS
	
	/** Sets the new value of the module and schedules an update event.
	 */
	public synchronized void setValue(int value) {
		this.value = value;
		addUpdateEvent(0L);
	}

	/** Obtains the module stored value.
	 */
	public synchronized int getValue() {
		return this.value;
	}
	
}
