/*
 * Models an edge-triggered register on the latch's pins: each update stores the D input only on a
 * rising clock edge while enable is 1, and clear at 0 zeroes it. Q and inverted Q are then driven
 * after the module delay, or tristated when output enable is not 1.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

public class ModuleFlipFlop extends ModuleLatch {
	/**
	 * Clock sample from the previous update, needed to detect a 0-to-1 edge; resetSim zeroes it.
	 */
	private int lastClockValue;

	private static final String MODULE_FLIP_FLOP_NAME = "Flip-Flop";

	public ModuleFlipFlop(String name, int nBits) {
		super(name, nBits);
	}

	public ModuleFlipFlop() {
		this(MODULE_FLIP_FLOP_NAME, 1);
	}

	public ModuleFlipFlop(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		lastValue = 0;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		lastClockValue = 0;
	}

	@Override
	public void update() throws SSignalConflictException {
		int clockValue = clockInPin.getSignalValue();

		if (clearPin.getSignalValue() == 0)
			lastValue = 0;
		else {
			// A negative last signal means Q was never driven, so Q and its inverse are seeded at
			// once with 0 and all ones.
			if (outQPin.getLastSignal() < 0) {
				outQPin.setDelayedSignalValue(0, 0);
				outQNotPin.setDelayedSignalValue((1 << getElementNBits()) - 1, 0);
			}

			if ((clockValue == 1) && (lastClockValue == 0))
				if (enablePin.getSignalValue() == 1)
					lastValue = inDPin.getSignalValue();
		}
		lastClockValue = clockValue;

		if (oePin.getSignalValue() == 1) {
			if (outQPin.isTristate())
				outQPin.setModeActive();
			if (outQNotPin.isTristate())
				outQNotPin.setModeActive();

			outQPin.setDelayedSignalValue(lastValue, moduleDelay);
			// The mask keeps the inverse within nBits; with 4 bits and lastValue 5, ~5 & 15 gives
			// 10.
			outQNotPin.setDelayedSignalValue(~lastValue & ((1 << getElementNBits()) - 1), moduleDelay);
		} else {
			outQPin.setTristate(moduleDelay);
			outQNotPin.setTristate(moduleDelay);
		}

	}

}
