/*
 * An output pin that either drives its connection or floats. setModeActive and setTristate switch
 * isOn, acting only on a real change of state. Turning on seeds the output from the connection's
 * last signal. Turning off asks the connection for a delayed modify. getSignal yields an empty
 * SSignal whenever the pin is off or has no value, and a strength-2 signal otherwise.
 */
package pins;

import JSON.JsonObjectValue;

import core.IPinRun;
import core.Module;
import core.SSignal;

import exceptions.SJsonParserException;

public final class TristateOutPin extends OutPin {
	/**
	 * Both initTransientData and resetSim set this to false, so each pin starts in tristate.
	 */
	private boolean isOn;			// if the pin is tristate or propagates the signal

	public TristateOutPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}
	
	public TristateOutPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, null);
	}
	
	public TristateOutPin(Module container, String name, int nbits, Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}
	
	public TristateOutPin(Module container, String name, int nbits, Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.RIGHT, shape, null);
	}
	
	public TristateOutPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}
	
	public TristateOutPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, pRun);
	}

	public TristateOutPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
	}	
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		isOn = false;
	}
	
	@Override
	public void resetSim() {
		super.resetSim();
		isOn = false;
	}
	
	/**
	 * Seeding fSignalValue and nextSignalValue from the connection's last signal makes the output
	 * resume the line's previous state rather than -1.
	 */
	public void setModeActive() {
		if (!isOn) {
			isOn = true;
			if (fConnection != null) {
				fSignalValue = fConnection.getLastSignal();		// Get previous state signal
				nextSignalValue = fSignalValue;
			}
		}
	}
	
	public void setTristate(int delay) {
		if (isOn) {
			isOn = false;
			if (fConnection != null) {
				// The release is passed to the connection with the given delay instead of taking
				// effect at once.
				fConnection.setDelayedModify(this, delay);
			}
		}
	}
	
	public boolean isTristate() {
		return !isOn;
	}

	@Override
	public SSignal getSignal() {
		if (isOn) {
			// -1 means no value yet, so an active pin without one still offers an empty SSignal,
			// like a tristate pin.
			if (fSignalValue == -1) {
				return new SSignal();
			} else {
				// Strength 2 is above the strength 1 of the pull-up and pull-down pins.
				return new SSignal(2, getPinToConnValue(fSignalValue), getPinToConnMask());
			}
		} else {
			return new SSignal();
		}
	}
}
