/*
 * Checks the text screen on the bus of textscreen.cir and on a module dropped into a new circuit,
 * where executeWriteCommand and executeReadCommand are called directly. Writes to address 0 add a
 * character and writes to address 1 carry a control code; a typed key is read once from address 0,
 * and the next read gives FFFFH. The last test saves a circuit holding a screen and reopens it to
 * check its pins. Each test starts from a new circuit and ends in design mode.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import core.Module;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pins.EnPin;

/** The text screen, which loads from circuit files only. */
class TextScreenTest {

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	@Test
	void charactersWrittenOnTheBusAppearAndATypedKeyIsReadOnTheBus() throws Exception {
		open("textscreen.cir");
		simulate();
		ModuleTextScreen screen = (ModuleTextScreen) module("Text screen");
		// The window must be showing before its text area is looked up and before events are sent
		// to it.
		onEventThread(() -> { screen.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		waitUntil(screen.getSimGui()::isShowing);
		JTextArea text = find(screen.getSimGui(), JTextArea.class);

		Bus.write(1, 12);		// form feed: the screen starts clear whatever the start of the run wrote (WR may pulse as the modules start)
		Bus.write(0, 'H');
		Bus.write(0, 'i');
		Bus.write(1, 10);
		Bus.write(0, '!');
		// After the form feed, H, i, a line feed and ! give exactly "Hi\n!".
		waitUntil(() -> onEventThread(text::getText).equals("Hi\n!"));

		onEventThread(() -> {
			// A KEY_TYPED event hands the screen a key as typing would; the first bus read returns
			// it and the second returns FFFFH, since nothing is left.
			text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'q'));
			return null;
		});
		assertEquals('q', Bus.read(0, "Text screen"));
		assertEquals(0xFFFF, Bus.read(0, "Text screen"));
	}

	@Test
	void theScreenActsOnControlCharactersAndGivesATypedKeyOnce() throws Exception {
		ModuleTextScreen screen = (ModuleTextScreen) drop("ModuleTextScreen", 20, 20);
		simulate();
		onEventThread(() -> { screen.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		waitUntil(screen.getSimGui()::isShowing);
		JTextArea text = find(screen.getSimGui(), JTextArea.class);

		// Backspace removes B, the carriage return leaves E in place of C and D, and 12 written to
		// address 0 appears as a form feed character instead of clearing.
		int[][] writes = {{0, 'A'}, {0, 'B'}, {1, 8}, {1, 10}, {0, 'C'}, {0, 'D'}, {1, 13}, {0, 'E'}, {1, 9}, {0, 12}};
		for (int[] write : writes) screen.executeWriteCommand(write[0], write[1]);
		waitUntil(() -> onEventThread(text::getText).equals("A\nE\t\f"));	// backspace, line feed, carriage return, tab; 12 as a character
		screen.executeWriteCommand(1, 12);									// form feed clears the screen
		waitUntil(() -> onEventThread(text::getText).isEmpty());

		onEventThread(() -> {
			text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'k'));
			return null;
		});
		assertEquals('k', screen.executeReadCommand(0));
		assertEquals(0xFFFF, screen.executeReadCommand(0));
	}

	@Test
	void aSavedScreenReloadsWithItsPinTypesAndWidths() throws Exception {
		drop("ModuleTextScreen", 20, 20);
		// A temporary file is used so that saving and reopening go through a real circuit file.
		File file = Files.createTempFile("screen", ".cir").toFile();
		save(file);
		open(file);

		Module screen = module("Text screen");
		assertInstanceOf(EnPin.class, screen.getPinByName("EN"));
		// After reloading, EN is still an enable pin, ADDRESS is 1 bit wide and DATA is 16 bits
		// wide.
		assertEquals(1, screen.getPinByName("ADDRESS").getElementNBits());
		assertEquals(16, screen.getPinByName("DATA").getElementNBits());
	}
}
