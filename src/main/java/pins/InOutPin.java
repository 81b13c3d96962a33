/*
 * Bidirectional pin that reads its connection until setModeOutput is called and drives it until
 * setModeInput is called. Both mode switches do nothing when the pin is already in the requested
 * mode. The mode starts as input and goes back to input in initTransientData and resetSim.
 */
package pins;

import JSON.JsonObjectValue;

import core.IPinRun;
import core.Module;
import core.SSignal;

import exceptions.SJsonParserException;

public class InOutPin extends Pin {
	private boolean isOutput;			// if the pin drives the connection or only reads it

	public InOutPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}
	
	public InOutPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, null);
	}
	
	public InOutPin(Module container, String name, int nbits, Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}
	
	public InOutPin(Module container, String name, int nbits, Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.RIGHT, shape, null);
	}
	
	public InOutPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}
	
	public InOutPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, pRun);
	}

	public InOutPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
	}	
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		isOutput = false;
	}
	
	@Override
	public void resetSim() {
		super.resetSim();
		isOutput = false;
	}
	
	public boolean isOutput() {
		return isOutput;
	}
	
	/**
	 * On entering output mode, the value is taken from the connection's last signal, converted to
	 * pin bits, so the pin starts by driving what was already on the wire. nextSignalValue is set
	 * to the same value, so no change is left pending. Without a connection, only the flag
	 * changes.
	 */
	public void setModeOutput() {
		if (!isOutput) {
			isOutput = true;
			if (fConnection != null) {
				fSignalValue = getConnToPinValue(fConnection.getLastSignal());		// Get previous state signal
				nextSignalValue = fSignalValue;
			}
		}
	}
	
	public void setModeInput(int delay) {
		if (isOutput) {
			isOutput = false;
			if (fConnection != null) {
				// Going back to input asks the connection to modify this pin after the given
				// delay.
				fConnection.setDelayedModify(this, delay);
			}
		}
	}

	@Override
	public SSignal getSignal() {
		// The pin drives only in output mode with a defined value (-1 means undefined). Otherwise
		// it returns a default SSignal, like an InPin.
		if (isOutput && fSignalValue != -1) {
			return new SSignal(2, getPinToConnValue(fSignalValue), getPinToConnMask());
		} else {
			return new SSignal();
		}
	}
}
