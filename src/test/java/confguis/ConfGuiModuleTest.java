/*
 * Opens module configuration dialogs, changes their fields, and checks the module, its pins and
 * its graph figure after apply or cancel. The first test shows the dialog for real and waits for
 * it to appear and to close; the second only builds dialogs, checks the ranges of input counts
 * they offer, and applies the largest count to a decoder.
 */
package confguis;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import core.Module;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pins.InPin;

/** The configuration dialog that a double-click opens on a module in design mode. */
class ConfGuiModuleTest {

	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	@Test
	void applyChangesTheModuleAndItsFigureAndCancelLeavesIt() throws Exception {
		Module gate = drop("ModuleAND", 20, 20);
		ConfGuiGate dialog = (ConfGuiGate) gate.getConfigGui();
		// showGui is posted with invokeLater so the test thread is not held by the dialog's modal
		// wait; waitUntil then holds the test until the dialog is visible.
		SwingUtilities.invokeLater(() -> gate.showGui(Globals.ApplicationMode.DESIGN));
		waitUntil(dialog::isShowing);

		onEventThread(() -> {
			dialog.nameTextArea.setText("A1");
			dialog.moduleDelayTextField.setText("9");
			dialog.numberOfBitsComboBox.setSelectedItem(8);
			dialog.numberOfInputsComboBox.setSelectedItem(4);
			// IN0 is selected in the list, and the fixed value set next is expected to end up on
			// that pin.
			dialog.pinsList.setSelectedValue("IN0", false);
			dialog.pinFixedToComboBox.setSelectedItem("1");
			dialog.applyButtonPressed();
			return null;
		});

		assertEquals("A1", gate.getName());
		assertEquals(9, gate.getModuleDelay());
		assertEquals(8, gate.getElementNBits());
		// Four inputs plus OUT make 5 pins, and the figure carries one port per pin.
		assertEquals(5, gate.getPinCount());
		assertEquals(5, gate.getGraphModule().getPorts().size());
		assertEquals(8, gate.getPinByName("IN3").getElementNBits());
		assertTrue(((InPin) gate.getPinByName("IN0")).isPinValueFixed());

		// The change to 2 inputs is followed by cancel, so the pin count checked below stays at 5.
		onEventThread(() -> {
			dialog.numberOfInputsComboBox.setSelectedItem(2);
			dialog.cancelButtonPressed();
			dialog.cancelButtonPressed();
			return null;
		});

		waitUntil(() -> !dialog.isShowing());
		assertEquals(5, gate.getPinCount());
	}

	@Test
	void theInputCountsOfferedAreTheOnesTheModuleCanBuild() throws Exception {
		Module gate = drop("ModuleOR", 20, 20), decoder = drop("ModuleDecoder", 200, 20), multiplexer = drop("ModuleMultiplexer", 400, 20);

		ConfGuiModuleNInputs[] dialogs = onEventThread(() -> new ConfGuiModuleNInputs[] {
				(ConfGuiModuleNInputs) gate.getConfigGui(), (ConfGuiModuleNInputs) decoder.getConfigGui(),
				(ConfGuiModuleNInputs) multiplexer.getConfigGui()});

		assertArrayEquals(new Integer[] {2, 32}, firstAndLast(dialogs[0].getIntegerNInputs()));
		assertArrayEquals(new Integer[] {1, 5}, firstAndLast(dialogs[1].getIntegerNInputs()));
		assertArrayEquals(new Integer[] {1, 5}, firstAndLast(dialogs[2].getIntegerNInputs()));
		onEventThread(() -> { decoder.getConfigGui().updateGui(); dialogs[1].numberOfInputsComboBox.setSelectedItem(5); dialogs[1].applyButtonPressed(); return null; });
		// 5 selected inputs give 38 pins, 32 of them being 2^5.
		assertEquals(32 + 5 + 1, decoder.getPinCount());
	}

	private static Integer[] firstAndLast(Integer[] values) {
		// Assumes a non-empty array; an empty one throws ArrayIndexOutOfBoundsException.
		return new Integer[] {values[0], values[values.length - 1]};
	}
}
