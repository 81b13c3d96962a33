/*
 * Output pin that only drives its connection, sending its own value whenever that value is
 * defined. Bits are placed on the connection with the inherited conversion methods, the same pair
 * InOutPin uses in output mode.
 */
package pins;

import JSON.JsonObjectValue;

import core.IPinRun;
import core.Module;
import core.SSignal;

import exceptions.SJsonParserException;

public class OutPin extends Pin {

	public OutPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}
	
	public OutPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, null);
	}
	
	public OutPin(Module container, String name, int nbits, Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}
	
	public OutPin(Module container, String name, int nbits, Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.RIGHT, shape, null);
	}
	
	public OutPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}
	
	public OutPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.RIGHT, Pin.Shape.RECT, pRun);
	}

	public OutPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
	}	

	// Drives the connection with the pin value (nothing while the value is undefined)
	@Override
	public SSignal getSignal() {
		if (fSignalValue == -1) {
			return new SSignal();
		} else {
			// The value and mask both come from the pin-to-connection conversions, so a pin
			// narrower than its connection drives only its own bits.
			return new SSignal(2, getPinToConnValue(fSignalValue), getPinToConnMask());
		}
	}
}
