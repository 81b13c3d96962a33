/*
 * Exercises the elevator's simulation window by sending mouse events to its buttons and reading
 * the circuit's pins, and by setting driver outputs and watching the window's labels and icons.
 * The widgets are private fields of SimGuiElevator, read by reflection through component(). Each
 * test opens elevator.cir, starts the simulation and shows the window; afterwards the motor is
 * stopped and the doors closed before design mode. The waits poll because the window reacts after
 * the circuit settles, and the cabin moves in real time.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import simguis.SimGuiElevator;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The elevator: its window's buttons drive BUTT and SENS (wired back to the lights BLEDS and CLEDS in the circuit),
 * drivers stand for the program on MOTOR, LEVEL and DOOR.
 */
class ElevatorTest {

	private SimGuiElevator window;

	@BeforeEach
	void openTheElevatorWindow() throws Exception {
		open("elevator.cir");
		simulate();
		ModuleElevator elevator = (ModuleElevator) module("Elevator");
		// The window is fetched in the same event-thread task that shows it, so it is never read
		// before it exists.
		window = onEventThread(() -> { elevator.showGui(Globals.ApplicationMode.SIMULATION); return elevator.getSimGui(); });
		settle();
	}

	@AfterEach
	void stopTheCabinAndGoBackToDesign() throws Exception {
		// a stopped motor and a closed door leave no real-time alarm behind
		drive("MOTOR driver", "OUT", 0);
		drive("DOOR driver", "OUT", 0);
		// The motor button turning disabled and the four door labels turning disabled are taken as
		// the stopped motor and the closed doors.
		JButton motor = component("jButton11");
		waitUntil(() -> !motor.isEnabled());
		for (String door : new String[] { "jLabel11", "jLabel12", "jLabel13", "jLabel14" }) {
			JLabel label = component(door);
			waitUntil(() -> !label.isEnabled());
		}
		design();
	}

	@Test
	void theCabinButtonLightsAndTheMotorTakesTheCabinToTheNextFloorInRealTime() throws Exception {
		JButton cabin2 = component("jButton14");
		mouse(cabin2, MouseEvent.MOUSE_PRESSED);
		waitUntil(() -> Color.YELLOW.equals(cabin2.getBackground()));
		// SENS holds the cabin buttons in its low 4 bits and the floor-0 sensor in bit 4: 0x10 | 1
		// << 2 = 0x14.
		assertEquals(0x14, pin("Elevator", "SENS"), "cabin button 2 and the sensor of floor 0");
		mouse(cabin2, MouseEvent.MOUSE_RELEASED);
		waitUntil(() -> Color.lightGray.equals(cabin2.getBackground()));

		long start = System.currentTimeMillis();
		drive("MOTOR driver", "OUT", 1);
		// The cabin first leaves the floor-0 sensor, SENS dropping to 0, then reaches the sensor
		// in bit 5, SENS becoming 0x20.
		waitUntil(() -> ((JLabel) component("jLabel5")).isEnabled() && pin("Elevator", "SENS") == 0);
		waitUntil(() -> pin("Elevator", "SENS") == 0x20);
		// 2500 ms rather than 3000 leaves slack for timer and polling jitter.
		assertTrue(System.currentTimeMillis() - start >= 2500, "a floor takes three seconds");
		drive("MOTOR driver", "OUT", 0);
		waitUntil(() -> !((JButton) component("jButton11")).isEnabled());

		drive("DOOR driver", "OUT", 1);
		// With the cabin at the floor of bit 5, that floor's door label turns enabled while floor
		// 0's stays disabled.
		waitUntil(() -> ((JLabel) component("jLabel13")).isEnabled());
		assertFalse(((JLabel) component("jLabel14")).isEnabled(), "the door of floor 0 stays closed");
	}

	@Test
	void eachButtonHasItsBitAndEachLightItsBitBack() throws Exception {
		// Call button i sets bit i of BUTT, one at a time: the fourth, jButton10, gives 8.
		String[] callButtons = { "jButton8", "jButton5", "jButton2", "jButton10", "jButton7", "jButton4" };
		for (int bit = 0; bit < callButtons.length; bit++) {
			JButton button = component(callButtons[bit]);
			mouse(button, MouseEvent.MOUSE_PRESSED);
			waitUntil(button::isSelected);
			assertEquals(1 << bit, pin("Elevator", "BUTT"), callButtons[bit]);
			mouse(button, MouseEvent.MOUSE_RELEASED);
			waitUntil(() -> !button.isSelected());
		}
		String[] cabinButtons = { "jButton16", "jButton15", "jButton14", "jButton13" };
		for (int floor = 0; floor < cabinButtons.length; floor++) {
			JButton button = component(cabinButtons[floor]);
			mouse(button, MouseEvent.MOUSE_PRESSED);
			waitUntil(() -> Color.YELLOW.equals(button.getBackground()));
			// The cabin rests at floor 0, so bit 4 stays set beside the button's bit: floor 3
			// gives 0x18.
			assertEquals(0x10 | 1 << floor, pin("Elevator", "SENS"), cabinButtons[floor]);
			mouse(button, MouseEvent.MOUSE_RELEASED);
			waitUntil(() -> Color.lightGray.equals(button.getBackground()));
		}
		JLabel floorIndicator = component("jLabel6");
		for (int floor = 3; floor >= 0; floor--) {
			// LEVEL 2, for example, must show the icon whose description ends in "number2_02.gif".
			String image = "number2_0" + floor + ".gif";
			drive("LEVEL driver", "OUT", floor);
			waitUntil(() -> ((ImageIcon) floorIndicator.getIcon()).getDescription().endsWith(image));
		}
		JLabel door0 = component("jLabel14");
		waitUntil(() -> !door0.isEnabled());
		// The cabin is at floor 0, so driving DOOR to 1 opens floor 0's door label.
		drive("DOOR driver", "OUT", 1);
		waitUntil(door0::isEnabled);
		mouse(component("jButton17"), MouseEvent.MOUSE_PRESSED);
		waitUntil(() -> pin("Elevator", "STOP") == 1);
	}

	@SuppressWarnings("unchecked")
	private <T extends JComponent> T component(String name) throws Exception {
		// Throws NoSuchFieldException unless the name is a field declared on SimGuiElevator
		// itself.
		Field field = SimGuiElevator.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(window);
	}

	private static void mouse(JComponent component, int id) throws Exception {
		onEventThread(() -> {
			// A single button-1 event at (1, 1) inside the component, dispatched on the event
			// thread.
			component.dispatchEvent(new MouseEvent(component, id, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}
}
