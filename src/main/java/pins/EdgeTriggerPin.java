package pins;

import JSON.JsonObjectValue;

import core.IPinRun;
import core.Module;
import core.SSignal;

import exceptions.SJsonParserException;

// Input that notifies the module only on a rising edge (from 0 to 1)
public class EdgeTriggerPin extends InPin {
	protected int previousSignalValue;			// Value before the last change

	public EdgeTriggerPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}
	
	public EdgeTriggerPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}
	
	public EdgeTriggerPin(Module container, String name, int nbits, Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}
	
	public EdgeTriggerPin(Module container, String name, int nbits, Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}
	
	public EdgeTriggerPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}
	
	public EdgeTriggerPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}

	public EdgeTriggerPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
	}	

	// Called when a signal arrives from a connection: remembers the previous value to find the edge
	@Override
	public void updateSignal(SSignal signal) {
		previousSignalValue = fSignalValue;
		super.updateSignal(signal);
	}
	
	// Only the pin's own bits of a wider connection count, for the edge and for the last signal (undefined stays -1)
	@Override
	public int getConnToPinValue(int value) {
		int v = super.getConnToPinValue(value);
		return (v == -1) ? -1 : v & maxValueNBits();
	}

	@Override
	protected void changeValue(int v) {
		if (isRisingEdge(v)) {
			super.changeValue(v);
		} else {
			fTime = applicationController.getSimulationTime();
		}
	}
	
	protected boolean isRisingEdge(int v) {
		return previousSignalValue == 0 && v == 1;
	}
}
