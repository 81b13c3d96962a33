/*
 * Drives the simple devices through their simulation windows and checks both the output pins and
 * what the windows show. Tests open displays.cir, buttons.cir, devices.cir or simclock.cir, or
 * build a circuit with drop and connect, then type into text fields, click buttons or dispatch
 * mouse events on the event thread. Static helpers read window components back as values: buttons
 * rightmost first, one segment value per display, lit LEDs as bits, lamp states. Clock tests use
 * startSimulation and poll with waitUntil because running clocks keep changing pins; the others
 * use simulate and settle.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import simguis.HexaDisplay;
import simguis.SimGuiModule;
import simguis.SimGuiModuleToolBar;

import toolbars.SimulationToolBarModule;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The palette's "Simple devices" group, and the switch, clocks and traffic light that circuits name. */
class SimpleDevicesTest {

	/**
	 * One segment pattern per hex digit 0 to F, indexed by the digit and compared with what
	 * segments reads back.
	 */
	private static final int[] HEXA_SEGMENTS = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B, 0x77, 0x1F, 0x4E, 0x3D, 0x4F, 0x47};

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@Test
	void aValueTypedInTheHexadecimalInputIsShownByTheDisplaysTheLedsAndTheOutput() throws Exception {
		open("displays.cir");
		simulate();
		// Opening every window before typing makes their components exist for the reads that
		// follow.
		SimGuiModule input = window("Input"), displays = window("Displays"), segments = window("Segments"), leds = window("Leds"), output = window("Output");

		type(input, "1A2B");
		settle();

		waitUntil(() -> onEventThread(() -> text(output).equals("1A2B")));
		onEventThread(() -> {
			// Displays come back rightmost first, so 1A2B reads as the digits B, 2, A, 1.
			assertEquals(List.of(HEXA_SEGMENTS[0xB], HEXA_SEGMENTS[2], HEXA_SEGMENTS[0xA], HEXA_SEGMENTS[1]), segments(displays));
			// The Segments window shows raw 7-bit groups: 1A2BH & 7FH = 2BH, and (1A2BH >> 7) &
			// 7FH = 34H.
			assertEquals(List.of(0x1A2B & 0x7F, (0x1A2B >> 7) & 0x7F), segments(segments));
			assertEquals(0x1A2B, lit(leds));
			return null;
		});
	}

	@Test
	void pushButtonsDriveTheirBitsWhilePressedAndToggleButtonsKeepTheirState() throws Exception {
		open("buttons.cir");
		simulate();
		List<AbstractButton> push = buttons(window("Push")), toggle = buttons(window("Toggle"));

		// push.get(1) is bit 1, so holding it drives 2; once released, OUT is back to 0.
		press(push.get(1), MouseEvent.MOUSE_PRESSED);
		settle();
		assertEquals(2, pin("Push", "OUT"));
		press(push.get(1), MouseEvent.MOUSE_RELEASED);
		// Toggle 0 clicked once ends on and toggle 1 clicked twice ends off, so OUT is 1 and the
		// selected state sticks.
		onEventThread(() -> { toggle.get(0).doClick(); toggle.get(1).doClick(); toggle.get(1).doClick(); return null; });
		settle();

		assertEquals(0, pin("Push", "OUT"));
		assertEquals(1, pin("Toggle", "OUT"));
		assertEquals(1, module("ToggleOut").getPinByName("IN").getLastSignal());
		assertTrue(toggle.get(0).isSelected());
	}

	@Test
	void theKeypadAnswersTheScanOfTheLineOfThePressedKeyWithItsColumn() throws Exception {
		open("buttons.cir");
		simulate();
		SimGuiModule lines = window("Lines");
		// The key is picked by its label, since findAll's order is not tied to key numbers here.
		AbstractButton key6 = findAll(window("Keypad"), JButton.class).stream().filter(key -> key.getText().equals("6")).findFirst().get();

		press(key6, MouseEvent.MOUSE_PRESSED);
		type(lines, "1");
		settle();
		assertEquals(0, pin("Keypad", "OUT"));
		type(lines, "2");
		settle();
		assertEquals(4, pin("Keypad", "OUT"));
		press(key6, MouseEvent.MOUSE_RELEASED);
		settle();
		assertEquals(0, pin("Keypad", "OUT"));
	}

	/** The buttons of a window, the rightmost (bit 0) first. */
	static List<AbstractButton> buttons(SimGuiModule window) throws Exception {
		List<AbstractButton> buttons = onEventThread(() -> findAll(window, AbstractButton.class));
		// findAll lists the leftmost button first; reversing makes index i the button for bit i.
		Collections.reverse(buttons);
		return buttons;
	}

	static void press(AbstractButton button, int id) throws Exception {
		onEventThread(() -> {
			// The button-down mask is set only on a press, so a press without a release holds a
			// button down, which doClick cannot do.
			button.dispatchEvent(new MouseEvent(button, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	void theRealTimeClockTicksAtItsPeriodAndObeysItsToolBarAndItsWindow() throws Exception {
		open("devices.cir");
		startSimulation();
		ModuleRealTimeClock clock = (ModuleRealTimeClock) module("Clock");
		SimGuiModuleToolBar window = (SimGuiModuleToolBar) window("Clock");
		SimulationToolBarModule toolBar = window.getSimulationToolBar();

		// At least two cycles and a full high-then-low of the LED show the clock is running before
		// it is paused.
		waitUntil(() -> clock.getCycles() >= 2 && pin("ClockLed", "IN") == 1);
		waitUntil(() -> pin("ClockLed", "IN") == 0);
		click(toolBar.getPauseStepButton());
		// Once paused, the pause button is renamed Step, and each later click advances exactly one
		// cycle.
		waitUntil(() -> clock.isPaused() && toolBar.getPauseStepButton().getName().equals("Step"));
		int cycles = clock.getCycles();
		click(toolBar.getPauseStepButton());
		waitUntil(() -> clock.isPaused() && clock.getCycles() == cycles + 1);
		settle();
		assertEquals(0, pin("ClockLed", "IN"), "each step of 100 ms goes up and, in its second half, down");
		click(toolBar.getPauseStepButton());
		waitUntil(() -> clock.isPaused() && clock.getCycles() == cycles + 2);
		settle();
		assertEquals(0, pin("ClockLed", "IN"));
		click(toolBar.getStopButton());
		// Reset becomes usable only after the stop, and it brings the cycle count back to 0.
		waitUntil(() -> clock.isStopped() && toolBar.getResetButton().isEnabled());
		click(toolBar.getResetButton());
		waitUntil(clock::isReady);
		assertEquals(0, clock.getCycles());

		// Applying the window makes the typed period of 250 the clock's period.
		onEventThread(() -> { findAll(window, JTextField.class).get(0).setText("250"); window.applyButtonPressed(); return null; });
		assertEquals(250, clock.getClockPeriod());
	}

	@Test
	void aSimulationMasterStartsPausesAndStopsTheOtherClockAndTheStatusTableSetsAutoStartAndMaster() throws Exception {
		open("devices.cir");
		startSimulation();
		ModuleRealTimeClock master = (ModuleRealTimeClock) module("Clock");
		ModuleSimulationTimeClock slave = (ModuleSimulationTimeClock) module("SimClock");
		SimGuiModuleToolBar masterWindow = (SimGuiModuleToolBar) window("Clock");
		SimulationToolBarModule toolBar = masterWindow.getSimulationToolBar();
		SimGuiModuleToolBar slaveWindow = (SimGuiModuleToolBar) window("SimClock");
		click(toolBar.getStopButton());
		waitUntil(() -> master.isStopped() && slave.isReady());

		// The two double-clicks set SimClock's auto start and Clock's master flag, as the wait
		// then checks; applying both windows turns them into the saved settings.
		doubleClickStatusTable(1, 0);
		doubleClickStatusTable(0, 1);
		waitUntil(() -> slave.isCurrentAutoStart() && master.isCurrentSimulationMaster());
		onEventThread(() -> { slaveWindow.applyButtonPressed(); masterWindow.applyButtonPressed(); return null; });
		assertTrue(slave.isAutoStart() && master.isSimulationMaster());
		click(toolBar.getStartButton());
		// Starting the master also starts the auto-start clock; pausing the master suspends it,
		// and starting again resumes its counting.
		waitUntil(() -> master.isRunning() && slave.isRunning() && slave.getCycles() > 2);
		click(toolBar.getPauseStepButton());
		waitUntil(() -> master.isPaused() && slave.isSuspended());
		int cycles = slave.getCycles();
		click(toolBar.getStartButton());
		waitUntil(() -> !slave.isSuspended() && slave.getCycles() > cycles);
		click(toolBar.getStopButton());
		waitUntil(() -> master.isStopped() && slave.isStopped());
	}

	@Test
	void theSimulationTimeClockSwitchesResetAndTrafficLightDriveTheirPinsAndWindows() throws Exception {
		open("buttons.cir");
		simulate();
		// In buttons.cir, ResetLed is high as soon as the simulation runs.
		assertEquals(1, pin("ResetLed", "IN"));
		design();

		open("devices.cir");
		startSimulation();
		ModuleSimulationTimeClock clock = (ModuleSimulationTimeClock) module("SimClock");
		SimGuiModuleToolBar clockWindow = (SimGuiModuleToolBar) window("SimClock");
		List<AbstractButton> switches = buttons(window("Switch"));
		SimGuiModule lamps = window("Lamps");
		// Starts SimClock from its window and turns on switch 0; typing 5 into Address is what
		// leaves the red and green lamps lit.
		onEventThread(() -> { clockWindow.getSimulationToolBar().getStartButton().doClick(); switches.get(0).doClick(); return null; });
		type(window("Address"), "5");

		waitUntil(() -> clock.getCycles() > 2 && pin("SwitchLed", "IN") == 1);
		waitUntil(() -> onEventThread(() -> lamps(lamps).equals(List.of(true, false, true))));
		// Hiding and reopening the Switch window must not reset the switches or cut their outputs.
		onEventThread(() -> { ((ModuleSwitch) module("Switch")).getSimGui().setVisible(false); return null; });
		window("Switch");  // shown again, the switches keep driving their outputs
		onEventThread(() -> { switches.get(1).doClick(); return null; });
		waitUntil(() -> pin("Switch", "OUT1") == 1);
		assertEquals(1, pin("SwitchLed", "IN"));
		onEventThread(() -> { switches.get(0).doClick(); return null; });
		waitUntil(() -> pin("SwitchLed", "IN") == 0);
	}

	@Test
	void hexadecimalDigitsTakeTheValuesThatFitTheirWidthUpTo32BitsAndTheDisplaysDecodeEveryDigitAndZ() throws Exception {
		newCircuit();
		ModuleHexaInput wide = (ModuleHexaInput) drop("ModuleHexaInput", 20, 20);
		ModuleHexaOutput wideOut = (ModuleHexaOutput) drop("ModuleHexaOutput", 300, 20);
		// Both ends are widened to 8 hex digits (32 bits) and renamed before being wired together.
		onEventThread(() -> { wide.changeNHexaDigits(8); wideOut.changeNHexaDigits(8); wide.setName("Wide"); wideOut.setName("WideOut"); return null; });
		connect(wide, "OUT", wideOut, "IN");
		simulate();
		SimGuiModule input = window("Wide"), output = window("WideOut");
		type(input, "7FFFFFFF");
		settle();
		waitUntil(() -> onEventThread(() -> text(output).equals("7FFFFFFF")));
		assertEquals(0x7FFFFFFF, pin("WideOut", "IN"));
		// 80000000 does not fit, so the field turns pink and the output keeps 7FFFFFFF.
		type(input, "80000000");
		settle();
		assertEquals(new Color(255, 150, 150), findAll(input, JTextField.class).get(0).getBackground());
		assertEquals(0x7FFFFFFF, pin("WideOut", "IN"));
		design();

		open("displays.cir");
		simulate();
		SimGuiModule digits = window("Input"), displays = window("Displays"), leds = window("Leds");
		for (int first = 0; first < 16; first += 4) {
			// Four consecutive digits with first in the lowest nibble, e.g. first = 4 gives 7654H,
			// which displays rightmost first as 4, 5, 6, 7; the four passes cover digits 0 to F.
			int value = (first + 3) << 12 | (first + 2) << 8 | (first + 1) << 4 | first;
			type(digits, String.format("%04X", value));
			// Copies the loop variable so the lambda can capture it.
			int shown = first;
			waitUntil(() -> onEventThread(() -> segments(displays).equals(List.of(HEXA_SEGMENTS[shown], HEXA_SEGMENTS[shown + 1], HEXA_SEGMENTS[shown + 2], HEXA_SEGMENTS[shown + 3]))));
		}
		click(findAll(digits, JButton.class).get(0));  // output to tristate: Z
		// Z leaves every segment off and every LED unlit and disabled.
		waitUntil(() -> onEventThread(() -> segments(displays).equals(List.of(0, 0, 0, 0)) && lit(leds) == 0 && !findAll(leds, JRadioButton.class).get(0).isEnabled()));
	}

	@Test
	void theKeypadAndTheButtonsCombineLinesColumnsAndBits() throws Exception {
		open("buttons.cir");
		simulate();
		SimGuiModule lines = window("Lines");
		List<JButton> keys = findAll(window("Keypad"), JButton.class);
		List<AbstractButton> push = buttons(window("Push"));
		type(lines, "F");
		settle();
		assertEquals(0, pin("Keypad", "OUT"));  // no key pressed
		press(keys.get(15), MouseEvent.MOUSE_PRESSED);  // key F: line 3, column 3
		settle();
		assertEquals(8, pin("Keypad", "OUT"));
		type(lines, "7");
		settle();
		assertEquals(0, pin("Keypad", "OUT"));

		// Two held push buttons drive bits 0 and 1 together; releasing bit 0 leaves 2.
		press(push.get(0), MouseEvent.MOUSE_PRESSED);
		press(push.get(1), MouseEvent.MOUSE_PRESSED);
		settle();
		assertEquals(3, pin("Push", "OUT"));
		press(push.get(0), MouseEvent.MOUSE_RELEASED);
		settle();
		assertEquals(2, pin("Push", "OUT"));
	}

	@Test
	void aSimulationTimeClockStartedWithTheSimulationLeavesTheWindowsShowingAndAnswering() throws Exception {
		open("simclock.cir");
		startSimulation();
		ModuleSimulationTimeClock clock = (ModuleSimulationTimeClock) module("Clock");
		SimulationToolBarModule toolBar = ((SimGuiModuleToolBar) window("Clock")).getSimulationToolBar();
		SimGuiModule output = window("Output");
		waitUntil(() -> clock.getCycles() > 300);
		Thread.sleep(2000);  // the windows' updates outran the event thread: its answers came later and later
		long asked = System.currentTimeMillis();
		click(toolBar.getPauseStepButton());
		waitUntil(clock::isPaused);
		// The pause has to take effect within 2 s despite the backlog the sleep let build up.
		assertTrue(System.currentTimeMillis() - asked < 2000, "the pause is answered at once");
		settle();
		int count = pin("Counter", "OUT");
		// floorMod lets the 8-bit counter wrap: count 4 with 259 cycles gives floorMod(-255, 256)
		// = 1, within one edge.
		assertTrue(Math.floorMod(count - clock.getCycles(), 256) <= 1, "the counter counted the rising edges");
		// The output shows the count as two hex digits.
		waitUntil(() -> onEventThread(() -> text(output).equals(String.format("%02X", count))));
		click(toolBar.getStopButton());
		waitUntil(clock::isStopped);
	}

	@Test
	void aStepOfTheSimulationTimeClockIsOnePeriodOfSimulationTimeUpForItsFirstHalf() throws Exception {
		open("devices.cir");
		startSimulation();
		// Stopping the real-time clock first leaves SimClock as the only thing that moves
		// simulation time.
		click(((SimGuiModuleToolBar) window("Clock")).getSimulationToolBar().getStopButton());
		ModuleSimulationTimeClock clock = (ModuleSimulationTimeClock) module("SimClock");
		SimGuiModuleToolBar window = (SimGuiModuleToolBar) window("SimClock");
		waitUntil(() -> module("Clock").getPinByName("CLOCK_OUT").getLastSignal() == 0 && ((ModuleRealTimeClock) module("Clock")).isStopped());
		// With a period of 31, one step moves simulation time by 31, and CLOCK_OUT last changes at
		// start + 15, the end of its high first half (31 / 2 in integer division).
		onEventThread(() -> { findAll(window, JTextField.class).get(0).setText("31"); window.applyButtonPressed(); return null; });
		settle();
		long start = controller().getSimulationTime();

		click(window.getSimulationToolBar().getPauseStepButton());
		waitUntil(() -> clock.isPaused() && clock.getCycles() == 1);
		assertEquals(start + 31, controller().getSimulationTime());
		assertEquals(start + 15, clock.getPinByName("CLOCK_OUT").lastTimeChanged());
		assertEquals(0, pin("SimClockLed", "IN"));
		// The second field of the window shows the cycle count, 1 after one step.
		waitUntil(() -> onEventThread(() -> findAll(window, JTextField.class).get(1).getText().equals("1")));
	}

	/** Which of the red, orange and green lamps are lit. */
	static List<Boolean> lamps(SimGuiModule window) {
		List<Boolean> lit = new ArrayList<>();
		for (JRadioButton lamp : findAll(window, JRadioButton.class))
			lit.add(0, lamp.getIcon() != null);
		return lit;
	}

	static void click(AbstractButton button) throws Exception {
		// Waiting until the button is enabled keeps a click from being lost while the button is
		// still disabled.
		waitUntil(button::isEnabled);
		onEventThread(() -> { button.doClick(); return null; });
	}

	/** Double-clicks a cell of the simulation status table. */
	static void doubleClickStatusTable(int row, int column) throws Exception {
		// The table's private mouseClicks counter, read by reflection, must be 0 before the
		// presses, so the clicks of one double-click are not merged with the clicks of the one
		// before.
		JTable table = findAll(start(), JTable.class).get(0);
		java.lang.reflect.Field pendingClicks = table.getClass().getDeclaredField("mouseClicks");
		pendingClicks.setAccessible(true);
		waitUntil(() -> pendingClicks.getInt(table) == 0);  // the click before is over
		onEventThread(() -> {
			java.awt.Rectangle cell = table.getCellRect(row, column, true);
			// Two presses with click counts 1 and 2 at a point just inside the cell make one
			// double-click.
			for (int i = 1; i <= 2; i++)
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, i, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Opens the simulation window of a module as a double-click does. */
	static SimGuiModule window(String moduleName) throws Exception {
		core.ModuleWithSimGui module = (core.ModuleWithSimGui) module(moduleName);
		return onEventThread(() -> {
			// The window is shown in simulation mode, so its components exist when the caller
			// reads it.
			module.showGui(Globals.ApplicationMode.SIMULATION);
			return module.getSimGui();
		});
	}

	static void type(SimGuiModule window, String text) throws Exception {
		// Each of these windows keeps its value in its first text field.
		onEventThread(() -> { findAll(window, JTextField.class).get(0).setText(text); return null; });
	}

	static String text(SimGuiModule window) {
		return findAll(window, JTextField.class).get(0).getText();
	}

	/** The segments of each display of the window, the rightmost display first, as bits of the display's 7-segment value. */
	static List<Integer> segments(SimGuiModule window) {
		List<Integer> values = new ArrayList<>();
		for (HexaDisplay display : findAll(window, HexaDisplay.class)) {
			int value = 0;
			for (Component segment : display.getComponents())
				value = (value << 1) | (((AbstractButton) segment).isSelected() ? 1 : 0);
			values.add(value);
		}
		Collections.reverse(values);
		return values;
	}

	/** The LEDs that are lit, as the bits of a value. */
	static int lit(SimGuiModule window) {
		int value = 0;
		for (JRadioButton led : findAll(window, JRadioButton.class))
			value = (value << 1) | (led.isSelected() ? 1 : 0);
		return value;
	}
}
