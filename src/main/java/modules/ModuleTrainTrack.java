/*
 * Simulates a train-track peripheral whose registers a bus master reads and writes through a slave
 * bus extension. Each access goes to the 2D track window, the simulation GUI or a serial mockup
 * controller, depending on the selected simulation interface. Register reads return through the
 * shared readValue field: executeReadCommand zeroes it, the matching case stores a result and the
 * method returns it. The lifecycle overrides keep the 2D track animation stopped unless the module
 * is running. After every handled access, the interrupt pin follows the 2D sensor event queue.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import application.Globals;

import core.ModuleWithToolBar;

import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.MockupIOException;
import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import extensions.ModuleExtensionSlaveBusReadWrite;
import extensions.ModuleExtensionTrainTrack;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;

import javax.swing.SwingUtilities;

import modules.train.Controller;
import modules.train.MockupController;
import modules.train.SensorEvent;
import modules.train.Train;

import pins.EnPin;
import pins.OutPin;
import pins.Pin;

import simguis.SimGuiTrainTrack;

/**
 * Fields fall into four groups: register addresses, mockup codes, persisted pins and extensions,
 * and per-run state that initTransientData and reset rebuild.
 */
public class ModuleTrainTrack extends ModuleWithToolBar {

	// Interface Addresses, from simulation GUI
	private static final int DATA_BUS_SIZE = 8;
	private static final int ADDRESS_BUS_SIZE = 5;
	/**
	 * The shown cases decode only the sixteen addresses 0x0 to 0xF. Any other address on the 5-bit
	 * bus matches no case, so it only refreshes the interrupt.
	 */
	private static final int LCD_DISPLAY_0 = 0x0;
	private static final int LCD_DISPLAY_1 = 0x1;
	private static final int SPEED_SLIDERS = 0x2;
	private static final int BUTTON_GRID_1 = 0x3;
	private static final int BUTTON_GRID_2 = 0x4;
	private static final int ARROWS = 0x5;
	private static final int PRESS_BUTTONS = 0x6;
	private static final int TOGGLE_BUTTONS = 0x7;
	private static final int LEDS = 0x8;
	private static final int TRAFFIC_LIGHTS = 0x9;
	private static final int CROSS_ROAD_LIGHTS = 0xA;
	private static final int ELEMENTS = 0xB;
	private static final int TRAINS_ID_OP = 0xC;
	private static final int TRAINS_ARG = 0xD;
	private static final int NUMBER_SENSOR_EVENTS = 0xE;
	private static final int SENSOR_READ = 0xF;

	// Constants for Mockup
	private static final int TRAFFIC_LIGHT_GRAY = 0;
	/**
	 * These are the state codes in the two low bits of a TRAFFIC_LIGHTS write. Cross-road lights
	 * reuse GRAY and RED because their state is a single bit.
	 */
	private static final int TRAFFIC_LIGHT_RED = 1;
	private static final int TRAFFIC_LIGHT_GREEN = 2;
	private static final int TRAFFIC_LIGHT_YELLOW = 3;
	/**
	 * These are the instruction codes in the two low bits of an ELEMENTS write. Values 0 and 3
	 * move nothing on the 2D track.
	 */
	private static final int ELEMENTS_PULL_TO_FIRST = 1;
	private static final int ELEMENTS_PULL_TO_LAST = 2;
	/**
	 * These operation codes sit in the low nibble latched by a TRAINS_ID_OP write and are applied
	 * on the next TRAINS_ARG write.
	 */
	private static final int TRAINS_OP_CHANGE_SPEED = 0;
	private static final int TRAINS_OP_CHANGE_LIGHT = 1;
	private static final int TRAINS_OP_CHANGE_PHYSICS = 15;

	// Element Labels
	private static final String FIELD_RESET_PIN = "resetPin";
	/**
	 * savePersistentData writes these field names and the JSON constructor reads them, so both
	 * must stay equal.
	 */
	private static final String FIELD_INTERRUPT_PIN = "interruptPin";
	private static final String MODULE_TRAIN_TRACK_NAME = "Train track";
	private static final String INTERRUPT_PIN_NAME = "INT";
	private static final String RESET_PIN_NAME = "RESET";

	// Attributes for checkable attributes
	private static final int DEFAULT_TRAIN_CLOCK_PERIOD = 500;
	/**
	 * The clock period also sets the 2D animation sleep time to period/5, which is 100 ms at the
	 * default and 20 ms at the minimum.
	 */
	private static final int MIN_TRAIN_CLOCK_PERIOD = 100;
	
	// Initial attributes/ HDL config
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;
	private static final int MIN_CONTROL_WORD_PART_WIDTH = 8;
	/**
	 * This is the address width passed to the control extension when it is rebuilt from JSON.
	 */
	private static final int ADRRESS_CONTROL_N_BITS = 0x7;

	// Element GUI Attributes (for extension modules)
	protected EnPin resetPin;
	protected OutPin interruptPin;

	// Sub-Elements
	protected ModuleExtensionSlaveBusReadWrite busInterface;
	protected ModuleExtensionTrainTrack addressableControl;

	// Transient variables
	private Controller trainController;
	/**
	 * initTransientData sets this to 1, and updateInterrupt uses it as the delay for each new
	 * interrupt level.
	 */
	private int interruptDelay;
	private int readDelay;
	/**
	 * A TRAINS_ID_OP write latches trainOperation and trainId, and the next TRAINS_ARG write
	 * consumes them. The two registers must be written in that order.
	 */
	private int trainOperation;
	private int trainId;
	private int lastWritingValue;
	private int lastResetValue;
	/**
	 * This field selects the backend for every register access. setSimulationInterface creates
	 * mockupController only for the two mockup modes.
	 */
	private SimulationInterface simulationInterface;
	private MockupController mockupController;
	/**
	 * Holds the last read result. It is zeroed before each read, so a read that stores nothing
	 * returns 0.
	 */
	private int readValue;

	// Simulation Interface States (At the end of the file)

	// Constructor for general module (module factory)
	public ModuleTrainTrack(String name, int dataNBits, int addrNBits, int nParts, String endian,
			boolean autoSimul, boolean master, int period) {
		// Build order matters: the bus interface needs addressableControl already built, and
		// setSlaveBus then links the control back to it.
		super(name, dataNBits, autoSimul, master, period);

		// Create pins
		interruptPin = new OutPin(this, INTERRUPT_PIN_NAME, 1);
		resetPin = new EnPin(this, RESET_PIN_NAME, 1, Pin.Shape.CIRCLE);

		// Create sub-elements
		addressableControl = new ModuleExtensionTrainTrack(this, null, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts, MIN_CONTROL_WORD_PART_WIDTH, endian);
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE);
		addressableControl.setSlaveBus(busInterface);
	}

	// Constructor for default module (5bit address/8bit data/Big-Endian)
	public ModuleTrainTrack() {
		// Defaults to one part, auto simulation, slave mode and the 500 ms default period.
		this(MODULE_TRAIN_TRACK_NAME, DATA_BUS_SIZE, ADDRESS_BUS_SIZE, 1, "Big-Endian", true, false, DEFAULT_TRAIN_CLOCK_PERIOD);
	}

	// Constructor to reconstruct saved modules
	public ModuleTrainTrack(JsonObjectValue json) throws SJsonParserException {
		super(json);
		// Restores pins and extensions from the same field names that savePersistentData writes.
		resetPin = new EnPin(this, json.getObjectFieldValue(FIELD_RESET_PIN));
		interruptPin = new OutPin(this, json.getObjectFieldValue(FIELD_INTERRUPT_PIN));
		addressableControl = new ModuleExtensionTrainTrack(this, json.getObjectFieldValue("addressable control"), ADRRESS_CONTROL_N_BITS, HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_CONTROL_WORD_PART_WIDTH);
		busInterface = new ModuleExtensionSlaveBusReadWrite(this, addressableControl, DATA_BUS_SIDE, json.getObjectFieldValue("bus interface"));
		addressableControl.setSlaveBus(busInterface);
	}

	// Saves module into a JSON object
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		// Each part is saved under its own name, and the JSON constructor reads them back by those
		// names.
		super.savePersistentData(jGen);
		resetPin.save(jGen, FIELD_RESET_PIN);
		interruptPin.save(jGen, FIELD_INTERRUPT_PIN);
		addressableControl.save(jGen, "addressable control");
		busInterface.save(jGen, "bus interface");
	}

	// Initializes transient data
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// reset(true) also resets the simulation GUI and disables the module before the counters
		// are set.
		reset(true);
		lastWritingValue = -1;
		interruptDelay = 1;
		readDelay = 1;
		// Every initialisation falls back to the 2D interface and drops the mockup reference.
		simulationInterface = SimulationInterface.SI_2D;
		mockupController = null;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		// Rebuilds the track window at its old position, resets the mockup if present, and marks
		// no write as seen yet.
		reset(true);
		lastWritingValue = -1;
	}

	@Override
	public void prepareAndStartElement(boolean resuming) {
		// the 2D track window opens with the simulation, its trains still until the module starts
		try {
			// The controller is created on the first start and reused afterwards. Its animation is
			// stopped here and resumed only in startModuleWithToolBar. With a 500 ms period the
			// sleep time is 100 ms.
			if (trainController == null) trainController = new Controller(this);
			trainController.stopSimulation();
			trainController.setSleepTime(getClockPeriod() / 5);
			// Copies the controller into an effectively final local for the lambda, which runs on
			// the Swing event thread.
			Controller shownController = trainController;
			SwingUtilities.invokeLater(() -> shownController.setVisible(true));
		} catch (Train.VehiclePlacementException e) {
			e.printStackTrace();
		}
		super.prepareAndStartElement(resuming);
		// Forces the interrupt line low with zero delay at start.
		interruptPin.forceDelayedSignalValue(0, 0);
	}

	@Override
	public void startModuleWithToolBar(boolean resuming) {
		super.startModuleWithToolBar(resuming);
		// Resumes the animation only after the base class has started the module.
		if (trainController != null) trainController.resumeSimulation();
	}

	// Pause, suspension and stop also reach the animation of the 2D track
	@Override
	public void beginPauseRequest(PauseOperationEvent request) {
		// Stops the animation before the pause is forwarded, so trains do not move while paused.
		if (trainController != null) trainController.stopSimulation();
		super.beginPauseRequest(request);
	}

	@Override
	public void beginSuspendRequest(SuspendOperationEvent request) {
		if (trainController != null) trainController.stopSimulation();
		super.beginSuspendRequest(request);
	}

	@Override
	public void beginStopRequest(StopOperationEvent request) {
		if (trainController != null) trainController.stopSimulation();
		super.beginStopRequest(request);
	}

	@Override
	public void simulationHasStopped() {
		super.simulationHasStopped();
		// The animation stays stopped once the simulation ends.
		if (trainController != null) trainController.stopSimulation();
	}

	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
		super.applicationModeChanged(newApplicationMode);
		// Hides the track window when leaving simulation mode. prepareAndStartElement shows it
		// again.
		if (trainController != null && newApplicationMode != Globals.ApplicationMode.SIMULATION) trainController.setVisible(false);
	}

	// returns a new SimGuiTrainTrack to be used as gui
	@Override
	protected SimGuiTrainTrack getNewSimGui() {
		return new SimGuiTrainTrack(this);
	}

	// returns current SimGuiTrainTrack being used as gui
	@Override
	public SimGuiTrainTrack getSimGui() {
		// The cast relies on getNewSimGui creating a SimGuiTrainTrack.
		return (SimGuiTrainTrack) super.getSimGui();
	}

	@Override
	public int getMinimumPeriod() {
		return MIN_TRAIN_CLOCK_PERIOD;
	}

	@Override
	public int getDefaultPeriod() {
		return DEFAULT_TRAIN_CLOCK_PERIOD;
	}

	@Override
	public String getPeriodUnits() {
		return "milliseconds";
	}

	// Sets module's simulation interface to chosen one
	public void setSimulationInterface(SimulationInterface simulationInterface) throws MockupIOException {
		// Selecting the current interface does nothing. An open mockup connection is closed and
		// the interface falls back to 2D before a new one opens, so if the new connection throws,
		// the module stays on 2D.
		if (this.simulationInterface == simulationInterface)
			return;
		if (mockupController != null) {
			mockupController.close();
			mockupController = null;
			this.simulationInterface = SimulationInterface.SI_2D;
		}
		if (simulationInterface == SimulationInterface.SI_MOCKUP_COMPLETE || simulationInterface == SimulationInterface.SI_MOCKUP_PARTIAL) {
			// The port stored on the enum constant picks the constructor. With no port, the
			// no-argument constructor is used.
			if (simulationInterface.getPort() == null) mockupController = new MockupController();
			else mockupController = new MockupController(simulationInterface.getPort());
		}
		this.simulationInterface = simulationInterface;
	}

	public SimulationInterface getSimulationInterface() {
		return simulationInterface;
	}

	// Read of a register by the bus
	public synchronized int executeReadCommand(int command) {
		// Synchronized with update and writes, so readValue cannot change between the zeroing and
		// the return.
		readValue = 0;
		executeCommand(command, 0, false, true);
		return readValue;
	}

	// Write of a register by the bus
	public synchronized void executeWriteCommand(int command, int value) {
		executeCommand(command, value, true, false);
	}

	// Simulates the modules inner workings
	@Override
	public synchronized void update() throws SException {

		// Update bus interface digital IO communication; to call on every update
		busInterface.updateBus();
	}

	private void executeCommand(int addressed, int dataValue, boolean writeEnable, boolean readEnable) {
		try {
			// An SException from a register access is printed and shown as a simulation message,
			// not passed to the bus caller.
			executeBusCommand(addressed, dataValue, writeEnable, readEnable);
		} catch (SException e) {
			e.printStackTrace();
			getApplicationController().getApplicationGui().printSimulationMessage(e.toString());
		}
	}

	private void executeBusCommand(int addressed, int dataValue, boolean writeEnable, boolean readEnable) throws SException {
		// Set by the 2D cases that change the track. It schedules one repaint after the switch.
		boolean graphicsUpdated = false;
		
		// handle read/write value according to address and data

		switch (addressed) {

		case LCD_DISPLAY_0:
		case LCD_DISPLAY_1:
			if (readEnable)
				return;
			{
				// lcdNum is 0 or 1. In 2D mode, writing 0 clears that display and any other value
				// is written as one character.
				int lcdNum = (addressed - LCD_DISPLAY_0);
				switch (simulationInterface) {
				case SI_MOCKUP_COMPLETE:
					if (lcdNum == 0)
						mockupController.writeToLcd(MockupController.LcdDisplay.TOP, (char) dataValue);
					else
						mockupController.writeToLcd(MockupController.LcdDisplay.BOTTOM, (char) dataValue);
					break;
				default:
					if (dataValue == 0)
						getSimGui().clearLcd(lcdNum);
					else
						getSimGui().writeCharOnLcd(lcdNum, (char) dataValue);
				}
			}
			break;

		case SPEED_SLIDERS:
			if (writeEnable) {
				switch (simulationInterface) {
				case SI_3D:
				case SI_MOCKUP_COMPLETE:
					break;
				default:
				{
					// The write layout is: bits 5-4 hold slider 0's magnitude with bit 7 as its
					// sign, and bits 1-0 hold slider 1's magnitude with bit 3 as its sign. For
					// example, 0x92 gives slider 0 = -1 and slider 1 = 2.
					int slider0Val = (dataValue&0x30)>>4;
					if ((dataValue&0x80)!=0) slider0Val *= -1;
					int slider1Val = (dataValue&0x3);
					if ((dataValue&0x8)!=0) slider1Val *= -1;
					getSimGui().setSliderValue(0, slider0Val);
					getSimGui().setSliderValue(1, slider1Val);
				}
				break;
				}
				// A write ends here, so only reads reach the block below.
				break;
			}
			{
				int digit = 0;
				int slider0Val = 0;
				int slider1Val = 0;
				switch (simulationInterface) {
				case SI_2D:
				case SI_MOCKUP_PARTIAL:
					slider0Val = getSimGui().getSliderValue(0);
					slider1Val = getSimGui().getSliderValue(1);
					// Reads pack each slider into a nibble, with bit 3 of the nibble for the sign.
					// Slider 0 = -1 and slider 1 = 2 give 9, shifted to 0x90, plus 2, which is
					// 0x92.
					if (slider0Val < 0) digit += 8; 
					digit += Math.abs(slider0Val); 
					digit <<= 4;
					if (slider1Val < 0) digit += 8; 
					digit += Math.abs(slider1Val);
					break;
				case SI_MOCKUP_COMPLETE:
					slider0Val = mockupController.getSpeedSliderValue(MockupController.SpeedSlider.TOP);
					slider1Val = mockupController.getSpeedSliderValue(MockupController.SpeedSlider.BOTTOM);
					if (slider0Val < 0) digit += 8; 
					digit += Math.abs(slider0Val); 
					digit <<= 4;
					if (slider1Val < 0) digit += 8; 
					digit += Math.abs(slider1Val);
					break;
				case SI_3D:
					// In 3D mode the read leaves digit at 0.
					break;
				}
				writeValueToDatabus(digit);
				break;
			}

		case BUTTON_GRID_1:
			if (writeEnable)
				return;
			switch (simulationInterface) {
			case SI_MOCKUP_COMPLETE:
				// The mockup keypad word packs grid 1 in bits 7-0, grid 2 in bits 15-8 and the
				// arrows in bits 20-16. The three registers each extract their own part.
				writeValueToDatabus(mockupController.getKeyPadValue()&0xFF);
				break;
			case SI_2D:
			default:
				writeValueToDatabus(getSimGui().getButtonPadLowerByteValue());
			}
			break;

		case BUTTON_GRID_2:
			if (writeEnable)
				return;
			switch (simulationInterface) {
			case SI_MOCKUP_COMPLETE:
				writeValueToDatabus((mockupController.getKeyPadValue()&0xFF00)>>8);
				break;
			case SI_2D:
			default:
				writeValueToDatabus(getSimGui().getButtonPadUpperByteValue());
			}
			break;

		case ARROWS:
			if (writeEnable)
				return;
			switch (simulationInterface) {
			case SI_MOCKUP_COMPLETE:
				writeValueToDatabus((mockupController.getKeyPadValue()&0x1F0000)>>16);
				break;
			case SI_2D:
			default:
				writeValueToDatabus(getSimGui().getDirectionalPadValue());
			}
			break;

		case PRESS_BUTTONS:
			if (writeEnable)
				return;
			switch (simulationInterface) {
			case SI_MOCKUP_COMPLETE:
				writeValueToDatabus(mockupController.getPushButtonsValue());
				break;
			case SI_2D:
			default:
				writeValueToDatabus(getSimGui().getPushButtonsValue());
			}
			break;

		case TOGGLE_BUTTONS:
			if (writeEnable)
				return;
			switch (simulationInterface) {
			case SI_MOCKUP_COMPLETE:
				writeValueToDatabus(mockupController.getToggleButtonsValue());
				break;
			case SI_2D:
			default:
				writeValueToDatabus(getSimGui().getToggleButtonsValue());
			}
			break;

		case LEDS:
			if (readEnable)
				return;
			switch (simulationInterface) {
			case SI_MOCKUP_COMPLETE:
				mockupController.setLedsValue(dataValue);
				break;
			case SI_2D:
			default:
				getSimGui().setLedsValue(dataValue);
			}
			break;

		case TRAFFIC_LIGHTS:
			if (readEnable)
				return;
		{
			// Bits 7-2 give the light id (0 to 63) and bits 1-0 give its state. For example, 0x0E
			// sets light 3 to green.
			int trafficLightId = (dataValue&0xFC)>>2;
			int trafficLightState = dataValue&0x3;
			System.err.println("Settings traffic light " + trafficLightId + " to " + trafficLightState);
			switch (simulationInterface) {
			case SI_2D:
				switch (trafficLightState) {
				case TRAFFIC_LIGHT_GRAY:
					trainController.changeTrafficLightToColor(trafficLightId, Color.gray);
					break;
				case TRAFFIC_LIGHT_RED:
					trainController.changeTrafficLightToColor(trafficLightId, Color.red);
					break;
				case TRAFFIC_LIGHT_GREEN:
					trainController.changeTrafficLightToColor(trafficLightId, Color.green);
					break;
				case TRAFFIC_LIGHT_YELLOW:
					trainController.changeTrafficLightToColor(trafficLightId, Color.YELLOW);
					break;
				}
				graphicsUpdated = true;
				break;
			case SI_3D:
				break;
			case SI_MOCKUP_COMPLETE:
			case SI_MOCKUP_PARTIAL:
			default:
				// Both mockup modes forward the raw id and state unchanged.
				mockupController.setTrafficLight(trafficLightId, trafficLightState);
			}
		}
		break; 


		case CROSS_ROAD_LIGHTS:
			if (readEnable)
				return;
		{
			// Bits 7-1 give the signal id and bit 0 gives gray or red. In 2D the id is shifted by
			// 8 into the same id space as the traffic lights, so 0x05 turns light 10 red.
			int crossRoadSignalId = (dataValue&0xFE)>>1;
			int crossRoadSignalState = dataValue&0x1;
			switch (simulationInterface) {
			case SI_2D:
				crossRoadSignalId += 8;
				switch (crossRoadSignalState) {
				case TRAFFIC_LIGHT_GRAY:
					trainController.changeTrafficLightToColor(crossRoadSignalId, Color.gray);
					break;
				case TRAFFIC_LIGHT_RED:
					trainController.changeTrafficLightToColor(crossRoadSignalId, Color.red);
					break;
				}
				graphicsUpdated = true;
				break;
			case SI_3D:
				break;
			case SI_MOCKUP_COMPLETE:
			case SI_MOCKUP_PARTIAL:
			default:
				mockupController.setCrossRoadLight(crossRoadSignalId, crossRoadSignalState);
			}
		}
		break; 

		case ELEMENTS:
			if (readEnable)
				return;
		{
			// Bits 7-2 give the element id and bits 1-0 the instruction. In 2D an unknown
			// instruction moves nothing but still requests a repaint.
			int elementId = (dataValue&0xFC)>>2;
			int elementInstruction = dataValue&0x3;
			switch (simulationInterface) {
			case SI_2D:
				switch (elementInstruction) {
				case ELEMENTS_PULL_TO_FIRST:
					trainController.pullElementTowardFirstPosition(elementId);
					break;
				case ELEMENTS_PULL_TO_LAST:
					trainController.pullElementTowardLastPosition(elementId);
					break;
				}
				graphicsUpdated = true;
				break;
			case SI_3D:
				break;
			case SI_MOCKUP_COMPLETE:
			case SI_MOCKUP_PARTIAL:
			default:
				mockupController.setTrackElement(elementId, elementInstruction);
			}
		}
		break; 

		case TRAINS_ID_OP:
			if (readEnable)
				return;
		{
			// No action happens yet. For example, 0x31 latches train 3 with operation 1 (light).
			trainId = (dataValue&0xF0)>>4;
			trainOperation = dataValue&0xF;
		}
		break; 

		case TRAINS_ARG:
			if (readEnable)
				return;
		{
			// Bit 7 is the direction and bits 6-0 the speed. Bit 0 is also read as the light or
			// physics flag, depending on the latched operation.
			int dataValueNoDirection = (dataValue&0x7F); // remove msb (direction)
			boolean trainDirection = (dataValue&0x80) != 0;
			boolean physicsState = (dataValue&0x1) != 0;
			switch (trainOperation) {
			case TRAINS_OP_CHANGE_LIGHT:
				switch (simulationInterface) {
				case SI_2D:
				case SI_3D:
					break;
				case SI_MOCKUP_COMPLETE:
				case SI_MOCKUP_PARTIAL:
				default:
				{
					boolean lightOn = (dataValue&0x1) != 0;
					mockupController.setTrain(trainId);
					mockupController.setTrainLight(lightOn);
				}
				}
				break;
			case TRAINS_OP_CHANGE_SPEED:
				switch (simulationInterface) {
				case SI_2D:
					// The 2D speed is scaled by integer division, so small values can round to 0
					// on the track.
					trainController.updateSpeed(trainId, (dataValueNoDirection * Train.topSimulatorSpeed) / MockupController._MAXIMUM_TRAIN_SPEED_, trainDirection);
					break;
				case SI_3D:
					break;
				case SI_MOCKUP_COMPLETE:
				case SI_MOCKUP_PARTIAL:
				default:
					mockupController.setTrain(trainId);
					// The mockup takes a signed speed, negative when bit 7 is set. For example,
					// 0x85 sends -5.
					mockupController.setTrainSpeed((dataValue&0x80)==0 ? dataValueNoDirection : (-dataValueNoDirection));
				}
				break;
			case TRAINS_OP_CHANGE_PHYSICS:
				// Physics goes to the 2D controller whatever interface is selected.
				trainController.togglePhysics(physicsState);
				break;
			default:
			}
		}
		break;

		case NUMBER_SENSOR_EVENTS:
			if (writeEnable)
				return;
			switch (simulationInterface) {
			case SI_2D:
				// Reports how many sensor events are waiting, without consuming any.
				writeValueToDatabus(trainController.track.sensorEventQueue.getNumberOfEvents());
				break;
			case SI_MOCKUP_COMPLETE:
			case SI_MOCKUP_PARTIAL:
				writeValueToDatabus(mockupController.getNumberOfEvents());
			case SI_3D:
			default:
			}
			break;

		case SENSOR_READ:
			if (writeEnable)
				return;
		{
			switch (simulationInterface) {
			case SI_2D:
				// An empty queue returns early, leaving 0 and skipping the interrupt update.
				// Dequeue consumes the event, so successive reads return successive events.
				if (!trainController.track.sensorEventQueue.hasElements()) return;
				SensorEvent event = trainController.track.sensorEventQueue.dequeue();
				System.err.println("Reading event " + event.toString());
				int eventInfo = 0;
				if (event.wasRemoved()) {
					// When wasRemoved is true, the result is the bare sensor id.
					eventInfo = event.getSensorId() | 0b0;
					System.err.println("Sensor n\u00c2\u00bc: " + eventInfo);
				}
				else {
					// Otherwise the train id is shifted left by one, and bit 0 is 0 for a forward
					// sensor and 1 otherwise. Train 3 gives 6 or 7.
					eventInfo = event.getTrainId()<<1;
					System.err.println("Comboio n\u00c2\u00bc: " + (eventInfo>>1));
					eventInfo += (event.isForwardSensor()?0:1);
					System.err.println("Evento: " + eventInfo + "\n");
				}
				writeValueToDatabus(eventInfo);
				break;
			case SI_3D:
				break;
			case SI_MOCKUP_COMPLETE:
			case SI_MOCKUP_PARTIAL:
			default:
				// With no mockup events the read stays 0. Otherwise it returns the top event's
				// info.
				if (mockupController.getNumberOfEvents()==0) return;
				writeValueToDatabus(mockupController.getTopEventInfo());
			}
			break;
		}

		default:
		}

		// The repaint runs the controller as a Runnable on the Swing event thread, after the
		// interrupt has been refreshed.
		updateInterrupt();
		if (graphicsUpdated) SwingUtilities.invokeLater(trainController);
	}

	// Update interrupt Pin value
	public void updateInterrupt() {
		// Interrupt pin
		if (simulationInterface == SimulationInterface.SI_2D)
			try {
				// The interrupt is driven only in 2D mode. It stays high while events are queued
				// and drops once reads have drained them.
				if (trainController.track.sensorEventQueue.hasElements()) interruptPin.setDelayedSignalValue(1, interruptDelay);
				else interruptPin.setDelayedSignalValue(0, interruptDelay);
			} catch (SSignalConflictException e) {
				e.printStackTrace();
				getApplicationController().getApplicationGui().printSimulationMessage("Signal Conflict Exception: " + e);
			}
	}

	// The value read from the register
	private void writeValueToDatabus(int value) throws SException {
		// Stores the value that executeReadCommand returns.
		readValue = value;
	}

	// Reset simulation, resetting graphics if requested
	public void reset(boolean resetSimGui) {
		// The track window is rebuilt at its previous screen position, discarding the old track
		// state. It stays hidden when the GUI is also reset and is shown otherwise.
		if (resetSimGui) super.resetSim();
		if (trainController != null){
			Point p = trainController.getLocation();
			trainController.dispose();
			try {
				trainController = new Controller(this);
			} catch (Train.VehiclePlacementException e) {
				e.printStackTrace();
			}
			trainController.setLocation(p);
			if (!resetSimGui) trainController.setVisible(true);
		}
		// the trains of the mock-up stop and its events are dropped
		if (mockupController != null)
			try {
				// Mock-up reset failures are reported as simulation messages, not thrown.
				mockupController.reset();
			} catch (MockupIOException e) {
				getApplicationController().getApplicationGui().printSimulationMessage(e.toString());
			}
		setEnable(false);
	}
	
	// Simulation interface options
	public enum SimulationInterface {
		/**
		 * Enum constants are single instances, so a port set on a constant is shared by every
		 * module that selects it.
		 */
		SI_2D, SI_3D, SI_MOCKUP_COMPLETE, SI_MOCKUP_PARTIAL;
		
		public void setPort(String port) {
			this.port = port;
		}
		public String getPort() {
			return port;
		}
		private String port;
		{
			port = null;
		}
	}

}
