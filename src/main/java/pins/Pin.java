/*
 * Models a module's pin: which bit range of the pin maps to which bit range of its attached
 * connection, plus the pin's simulation state. Persistent fields are read by the JSON constructor
 * and written by savePersistentData, while transient fields are reset by initTransientData and
 * resetSim. Values arriving from a connection go through updateSignal, which shifts them into pin
 * bit positions, caches them in fSignalValue and notifies the container module through changeValue
 * and modify. Values a module drives are queued as PinEvents and applied by handleEvent, which
 * marks the connection modified. A value of -1 means no known signal throughout.
 */
package pins;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiModule;

import connections.Connection;

import core.IPinRun;
import core.IValue;
import core.Module;
import core.ModuleComponent;
import core.SSignal;

import events.PinEvent;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import gef.GraphModule;
import gef.GraphPin;

import java.io.IOException;

public abstract class Pin extends ModuleComponent implements IValue {
	/**
	 * Key names in the saved JSON object; the constructor and savePersistentData must use the same
	 * keys.
	 */
	static private final String FIELD_PIN_START_BIT = "pinStartBit";
	static private final String FIELD_CONN_START_BIT = "connStartBit";
	static private final String FIELD_PIN_SIDE = "pinSide";
	static private final String FIELD_PIN_SHAPE = "pinShape";
	static private final String FIELD_PIN_CONN_ID = "pinConnectionID";

	public enum Shape {
		RECT,
		CIRCLE
	};
	public enum Side {
		LEFT,
		RIGHT
	};	
	
	
	// Persistent Data: read and write to files -----------------------------------------  
	protected int fFirstBit;					// First element (pin) bit connected
	protected int fFirstConnectionBit;			// First connection bit to use
	protected Side pinSide;						// Where to draw the pin in the module
	protected Shape pinShape;					// Shape to draw the pin in the module
	protected Connection fConnection;			// Connection the pin is attached to
	
	// Transient Data: never write to files ---------------------------------------------
	protected GraphPin graphPin;				// Pointer to graphPin
	/**
	 * Set from the connection signal's mask after the same shift as the value, or 0 when the
	 * signal has zero strength.
	 */
	protected int fSignalMask;					// Bits of the signal that apply to the pin
	/**
	 * -1 means no value is known, and getSignalValue then reads the connection's last broadcast or
	 * returns a random value.
	 */
	protected int fSignalValue;					// Connection signal value received
	/**
	 * Last value queued by setDelayedSignalValue, used to skip queueing the same value twice in a
	 * row.
	 */
	protected int nextSignalValue;				// Next value scheduled
	protected long fTime;						// Time of last signal value
	/**
	 * When true, handleEvent also notifies the container module of the pin's own queued value.
	 */
	protected boolean strongAwarness;			// To keep track to notify module of a newly scheduled updates from this element
	protected boolean fActive;					// If the pin is active or not
	/**
	 * If set, modify calls it instead of marking the module modified.
	 */
	protected IPinRun pinRun;					// Method to call after a signal arrives
	// ----------------------------------------------------------------------------------	

	public Pin(Module container, String name, int nBits, Side side, Shape shape, IPinRun pRun) {
		super(container, name, nBits);
		fFirstBit = 0;
		fFirstConnectionBit = 0;
		setSide(side);
		setShape(shape);
		pinRun = pRun;
		// Passing null also resets both start bits to 0.
		setSConnection(null);
	}

	public Pin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
        pinRun = null;
		setStartBit(jsonObjectValue.getIntFieldValue(FIELD_PIN_START_BIT));
		setStartConnectionBit(jsonObjectValue.getIntFieldValue(FIELD_CONN_START_BIT));
		// Side.valueOf throws IllegalArgumentException if the stored text is not a constant name;
		// savePersistentData writes the names with toString.
		setSide(Side.valueOf(jsonObjectValue.getStringFieldValue(FIELD_PIN_SIDE)));
		setShape(Shape.valueOf(jsonObjectValue.getStringFieldValue(FIELD_PIN_SHAPE)));
		// -1 is written by savePersistentData for a pin with no connection; any other ID is looked
		// up through applicationController and the pin is connected to that connection.
		int connectionID = jsonObjectValue.getIntFieldValue(FIELD_PIN_CONN_ID);
		if (connectionID == -1) {
			setSConnection(null);		// Instead of initialyzing fConnection
		} else {
			applicationController.getConnection(connectionID).connectPin(this);
		}
	}	
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeNumberField(FIELD_PIN_START_BIT, getStartBit());
		jGen.writeNumberField(FIELD_CONN_START_BIT, getStartConnectionBit());
		jGen.writeStringField(FIELD_PIN_SIDE, getSide().toString());
		jGen.writeStringField(FIELD_PIN_SHAPE, getShape().toString());
		if (getSConnection() == null) {
			jGen.writeNumberField(FIELD_PIN_CONN_ID, -1);
		} else {
			jGen.writeNumberField(FIELD_PIN_CONN_ID, getSConnection().getElementID());
		}
	}
	
	/**
	 * Starts with no graphic, no known signal, no time and the pin active.
	 */
	@Override
	protected void initTransientData() {
		super.initTransientData();
		graphPin = null;
		fSignalMask = 0;
		fSignalValue = -1;
		nextSignalValue = -1;
		fTime = -1;
		strongAwarness = false;
		fActive = true;
	}
	
	@Override
	public void resetSim() {
		super.resetSim();
		fSignalValue = -1;
		nextSignalValue = -1;
		fTime = -1;
		strongAwarness = false;
		fActive = true;
	}
	
	@Override
	public void setContainerModule(Module container) {
		// Registers the pin with each new container module.
		super.setContainerModule(container);
		container.addPin(this);
	}
	
	// GraphPin
	public GraphPin getNewGraphPin(GraphModule graphModuleContainer) {
		// Overwrites any earlier graphPin reference with the new one.
		graphPin = new GraphPin(graphModuleContainer, this);
		return graphPin;
	}
	
	public GraphPin getGraphPin() {
		return graphPin;
	}
	
	public void setGraphPin(GraphPin graphPin) {
		this.graphPin = graphPin;
	}

	public Pin setPinRun(IPinRun pinRun) {
		this.pinRun = pinRun;
		return this;
	}
	
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		// Only an attached connection needs its width recomputed after the bit count changes.
		if (fConnection != null) {
			fConnection.updateConnectionWidth();		// Reset connection using the new width for binding
		}
	}
	
	public int getStartBit() {
		return fFirstBit;
	}
	
	public int getRequiredConnectionNBits() {
		// Connection bits needed to hold the pin at its start bit, e.g. a 4-bit pin with start bit
		// 2 needs 6.
		return getElementNBits() + fFirstBit;
	}
	
	public int getStartConnectionBit() {
		return fFirstConnectionBit;
	}
	
	/**
	 * Fixed limits of 1 to 32 bits, the width of the int values used for signals.
	 */
	public int getMaxLinkBits() {
		return 32;
	}
	
	public int getMinLinkBits() {
		return 1;
	}
	
	public Side getSide() {
		return pinSide;
	}
	
	public Shape getShape() {
		return pinShape;
	}
	
	public void setSide(Side side) {
		pinSide = side;
	}
	
	public void setShape(Shape shape) {
		pinShape = shape;
	}

	public Pin setRectangle() {
		setShape(Shape.RECT);
		return this;
	}
	
	public Pin setCircle() {
		setShape(Shape.CIRCLE);
		return this;
	}
	
	public void setStartBit(int newStartBit) {
		fFirstBit = newStartBit;
	}
	
	public void setStartConnectionBit(int newStartBit) {
		fFirstConnectionBit = newStartBit;
	}
	
	public Connection getSConnection() {
		return fConnection;
	}

	public void setSConnection(Connection conn) {
		fConnection = conn;
		if (conn == null) {
			setStartBit(0);
			setStartConnectionBit(0);
		}
	}
		
	// Add pin specific updates to GUI
	public void pinSpecificGuiUpdate(ConfGuiModule confGuiModule) {
	}
	
	// The following functions checks if a connection makes the pin change connections info
	
	public boolean hasAnyChange(int pinFirstBit, int connectionFirstBit, String fixedToString) {
		// fixedToString is ignored here; only the two start bits are compared.
		if (pinFirstBit == fFirstBit && connectionFirstBit == fFirstConnectionBit) {
			return false;
		}
		return true;
	}
	
	public void updatePinData(int pinFirstBit, int connectionFirstBit, String fixedToString) {
		fFirstBit = pinFirstBit;
		fFirstConnectionBit = connectionFirstBit;
	}
	
	public String getFixedToStatus() {
		// Null means the base pin reports no fixed-to status.
		return null;
	}
	
	public void delete() {
		// Removes the graphic before the pin itself; getGraphModule must not return null here.
		containerModule.getGraphModule().removeGraphPin(graphPin);
		containerModule.removePin(this);
	}
	
	public void setStrongAwareness(boolean sa) {
		strongAwarness = sa;
	}
	
	public void setActive(boolean active) {
		fActive = active;
	}

	@Override
	public String toString() {
		return (new StringBuilder("P<").append(getName()).append(", ").append(getElementNBits()).toString());
	}
	
	protected boolean isValid(int signalValue) {
		// Accepts 0 through maxValueNBits() inclusive, so -1 and any negative value are rejected.
		if (signalValue < 0 || signalValue > maxValueNBits()) {
			return false;
		}
		return true;
	}
	
	protected int expands(int value, int nbits) {
		int mask = (1 << (nbits+1))-1;
		value &= mask;
		return value;
	}
	
	protected int contracts(int value, int nbits) {
		int mask = (1 << (nbits+1))-1;
		value &= mask;
		return value;
	}
	
	public int getConnToPinValue(int value) {
		// Only one offset is applied, and fFirstBit takes priority over fFirstConnectionBit. With
		// fFirstBit 2, connection value 0x34 becomes 0x34 >>> 2 = 0x0D before masking with
		// maxValueNBits().
		if (fFirstBit>0) {
			return (value>>>fFirstBit) & maxValueNBits();
		} else if (fFirstConnectionBit>0) {
			return value<<fFirstConnectionBit;
		}
		return value;
	}
	
	public int getPinToConnValue(int value) {
		// Same priority as getConnToPinValue, shifting the other way: with fFirstBit 2, pin value
		// 3 becomes 12.
		if (fFirstBit>0) {
			return value<<fFirstBit;
		} else if (fFirstConnectionBit>0) {
			return value>>>fFirstConnectionBit;
		}
		return value;
	}

	public int getPinToConnMask() {
		// Connection bits the pin occupies, found by shifting the pin's maximum value into
		// position.
		return getPinToConnValue(this.maxValueNBits());
	}
	
	public int getSignalValue() throws SSignalConflictException {
		// Fills the cache from the connection's last broadcast only when no value is known; an
		// absent or zero-strength signal leaves -1 and mask 0.
		if (fSignalValue == -1 && fConnection != null) {
			SSignal signal = fConnection.getLastBroadcastedSignal();
			fSignalValue = (signal == null || signal.getStrength() == 0) ? -1 : getConnToPinValue(signal.getValue());
			fSignalMask = (signal == null || signal.getStrength() == 0) ? 0 : getConnToPinValue(signal.getMask());
		}
		if (fSignalValue == -1) {
			// An unknown value yields a random integer from 0 to maxValueNBits() inclusive, since
			// Math.random() is below 1.
			return (int)(Math.random() * (maxValueNBits()+1));
		} else {
			return fSignalValue & maxValueNBits();			// Mask the not used bits of the pin
		}
	}
	
	// Call from user code to schedule a setSignalValue after a delay	
	public void setDelayedSignalValue(int signalValue, int delay) throws SSignalConflictException {
		// Does nothing without an applicationController. An invalid value queues -1 every time and
		// leaves nextSignalValue alone; a valid value is queued only if it differs from the last
		// one queued.
		if (applicationController != null) {
			if (!isValid(signalValue)) {
				addEvent(new PinEvent(this, delay, -1));
			} else if (signalValue != nextSignalValue) {
				addEvent(new PinEvent(this, delay, signalValue));
				nextSignalValue = signalValue;
			}
		}
	}
	
	// Use instead of setDelayedSignalValue when you want to force value changes on the simulation
	public void forceDelayedSignalValue(int signalValue, int delay) {
		// Unlike setDelayedSignalValue, it queues a valid value even when repeated and skips the
		// applicationController check; an invalid value is dropped with no event.
		if (isValid(signalValue)) {
			addEvent(new PinEvent(this, delay, signalValue));
			nextSignalValue = signalValue;
		}
	}
		
	public boolean isChanged() {
		// True only when the last change or applied event happened at the current simulation time.
		if (fTime == applicationController.getSimulationTime()) {
			return true;
		}
		return false;
	}
	
	public abstract SSignal getSignal();

	protected void modify(Module mod, int value) {
		if (pinRun != null) {
			pinRun.run(value);
		} else {
			mod.setModified();
		}
	}
	
	protected void changeValue(int v) {
		// The time is recorded even when notification is skipped because the pin is inactive, has
		// no module or the module is disabled.
		fTime = applicationController.getSimulationTime();
		Module mod = getContainerModule();
		if (fActive && mod != null && mod.isEnable()) {
			modify(mod, v);
		}
	}

	// Called when a signal arrives from a connection (strongly coupled)
	public void updateSignal(SSignal signal) {
		int v;
		int mask;
		if (signal.getStrength() == 0) {
			v = -1;
			mask = 0;
		} else {
			v = getConnToPinValue(signal.getValue());
			mask = getConnToPinValue(signal.getMask());
		}
		// An unchanged value returns early, leaving mask and time as they were, so repeated
		// broadcasts do not notify the module again.
		if (fSignalValue == v) {		// Check if the change if needed
			return;
		}
		fSignalValue = v;
		fSignalMask = mask;
		changeValue(v);
	}
	
	// Applies a scheduled signal value when its event fires
	public void handleEvent(int signalValue) {
		// No validation here, so an event carrying -1 makes the value unknown again.
		fSignalValue = signalValue;
		fTime = applicationController.getSimulationTime();
		if (strongAwarness && getContainerModule() != null) {
			modify(getContainerModule(), signalValue);
		}
		// Marking the connection modified lets it take up the pin's new value; the module is
		// notified only under strong awareness.
		if (fConnection != null) {
			fConnection.setModified();
		}
	}
	
	@Override
	public int getLastSignal() {
		return fSignalValue;
	}
	
	public long lastTimeChanged() {
		// Simulation time of the last change, or -1 before any.
		return fTime;
	}
}
