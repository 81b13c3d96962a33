/*
 * Simulates an elevator wired to circuit pins and to a slave bus interface. User input from the
 * simulation GUI arrives through setOutState as a packed button word, which update splits onto the
 * call-button and cabin-sensor output pins. The light, motor, level and door input pins are packed
 * back into one word and handed to the GUI on the Swing event thread. Holding the RESET pin at 0
 * clears the elevator once and skips the rest of update. Timing uses Alarm objects: startRTClock
 * arms a single tick after RTCLOCKPERIOD milliseconds, and setDelayedSensor or resetDelayedSensor
 * run a caller's event after ELEVATORDELAY or INLEVELDELAY milliseconds.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Alarm;
import core.IAlarmable;
import core.ModuleWithToolBar;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.ModuleExtensionElevator;
import extensions.ModuleExtensionSlaveBusReadWrite;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.EnPin;
import pins.OutPin;
import pins.Pin;
import pins.PullDownInPin;

import simguis.SimGuiElevator;

public class ModuleElevator extends ModuleWithToolBar {
	protected static final int ELEVATORDELAY = 3000;
	protected static final int INLEVELDELAY = 1000;
	private static final String FIELD_CALL_BUTTONS_PIN = "callButtonsPin";
	private static final String FIELD_CABIN_BUTTONS_SENSORS_PIN = "cabinButtonsSensorsPin";
	private static final String FIELD_CALL_LIGHTS_PIN = "callLightsPin";
	private static final String FIELD_CABIN_LIGHTS_PIN = "cabinLightsPin";
	private static final String FIELD_MOTOR_SIGNALS_PIN = "motorSignalsPin";
	private static final String FIELD_LEVEL_SIGNALS_PIN = "levelSignalsPin";
	private static final String FIELD_DOOR_SIGNAL_PIN = "doorSignalPin";
	private static final String FIELD_RESET_SIGNAL_PIN = "resetSignalPin";
	private static final String FIELD_INT_PIN = "intPin";
	private static final String FIELD_RTCLOCK_PIN = "rtClockPin";
	private static final String MODULE_ELEVATOR_NAME = "Elevator";
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;

	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
	private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
	private static final int ADRRESS_CONTROL_N_BITS = 7;
	protected static final int RTCLOCKPERIOD = 3000;
	private static final int DEFAULT_ELEVATOR_CLOCK_PERIOD = 500;
	private static final int MIN_ELEVATOR_CLOCK_PERIOD = 100;

	protected OutPin callButtonsPin;
	protected OutPin cabinButtonsSensorsPin;
	protected PullDownInPin callLightsPin;
	protected PullDownInPin cabinLightsPin;
	protected PullDownInPin motorSignalsPin;
	protected PullDownInPin levelSignalsPin;
	protected PullDownInPin doorSignalPin;
	protected EnPin resetSignalPin;
	protected OutPin intPin;
	protected OutPin rtClockPin;

	protected ModuleExtensionSlaveBusReadWrite busInterface;
	protected ModuleExtensionElevator addressableControl;

	/**
	 * These flags are set by calls from outside the simulation step and consumed by update;
	 * clockEvent holds the pending RT clock event so that it can be disabled.
	 */
	protected boolean stopElevatorActive;
	protected boolean startRTClock;
	protected boolean rtClockEventTrue;
	protected RunningEvent clockEvent;
	/**
	 * Packed user input: bits 1 to 6 are the six call buttons, and bits 8 to 15 are the eight
	 * cabin buttons and sensors; bits 0 and 7 are never read.
	 */
	protected int BUTTONSTATE;
	/**
	 * True once a clear has been done for the current reset, so update does not clear again on
	 * every pass while RESET stays at 0.
	 */
	protected boolean reseted;

	// constructors
	public ModuleElevator(String name, int dataNBits, int addrNBits, int nParts, String endian, boolean autoSimul,
			boolean master, int period) {
		super(name, dataNBits, autoSimul, master, period);

		callButtonsPin = new OutPin(this, "BUTT", 6);
		cabinButtonsSensorsPin = new OutPin(this, "SENS", 8);
		callLightsPin = new PullDownInPin(this, "BLEDS", 6);
		cabinLightsPin = new PullDownInPin(this, "CLEDS", 4);
		motorSignalsPin = new PullDownInPin(this, "MOTOR", 2);
		levelSignalsPin = new PullDownInPin(this, "LEVEL", 2);
		doorSignalPin = new PullDownInPin(this, "DOOR", 1);
		resetSignalPin = new EnPin(this, "RESET", 1);
		intPin = new OutPin(this, "STOP", 1);
		rtClockPin = new OutPin(this, "RTClock", 1);
		// buildBusInterface
		addressableControl = new ModuleExtensionElevator(this, null, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts,
				MIN_CONTROL_WORD_PART_WIDTH, endian);
		// The extension and the bus interface refer to each other, so the bus is linked into the
		// extension only after both exist.
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE);
		addressableControl.setSlaveBus(busInterface);
	}

	public ModuleElevator() {
		this(MODULE_ELEVATOR_NAME, 8, 2, 1, "Big-Endian", true, false,
				DEFAULT_ELEVATOR_CLOCK_PERIOD);
	}

	public ModuleElevator(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		callButtonsPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CALL_BUTTONS_PIN));
		cabinButtonsSensorsPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CABIN_BUTTONS_SENSORS_PIN));
		callLightsPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CALL_LIGHTS_PIN));
		cabinLightsPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CABIN_LIGHTS_PIN));
		motorSignalsPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_MOTOR_SIGNALS_PIN));
		levelSignalsPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_LEVEL_SIGNALS_PIN));
		doorSignalPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DOOR_SIGNAL_PIN));
		resetSignalPin = new EnPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RESET_SIGNAL_PIN));
		intPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INT_PIN));
		rtClockPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RTCLOCK_PIN));
		// The address width comes from the ADRRESS_CONTROL_N_BITS constant rather than from a
		// saved value; the JSON keys used here must match those written by savePersistentData.
		addressableControl = new ModuleExtensionElevator(this,
				jsonObjectValue.getObjectFieldValue("addressable control"),
				ModuleElevator.ADRRESS_CONTROL_N_BITS, ModuleElevator.HAS_SUBWORD_ADDRESSING_SUPPORT,
				ModuleElevator.MIN_CONTROL_WORD_PART_WIDTH);
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, ModuleElevator.DATA_BUS_SIDE,
				jsonObjectValue.getObjectFieldValue("bus interface"));
		addressableControl.setSlaveBus(busInterface);

	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		callButtonsPin.save(jGen, FIELD_CALL_BUTTONS_PIN);
		cabinButtonsSensorsPin.save(jGen, FIELD_CABIN_BUTTONS_SENSORS_PIN);
		callLightsPin.save(jGen, FIELD_CALL_LIGHTS_PIN);
		cabinLightsPin.save(jGen, FIELD_CABIN_LIGHTS_PIN);
		motorSignalsPin.save(jGen, FIELD_MOTOR_SIGNALS_PIN);
		levelSignalsPin.save(jGen, FIELD_LEVEL_SIGNALS_PIN);
		doorSignalPin.save(jGen, FIELD_DOOR_SIGNAL_PIN);
		resetSignalPin.save(jGen, FIELD_RESET_SIGNAL_PIN);
		intPin.save(jGen, FIELD_INT_PIN);
		rtClockPin.save(jGen, FIELD_RTCLOCK_PIN);
		addressableControl.save(jGen, "addressable control");
		busInterface.save(jGen, "bus interface");
	}

	// methods
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// initial values
		stopElevatorActive = false;
		startRTClock = false;
		rtClockEventTrue = false;
		clockEvent = null;
		BUTTONSTATE = 0;
		reseted = false;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		stopElevatorActive = false;
		startRTClock = false;
		rtClockEventTrue = false;
		if (clockEvent != null)
			clockEvent.disable();
		clockEvent = null;
		// The elevator is marked as already cleared, so the next update under RESET=0 does not
		// clear it again.
		reseted = true;
	}

	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		super.prepareAndStartElement(startWhenPrepared);
		callButtonsPin.forceDelayedSignalValue(0, 0);
		cabinButtonsSensorsPin.forceDelayedSignalValue(0, 0);
		intPin.forceDelayedSignalValue(0, 0);
		rtClockPin.forceDelayedSignalValue(0, 0);
	}

	@Override
	public void startModuleWithToolBar(boolean resume) {
		super.startModuleWithToolBar(resume);
	}

	@Override
	protected SimGuiElevator getNewSimGui() {
		return new SimGuiElevator(this);
	}

	@Override
	public SimGuiElevator getSimGui() {
		return (SimGuiElevator) super.getSimGui();
	}

	@Override
	public int getMinimumPeriod() {
		return MIN_ELEVATOR_CLOCK_PERIOD;
	}

	@Override
	public int getDefaultPeriod() {
		return DEFAULT_ELEVATOR_CLOCK_PERIOD;
	}

	@Override
	public String getPeriodUnits() {
		return "milliseconds";
	}

	public void clear() {
		stopElevatorActive = false;
		startRTClock = false;
		rtClockEventTrue = false;
		// The GUI is cleared only if one has already been created.
		if (getTrueSimGui() == null)
			;
		else
			((SimGuiElevator) getSimGui()).clear();
		if (clockEvent != null)
			clockEvent.disable();
		clockEvent = null;
		reseted = true;
	}

	// button state
	public int getOutState() {
		return BUTTONSTATE;
	}

	// sets the button state and schedules an update
	public void setOutState(int buttonState) {
		BUTTONSTATE = buttonState;
		// A zero-delay update event makes the new button word reach the output pins on the next
		// simulation step.
		addUpdateEvent(0L);
	}

	/**
	 * Starts a one-shot Alarm that calls ev after delay milliseconds; each call creates its own
	 * Alarm.
	 */
	private void rtOnTime(IAlarmable ev, int delay) {

		IAlarmable callRTOnTime = ev;

		Alarm onTimeAlarm;
		onTimeAlarm = new Alarm(delay, callRTOnTime);

		onTimeAlarm.start();
	}

	public void setDelayedSensor(RunningEvent ev) {
		// runs the event after ELEVATORDELAY milliseconds
		rtOnTime(ev, ELEVATORDELAY);
	}

	public void resetDelayedSensor(RunningEvent ev) {
		// runs the event after INLEVELDELAY milliseconds
		rtOnTime(ev, INLEVELDELAY);
	}

	class RTClockEvent extends RunningEvent {
		// flags an RT clock tick when the alarm fires
		@Override
		protected void perform() {
			// The flag is consumed by signalRTClock on a later update. The event does not re-arm
			// itself, so each startRTClock call yields exactly one tick.
			rtClockEventTrue = true;
			ModuleElevator.this.setModified();
		}
	}

	public void stopElevator(boolean state) {
		stopElevatorActive = state;
		setModified();
	}

	/**
	 * Any pending tick is disabled first, so only the newest clock event can set the flag.
	 */
	public void startRTClock() {
		// start RT clock
		if (clockEvent != null)
			clockEvent.disable();
		startRTClock = true;
		setModified();
		clockEvent = new RTClockEvent();
		rtOnTime(clockEvent, RTCLOCKPERIOD);
	}

	public void stopRTClock() {
		// stop RT clock
		if (clockEvent != null) {
			clockEvent.disable();
			clockEvent = null;
		}
	}

	/**
	 * Across updates, the pin goes low on the first update after startRTClock and high on the
	 * first update after the tick fires; each flag is cleared as it is used, so each edge is
	 * driven once.
	 */
	private void signalRTClock() throws SException {
		// set RTClock signal: low on start, high once the clock event has fired
		if (startRTClock) {
			startRTClock = false;
			rtClockPin.setDelayedSignalValue(0, 0);
		}

		if (!rtClockEventTrue)
			return;

		rtClockEventTrue = false;
		rtClockPin.setDelayedSignalValue(1, 0);
	}

	private void signalStopElevator() throws SException {
		intPin.setDelayedSignalValue(stopElevatorActive ? 1 : 0, 0);
	}

	private int getCallButtons() {
		// Example: BUTTONSTATE 0x0A06 gives call buttons (0x0A06 >> 1) & 0x3f = 0x03, and
		// getSensorsAndButtons gives (0x0A06 >> 8) & 0xff = 0x0A.
		return ((BUTTONSTATE >> 1) & 0x3f);
	}

	private int getSensorsAndButtons() {
		return ((BUTTONSTATE >> 8) & 0xff);
	}

	/**
	 * Layout: bit 0 is the door, bits 1 to 6 the call lights, 8 to 11 the cabin lights, 12 to 13
	 * the motor, and 14 to 15 the level; each mask stops a wide input from spilling into the next
	 * field. Example: door 1, lightsCall 0x05, lights 0x3, motor 2 and level 1 give 0x630B.
	 */
	private int buildElevatorWord(int lightsCall, int lights, int motor, int level, int door) {
		int result;
		result = door & 1;
		result = result | ((lightsCall << 1) & 0x7e);
		result = result | ((lights << 8) & 0xf00);
		result = result | ((motor << 12) & 0x3000);
		result = result | ((level << 14) & 0xc000);
		return result;
	}

	// no commands are used
	public synchronized int executeReadCommand(int commandIndex) {
		return 0;
	}

	public synchronized void executeWriteCommand(int commandIndex, int value) {
	}

	@Override
	public synchronized void update() throws SException {
		// The bus is serviced first, on every update, including while reset is held.
		busInterface.updateBus();
		try {

			// The button outputs are driven before the reset check, so user input still reaches
			// the pins while RESET is 0.
			callButtonsPin.setDelayedSignalValue(getCallButtons(), moduleDelay);

			cabinButtonsSensorsPin.setDelayedSignalValue(getSensorsAndButtons(), moduleDelay);

			// reset signals
			if (resetSignalPin.getSignalValue() == 0) {
				if (!reseted)
					clear();
				return;
			}

			reseted = false;
			// set RTClock signal
			signalRTClock();
			signalStopElevator();
			// set Call buttons and door sensors
			callButtonsPin.setDelayedSignalValue(getCallButtons(), moduleDelay);
			cabinButtonsSensorsPin.setDelayedSignalValue(getSensorsAndButtons(), moduleDelay);

			if (getTrueSimGui() != null) {
				// data is captured as an effectively final local, so the lambda that later runs on
				// the Swing thread sees the pin values read in this update.
				int data = buildElevatorWord(callLightsPin.getSignalValue(), cabinLightsPin.getSignalValue(),
						motorSignalsPin.getSignalValue(), levelSignalsPin.getSignalValue(),
						doorSignalPin.getSignalValue());
				SwingUtilities.invokeLater(() -> getSimGui().getUpdateMsg(data).execute());
			}

		} catch (SException ex) {
			// The error is reported in the simulation message area and then rethrown, so the
			// caller still receives it.
			applicationController.getApplicationGui().printSimulationMessage("error on update elevator");
			throw ex;
		}
	}

}
