/*
 * An input pin that reads as logic zero when nothing resolves its value. getSignalValue returns 0
 * in place of the unresolved marker -1, and getSignal offers a weak strength-1 signal with every
 * covered bit low.
 */
package pins;

import JSON.JsonObjectValue;

import core.IPinRun;
import core.Module;
import core.SSignal;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

public final class PullDownInPin extends InPin {

	public PullDownInPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape, IPinRun pRun) {
		super(container, name, nbits, side, shape, pRun);
	}
	
	public PullDownInPin(Module container, String name, int nbits) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, null);
	}
	
	public PullDownInPin(Module container, String name, int nbits, Pin.Side side) {
		this(container, name, nbits, side, Pin.Shape.RECT, null);
	}
	
	public PullDownInPin(Module container, String name, int nbits, Pin.Shape shape) {
		this(container, name, nbits, Pin.Side.LEFT, shape, null);
	}
	
	public PullDownInPin(Module container, String name, int nbits, Pin.Side side, Pin.Shape shape) {
		this(container, name, nbits, side, shape, null);
	}
	
	public PullDownInPin(Module container, String name, int nbits, IPinRun pRun) {
		this(container, name, nbits, Pin.Side.LEFT, Pin.Shape.RECT, pRun);
	}	
	
	public PullDownInPin(Module container, JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(container, jsonObjectValue);
	}	

	@Override
	public int getSignalValue() throws SSignalConflictException {
		// -1 marks a value that is not resolved, so a floating pin reads 0 instead of -1.
		if (fSignalValue == -1) {			
			return 0;
		} else {
			return fSignalValue;
		}
	}
	
	@Override
	public SSignal getSignal() {
		// Strength 1 is below the 2 that TristateOutPin drives with, and value 0 under the full
		// pin-to-connection mask pulls every covered bit low.
		return new SSignal(1, 0, getPinToConnMask());
	}
}
