/*
 * Drives a RAM's configuration dialog and checks the pins and addressable data it produces.
 * comboAfter reaches rows that the dialog exposes only by their label text, by searching the
 * component tree for the label and taking the next combo box. After applying a 32-bit, 4-part
 * little-endian layout the test writes a word and reads back a single part, then drops to one part
 * to see the part-select pin go away.
 */
package confguis;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import modules.ModuleRAM;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The configuration dialog of a memory: its own rows and those of its addressable words. */
class ConfGuiMemoryTest {

	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	// The combo box that follows the label of that text in the dialog
	@SuppressWarnings("unchecked")
	private static JComboBox<Object> comboAfter(Container container, String labelText) {
		// Every Swing component is also a Container, so the search recurses depth-first into each
		// one, labels and combo boxes included; null means no match anywhere below.
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Only combo boxes after the label among the same siblings count; if none follows, the
			// search goes on rather than returning null.
			if (components[i] instanceof JLabel && labelText.equals(((JLabel) components[i]).getText()))
				for (int j = i + 1; j < components.length; j++)
					if (components[j] instanceof JComboBox) return (JComboBox<Object>) components[j];
			if (components[i] instanceof Container) {
				JComboBox<Object> found = comboAfter((Container) components[i], labelText);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	void theDialogSetsTheWidthsWordPartsEndiannessAndDelayOfAMemory() throws Exception {
		ModuleRAM ram = (ModuleRAM) drop("ModuleRAM", 20, 20);		// 16 data bits, 16 address bits, 2 parts, big-endian
		ConfGuiModule dialog = onEventThread(ram::getConfigGui);
		onEventThread(() -> {
			dialog.updateGui();
			dialog.moduleDelayTextField.setText("7");
			dialog.numberOfBitsComboBox.setSelectedItem(32);
			comboAfter(dialog, "Number of address bits").setSelectedItem(10);
			comboAfter(dialog, "Number of individually addressable word parts").setSelectedItem(4);
			comboAfter(dialog, "Endianness:").setSelectedItem("Little-Endian");
			dialog.applyButtonPressed();
			return null;
		});

		assertEquals(7, ram.getModuleDelay());
		assertEquals(32, ram.getPinByName("DATA").getElementNBits());
		assertEquals(10, ram.getPinByName("ADDRESS").getElementNBits());
		// Four parts need 2 bits to choose one of them.
		assertEquals(2, ram.getPinByName("SWA").getElementNBits());
		// 10 address bits give 1024 part addresses, 4 per word, so 256 words.
		assertEquals(256, ram.getAddressableData().getNumberOfWords());
		assertEquals("Little-Endian", ram.getAddressableData().getEndianness());

		// Address 4, 4 parts wide, is word 1, since each word spans 4 addresses.
		ram.getAddressableData().setValue(4, 4, 0x12345678, false);
		assertEquals(0x78, ram.getAddressableData().getValue(4, 1, true));	// little-endian: the lowest part first
		assertEquals(0x12345678, ram.getAddressableData().getWord(1));		// 32-bit words keep all their bits

		onEventThread(() -> {
			comboAfter(dialog, "Number of individually addressable word parts").setSelectedItem(1);
			dialog.applyButtonPressed();
			return null;
		});
		// With one part per word there is nothing to select, so the SWA pin is removed.
		assertNull(ram.getPinByName("SWA"));
	}
}
