package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import cynoTor.HexaDisplay;
import cynoTor.SimGuiModule;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The palette's "Simple devices" group, and the switch, clocks and traffic light that circuits name. */
class SimpleDevicesTest {

	private static final int[] HEXA_SEGMENTS = {0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B, 0x77, 0x1F, 0x4E, 0x3D, 0x4F, 0x47};

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@Test
	void aValueTypedInTheHexadecimalInputIsShownByTheDisplaysTheLedsAndTheOutput() throws Exception {
		open("displays.cir");
		simulate();
		SimGuiModule input = window("Input"), displays = window("Displays"), segments = window("Segments"), leds = window("Leds"), output = window("Output");

		type(input, "1A2B");
		settle();

		waitUntil(() -> onEventThread(() -> text(output).equals("1A2B")));
		onEventThread(() -> {
			assertEquals(List.of(HEXA_SEGMENTS[0xB], HEXA_SEGMENTS[2], HEXA_SEGMENTS[0xA], HEXA_SEGMENTS[1]), segments(displays));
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

		press(push.get(1), MouseEvent.MOUSE_PRESSED);
		settle();
		assertEquals(2, pin("Push", "OUT"));
		press(push.get(1), MouseEvent.MOUSE_RELEASED);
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
		AbstractButton key6 = all(window("Keypad"), JButton.class).stream().filter(key -> key.getText().equals("6")).findFirst().get();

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
		List<AbstractButton> buttons = onEventThread(() -> all(window, AbstractButton.class));
		Collections.reverse(buttons);
		return buttons;
	}

	static void press(AbstractButton button, int id) throws Exception {
		onEventThread(() -> {
			button.dispatchEvent(new MouseEvent(button, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Opens the simulation window of a module as a double-click does. */
	static SimGuiModule window(String moduleName) throws Exception {
		core.ModuleWithSimGui module = (core.ModuleWithSimGui) module(moduleName);
		return onEventThread(() -> {
			module.showGui(Globals.ApplicationMode.SIMULATION);
			return module.getSimGui();
		});
	}

	static void type(SimGuiModule window, String text) throws Exception {
		onEventThread(() -> { all(window, JTextField.class).get(0).setText(text); return null; });
	}

	static String text(SimGuiModule window) {
		return all(window, JTextField.class).get(0).getText();
	}

	/** The segments of each display of the window, the rightmost display first, as bits of the display's 7-segment value. */
	static List<Integer> segments(SimGuiModule window) {
		List<Integer> values = new ArrayList<>();
		for (HexaDisplay display : all(window, HexaDisplay.class)) {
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
		for (JRadioButton led : all(window, JRadioButton.class))
			value = (value << 1) | (led.isSelected() ? 1 : 0);
		return value;
	}

	static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			else if (component instanceof Container) found.addAll(all((Container) component, type));
		}
		return found;
	}
}
