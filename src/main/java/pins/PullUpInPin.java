/*
 * An input pin that defaults to high when nothing drives it. getSignal offers a weak strength-1
 * signal whose value equals its mask. getSignalValue first fills its cached value and mask from
 * the connection's last broadcast signal when the value is unresolved. If nothing usable arrives,
 * it falls back to the pull-up value.
 */
package pins;

import JSON.JsonObjectValue;

import core.IPinRun;
import core.Module;
import core.SSignal;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

public final class PullUpInPin extends InPin {

	public PullUpInPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}
	
	public PullUpInPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}
	
	public PullUpInPin(Module container, String name, int nbits, Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}
	
	public PullUpInPin(Module container, String name, int nbits, Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}
	
	public PullUpInPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}
	
	public PullUpInPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}
	
	public PullUpInPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
	}	

	@Override
	public SSignal getSignal() {
		// Value and mask are both the pin-to-connection mask, so every bit the pin covers is
		// offered as 1 at the weak strength 1.
		return new SSignal(1, getPinToConnMask(), getPinToConnMask());
	}
	
	@Override
	public int getSignalValue() throws SSignalConflictException {
		// The cache is filled only while it still holds -1 and a connection exists, so later calls
		// reuse the stored value.
		if (fSignalValue == -1 && fConnection != null) {
			SSignal signal = fConnection.getLastBroadcastedSignal();
			// A missing or strength-0 signal counts as undriven and leaves value -1 and mask 0.
			// Otherwise value and mask are mapped from connection bit positions to pin positions.
			fSignalValue = (signal == null || signal.getStrength() == 0) ? -1 : getConnToPinValue(signal.getValue());
			fSignalMask = (signal == null || signal.getStrength() == 0) ? 0 : getConnToPinValue(signal.getMask());
		}
		if (fSignalValue == -1) {			
			// Undriven reads return the pull-up signal's value, the pin-to-connection mask.
			return getSignal().getValue();
		} else {
			return fSignalValue;
		}
	}
}
