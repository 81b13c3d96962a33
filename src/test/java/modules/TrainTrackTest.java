/*
 * Tests the train-track module end to end. Each test opens traintrack.cir, starts the simulation
 * and talks to the module as a bus device. It does this either through the write and read helpers
 * on the module's pins, or directly through executeWriteCommand and executeReadCommand. Effects
 * are checked in three places: pixels of the 2D track window painted into an offscreen image, the
 * Swing components of the control panel, and the lines a python mock-up prints. Results that
 * depend on the animation or on the event thread are polled with waitUntil rather than asserted at
 * once.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import application.Globals;

import simguis.SimGuiTrainTrack;

import modules.train.Controller;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The train track (loaded from a circuit file): its 2D track window, its control panel and its registers on the bus. */
class TrainTrackTest {

	private ModuleTrainTrack track;

	@BeforeEach
	void openTheTrackAndIdleItsBus() throws Exception {
		open("traintrack.cir");
		simulate();
		track = (ModuleTrainTrack) module("Train track");
		// The write and read helpers pulse WR and RD from 1 to 0 and back, so both strobes must
		// rest at 1 before the first access; CS stays at 0 for the whole test.
		drive(track, "CS", 0);
		drive(track, "RD", 1);
		drive(track, "WR", 1);
	}

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	/**
	 * ADDRESS and DATA are set before WR falls, so both hold their values across the whole strobe
	 * pulse.
	 */
	private void write(int address, int value) throws Exception {
		drive(track, "ADDRESS", address);
		drive(track, "DATA", value);
		drive(track, "WR", 0);
		drive(track, "WR", 1);
	}

	private int read(int address) throws Exception {
		drive(track, "ADDRESS", address);
		drive(track, "RD", 0);
		// DATA is sampled between the two RD edges, while the module is being read. Each call is
		// one bus read, so two reads of 0xF take the two parts of one event in turn.
		int value = pin("Train track", "DATA");
		drive(track, "RD", 1);
		return value;
	}

	private Controller trackWindow() throws Exception {
		List<Controller> windows = new ArrayList<>();
		waitUntil(() -> {
			// The lambda reruns on every poll, so the list is emptied first; otherwise frames from
			// earlier polls would pile up and the size would never be exactly one.
			windows.clear();
			for (Frame frame : Frame.getFrames())
				if (frame instanceof Controller && ((Controller) frame).moduleTrack == track && frame.isVisible()) windows.add((Controller) frame);
			// Exactly one visible window for this module is required, so a missing or duplicated
			// window keeps the wait going.
			return windows.size() == 1;
		});
		return windows.get(0);
	}

	private BufferedImage picture(Controller window) throws Exception {
		return onEventThread(() -> {
			// TYPE_INT_RGB reports opaque pixels, so getRGB can be compared with Color.getRGB of
			// opaque colours. Painting offscreen keeps the checks independent of the screen.
			BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
			window.paint(image.getGraphics());
			return image;
		});
	}

	private SimGuiTrainTrack panel() throws Exception {
		return onEventThread(() -> {
			// The panel is built by showGui, so getSimGui is read only after it, both on the event
			// thread.
			track.showGui(Globals.ApplicationMode.SIMULATION);
			return track.getSimGui();
		});
	}

	// the keys of the panel with that text, in the order of the panel (key pad, direction pad, push buttons, toggle buttons)
	private <T extends AbstractButton> List<T> panelKeys(Class<T> type, String text) throws Exception {
		List<T> keys = new ArrayList<>();
		// Only exact text matches count, and the list keeps the panel order, so callers choose
		// among keys with the same label by index.
		for (T component : findAll(panel().getContentPane(), type))
			if (text.equals(component.getText())) keys.add(component);
		return keys;
	}

	@Test
	void theTrackWindowShowsTheTrackTheLightsAndTheTrainsInSimulationOnly() throws Exception {
		Controller window = trackWindow();
		assertEquals("Modulo de Pista A Simular", window.getTitle());
		BufferedImage image = picture(window);
		assertEquals(Color.black.getRGB(), image.getRGB(300, 350));			// track
		assertEquals(Color.green.getRGB(), image.getRGB(390, 32));			// traffic light 1
		assertEquals(Color.red.darker().getRGB(), image.getRGB(50, 225));	// first wagon of train 0
		assertEquals(Color.blue.getRGB(), image.getRGB(550, 125));			// last wagon of train 1

		// Leaving simulation must hide the track window.
		design();
		assertFalse(window.isVisible());
	}

	@Test
	void registerWritesSetTheLcdsLedsSlidersLightsSwitchesAndTrains() throws Exception {
		SimGuiTrainTrack panel = panel();
		Controller window = trackWindow();
		// Successive writes to register 0x0 append characters, giving "Hi" in one LCD, while 0x1
		// fills the other; writing 0 clears the first, as checked at the end.
		write(0x0, 'H');
		write(0x0, 'i');
		write(0x1, '!');
		write(0x8, 0x81);
		// Each nibble is one slider, with the high nibble for slider 0: bit 3 is the sign and bits
		// 0-2 the size. So A = 1010 is -2 and 1 = 0001 is +1.
		write(0x2, 0xA1);			// slider 0: -2, slider 1: +1
		// Register 0x9 takes (light << 2) | colour, 0xA takes (crossing light << 1) | on, and 0xB
		// takes (switch << 2) | route.
		write(0x9, (1 << 2) | 1);	// traffic light 1 red
		write(0xA, (1 << 1) | 1);	// level crossing light 1 (light 9) red
		write(0xB, (0 << 2) | 1);	// switch 0 toward its first route
		// 0xC selects the train in its high nibble (0x10 is train 1 and 0x20 train 2 in other
		// tests). 0xD then sets its speed, with bit 7 meaning backwards (0x83 elsewhere).
		write(0xC, 0x00);			// train 0, speed
		write(0xD, 0x03);

		// The LCDs are the last two text fields of the panel; updates reach them asynchronously,
		// so the text is polled on the event thread.
		waitUntil(() -> onEventThread(() -> {
			List<JTextField> lcds = findAll(panel.getContentPane(), JTextField.class);
			return "Hi".equals(lcds.get(lcds.size() - 2).getText()) && "!".equals(lcds.get(lcds.size() - 1).getText());
		}));
		List<JSlider> sliders = findAll(panel.getContentPane(), JSlider.class);
		waitUntil(() -> sliders.get(0).getValue() == -2 && sliders.get(1).getValue() == 1);
		BufferedImage image = picture(window);
		assertEquals(Color.red.getRGB(), image.getRGB(390, 32));
		assertEquals(Color.red.getRGB(), image.getRGB(125, 368));
		assertEquals(Color.white.getRGB(), image.getRGB(175, 50));	// switch 0 shows its straight route
		// The train moves over animation time, so the pixel is polled on fresh pictures instead of
		// the one taken above.
		waitUntil(() -> picture(window).getRGB(50, 75) == Color.red.darker().getRGB());	// train 0 went up

		write(0x0, 0);
		// The first non-editable text field of the panel is expected to be the LCD cleared by the
		// write of 0.
		waitUntil(() -> onEventThread(() -> findAll(panel.getContentPane(), JTextField.class).stream().filter(f -> !f.isEditable()).findFirst().get().getText().isEmpty()));
	}

	@Test
	void sensorsRaiseTheInterruptAndTheirEventsAreReadInTwoSteps() throws Exception {
		trackWindow();
		// No sensor event is queued yet, so INT starts low.
		assertEquals(0, pin("Train track", "INT"));
		write(0xC, 0x10);			// train 1 (right side, going down toward sensor 2), speed 3
		write(0xD, 0x03);
		waitUntil(() -> pin("Train track", "INT") == 1);
		// Stopping the train before reading keeps new events from changing the queue between the
		// count and the two reads.
		write(0xD, 0x00);

		// 0xE gives the number of queued events. 0xF then yields one event in two reads: first
		// (train << 1) | end, where 0 is the front, then the sensor number.
		assertTrue(read(0xE) >= 1);
		assertEquals((1 << 1) | 0, read(0xF));	// front of train 1
		assertEquals(2, read(0xF));				// at sensor 2
	}

	@Test
	void thePanelKeysSlidersAndButtonsAreReadOnTheBus() throws Exception {
		JButton keyA = panelKeys(JButton.class, "A").get(0);
		JButton key3 = panelKeys(JButton.class, "3").get(0);
		JButton up = panelKeys(JButton.class, "\u2191").get(0);
		// In panel order the key pad's 5 comes first, so index 1 is the push button labelled 5.
		JButton push5 = panelKeys(JButton.class, "5").get(1);
		JToggleButton toggle7 = panelKeys(JToggleButton.class, "7").get(0);
		List<JSlider> sliders = findAll(panel().getContentPane(), JSlider.class);
		onEventThread(() -> {
			// Arming and pressing the models holds the buttons down without releasing them, so
			// they stay pressed while the bus is read. doClick is enough for the toggle, which
			// stays on.
			for (JButton key : new JButton[] {keyA, key3, up, push5}) {
				key.getModel().setArmed(true);
				key.getModel().setPressed(true);
			}
			toggle7.doClick();
			sliders.get(0).setValue(3);
			sliders.get(1).setValue(-1);
			return null;
		});
		assertEquals(1 << 3, read(0x3));
		assertEquals(1 << 2, read(0x4));
		assertEquals(1 << 0, read(0x5));
		assertEquals(1 << 5, read(0x6));
		assertEquals(1 << 7, read(0x7));
		// Worked through: slider 0 at +3 gives high nibble 0011, and slider 1 at -1 gives low
		// nibble 1001, hence 0x39.
		assertEquals(0x39, read(0x2));

		onEventThread(() -> { keyA.getModel().setPressed(false); return null; });
		// Releasing A alone clears register 0x4, so that register reflects key A while it is held.
		assertEquals(0, read(0x4));
	}

	@Test
	void pauseAndStopOfTheModuleReachTheAnimation() throws Exception {
		Controller window = trackWindow();
		SimGuiTrainTrack panel = panel();
		onEventThread(() -> { panel.pauseSimulation(); return null; });
		// The title suffix tells the animation state: Parado while paused and A Simular while
		// running.
		waitUntil(() -> window.getTitle().endsWith("Parado"));
		write(0xC, 0x00);
		write(0xD, 0x03);
		// A one-pixel region where train 0 would arrive is read into an array so two pictures can
		// be compared. The speed written above would move the train there if the animation ran.
		int[] before = picture(window).getRGB(50, 75, 1, 1, null, 0, 1);
		Thread.sleep(500);
		assertArrayEquals(before, picture(window).getRGB(50, 75, 1, 1, null, 0, 1));

		onEventThread(() -> { panel.startAction(); return null; });
		waitUntil(() -> window.getTitle().endsWith("A Simular"));
		onEventThread(() -> { panel.stopAction(null); return null; });
		waitUntil(() -> window.getTitle().endsWith("Parado"));
	}

	@Test
	void theRegistersDecodeTheirFields() throws Exception {
		Controller window = trackWindow();
		// The test relies on executeWriteCommand taking effect before it returns, with no pin
		// handshake, so the picture is checked at once.
		track.executeWriteCommand(0x9, (2 << 2) | 3);	// light 2 yellow
		track.executeWriteCommand(0x9, (3 << 2) | 0);	// light 3 grey
		track.executeWriteCommand(0xA, (0 << 1) | 1);	// level crossing light 0 (light 8) red
		track.executeWriteCommand(0xB, (1 << 2) | 1);	// switch 1 toward its first route (A-B)
		// The second write to switch 1 overrides the first, so the picture shows the A-C route.
		track.executeWriteCommand(0xB, (1 << 2) | 2);	// then toward its last route (A-C)
		track.executeWriteCommand(0x2, 0x8B);			// slider 0: -0, slider 1: -3
		track.executeWriteCommand(0xC, 0x00);			// train 0 backwards at speed 3
		track.executeWriteCommand(0xD, 0x83);

		BufferedImage image = picture(window);
		assertEquals(Color.yellow.getRGB(), image.getRGB(390, 118));
		assertEquals(Color.gray.getRGB(), image.getRGB(568, 90));
		assertEquals(Color.red.getRGB(), image.getRGB(125, 332));
		assertEquals(Color.white.getRGB(), image.getRGB(425, 75));
		// Slider 0 was written as -0 and reads back as 0, while slider 1 keeps 1011, so 0x8B
		// returns as 0x0B.
		assertEquals(0x0B, track.executeReadCommand(0x2));
		waitUntil(() -> picture(window).getRGB(75, 350) == Color.red.darker().getRGB());	// train 0 went down

		assertEquals(0, track.executeReadCommand(0x8));		// write-only register
		track.executeWriteCommand(0x3, 0xFF);				// read-only register
		assertEquals(0, track.executeReadCommand(0x3));
		// The train is stopped first so the queue can be drained to empty.
		track.executeWriteCommand(0xD, 0x00);
		while (track.executeReadCommand(0xE) > 0) track.executeReadCommand(0xF);
		assertEquals(0, track.executeReadCommand(0xF));		// no event
	}

	@Test
	void theMockUpInterfaceSendsTheCommandsOnTheSerialLineAndReadsItsEvents() throws Exception {
		// The -u flag keeps the script's output unbuffered, so each printed line reaches this
		// reader as soon as it is written.
		Process mockup = new ProcessBuilder("python3", "-u", "stubs/train_mockup.py").start();
		try {
			BufferedReader output = new BufferedReader(new InputStreamReader(mockup.getInputStream()));
			// The first line the mock-up prints is the serial port name. The rxtx property makes
			// that port known to the serial library before the panel lists ports.
			String port = line(output);
			System.setProperty("gnu.io.rxtx.SerialPorts", port);
			SimGuiTrainTrack panel = panel();
			onEventThread(() -> {
				// The second combo box takes the port name, and the first, set to index 1,
				// switches the interface; the assert below confirms it became SI_MOCKUP_COMPLETE.
				JComboBox<?> portBox = findAll(panel.getContentPane(), JComboBox.class).get(1);
				portBox.getEditor().setItem(port);
				findAll(panel.getContentPane(), JComboBox.class).get(0).setSelectedIndex(1);
				return null;
			});
			assertEquals(ModuleTrainTrack.SimulationInterface.SI_MOCKUP_COMPLETE, track.getSimulationInterface());

			write(0x0, 'H');
			assertEquals("LCD 0: H", line(output));
			// Input written to the process reaches register 0x4; after keypad 0x1234 the register
			// settles at 0x12, so it is polled.
			mockup.getOutputStream().write("keypad 0x1234\n".getBytes());
			mockup.getOutputStream().flush();
			waitUntil(() -> read(0x4) == 0x12);
			write(0xC, 0x20);			// train 2, speed 3
			write(0xD, 0x03);
			assertEquals("train 3 speed 28", line(output));
			waitUntil(() -> read(0xE) > 0);
			assertEquals((2 << 1) | 0, read(0xF));	// front of train 2
			assertEquals(1, read(0xF));				// at sensor 1 of group 0

			onEventThread(() -> { panel.resetAction(null); return null; });
			assertEquals("train 3 speed 0", line(output));	// a reset stops the trains of the mock-up
		} finally {
			// The interface goes back to SI_2D and the process ends even when an assert fails, so
			// later tests do not run against the serial mock-up.
			onEventThread(() -> { track.setSimulationInterface(ModuleTrainTrack.SimulationInterface.SI_2D); return null; });
			mockup.destroy();
		}
	}

	// the next line printed by the stand-in of the mock-up
	private static String line(BufferedReader output) throws Exception {
		// readLine blocks until a whole line arrives, so waiting for ready first puts the wait
		// under waitUntil's polling.
		waitUntil(output::ready);
		return output.readLine();
	}
}
