/*
 * Edge triggered input that, on a 0 to 1 transition, hands the new value straight to modify on its
 * container module instead of going through the inherited change handling. It relies on
 * EdgeTriggerPin.updateSignal having stored the previous value before changeValue runs.
 */
package pins;

import JSON.JsonObjectValue;

import core.IPinRun;
import core.Module;

import exceptions.SJsonParserException;

// Edge triggered input that notifies the module even when it is not enabled
public class EnEdgeTriggerPin extends EdgeTriggerPin {

	public EnEdgeTriggerPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}
	
	public EnEdgeTriggerPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}
	
	public EnEdgeTriggerPin(Module container, String name, int nbits, Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}
	
	public EnEdgeTriggerPin(Module container, String name, int nbits, Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}
	
	public EnEdgeTriggerPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}
	
	public EnEdgeTriggerPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}

	public EnEdgeTriggerPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
	}	
	
	@Override
	protected void changeValue(int v) {
		// The simulation time is stamped on every call, whether or not the value is a rising edge.
		fTime = applicationController.getSimulationTime();
		Module mod = getContainerModule();
		// Three checks must all pass: previous 0 and new 1, the pin active, and a container module
		// present. For example, previous 1 and new 1 only updates the time.
		if (isRisingEdge(v) && fActive && mod != null) {
			modify(mod, v);
		}
	}
}
