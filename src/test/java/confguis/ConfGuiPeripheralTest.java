/*
 * Checks that the input and output peripheral dialogs offer port counts from 1 to 32 in powers of
 * two, and that applying a count sets the width of the ADDRESS pin and creates the matching
 * numbered port pins.
 */
package confguis;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import modules.ModuleInputPeripheral;
import modules.ModuleOutputPeripheral;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The configuration dialogs of the input and output peripherals. */
class ConfGuiPeripheralTest {

	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	@Test
	void thePortCountsArePowersOfTwoThatGiveTheAddressWidth() throws Exception {
		ModuleInputPeripheral input = (ModuleInputPeripheral) drop("ModuleInputPeripheral", 200, 20);
		ModuleOutputPeripheral output = (ModuleOutputPeripheral) drop("ModuleOutputPeripheral", 400, 20);
		ConfGuiInputPeripheral inputDialog = onEventThread(input::getConfigGui);
		ConfGuiOutputPeripheral outputDialog = onEventThread(output::getConfigGui);
		assertArrayEquals(new Integer[] {1, 2, 4, 8, 16, 32}, inputDialog.getIntegerNInputs());
		assertArrayEquals(new Integer[] {1, 2, 4, 8, 16, 32}, outputDialog.getIntegerNOutputs());
		// Before any apply, the input peripheral has no ADDRESS pin.
		assertNull(input.getPinByName("ADDRESS"));

		onEventThread(() -> {
			inputDialog.updateGui();
			inputDialog.numberOfInputsComboBox.setSelectedItem(4);
			inputDialog.applyButtonPressed();
			outputDialog.updateGui();
			outputDialog.numberOfOutputsComboBox.setSelectedItem(8);
			outputDialog.applyButtonPressed();
			return null;
		});
		// 4 ports need 2 address bits (2^2 = 4); the 8 output ports below need 3.
		assertEquals(2, input.getPinByName("ADDRESS").getElementNBits());
		// Port names run from 0 to count - 1, so IN_PORT3 is the last of 4.
		assertEquals(8, input.getPinByName("IN_PORT3").getElementNBits());
		assertEquals(3, output.getPinByName("ADDRESS").getElementNBits());
		assertNotNull(output.getPinByName("OUT_PORT7"));
	}
}
