/*
 * Configures several devices through their dialogs in one event-thread task, then checks each
 * module's pins, colours and clock settings. Only the hexadecimal input's dialog is actually
 * shown; the others are brought up to date with shown(), which calls updateGui without opening the
 * modal window. Rows without public fields are found by their content: combo() by an Integer list
 * starting at 1, colourCombos by a palette's colour list, and other controls by their current text
 * or first item. The second test checks that a switch's bit count survives saving and reopening.
 */
package confguis;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import core.AbstractGui;
import core.ModuleWithExternalClock;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import modules.ModuleHexaInput;
import modules.ModuleKeypad;
import modules.ModuleLeds;
import modules.ModuleRealTimeClock;
import modules.ModuleSevenSegmentsDisplays;
import modules.ModuleSwitch;
import modules.ModuleToggleButtons;

import org.junit.jupiter.api.Test;

/** The configuration dialogs of the simple devices, and the internal or external clock of a processor. */
@SuppressWarnings({"rawtypes", "unchecked"})
class ConfGuiSimpleDevicesTest {

	@Test
	void theDialogsSetDigitsColoursButtonsKeypadLinesAndColumnsAndClocks() throws Exception {
		newCircuit();
		ModuleHexaInput input = (ModuleHexaInput) drop("ModuleHexaInput", 20, 20);
		ModuleSevenSegmentsDisplays segments = (ModuleSevenSegmentsDisplays) drop("ModuleSevenSegmentsDisplays", 200, 20);
		ModuleLeds leds = (ModuleLeds) drop("ModuleLeds", 20, 200);
		ModuleToggleButtons toggles = (ModuleToggleButtons) drop("ModuleToggleButtons", 200, 200);
		ModuleKeypad keypad = (ModuleKeypad) drop("ModuleKeypad", 400, 200);
		ModuleRealTimeClock clock = (ModuleRealTimeClock) drop("ModuleRealTimeClock", 400, 20);
		ModuleWithExternalClock processor = (ModuleWithExternalClock) drop("ModulePEPE16", 600, 20);

		ConfGuiModule inputDialog = input.getConfigGui();
		// Posted so the modal wait does not hold the test thread; applyCloseButtonPressed later
		// closes the dialog.
		SwingUtilities.invokeLater(() -> input.showGui(Globals.ApplicationMode.DESIGN));
		waitUntil(inputDialog::isShowing);
		onEventThread(() -> {
			// The combo listing 1 to 8 is set to 8, which the check below shows as 32 bits, 4 per
			// digit.
			combo(inputDialog, 8).setSelectedItem(8);
			inputDialog.applyCloseButtonPressed();

			ConfGuiModule segmentsDialog = shown(segments.getConfigGui());
			// 2 displays give the 14-bit IN pin checked below, 7 bits per display.
			combo(segmentsDialog, 4).setSelectedItem(2);
			colourCombos(segmentsDialog, AbstractGui.BarColorIcons.getColorArray()).get(0).setSelectedItem("Green");
			segmentsDialog.applyButtonPressed();

			ConfGuiModule ledsDialog = shown(leds.getConfigGui());
			ledsDialog.numberOfBitsComboBox.setSelectedItem(4);
			// Colour combos come back in the dialog's component order, so indexes 0, 1 and 2 set
			// the high, low and Z colours.
			List<JComboBox<?>> ledColours = colourCombos(ledsDialog, AbstractGui.DotColorIcons.getColorArray());
			ledColours.get(0).setSelectedItem("Yellow");
			ledColours.get(1).setSelectedItem("Blue");
			ledColours.get(2).setSelectedItem("Gray");
			ledsDialog.applyButtonPressed();

			ConfGuiModule togglesDialog = shown(toggles.getConfigGui());
			togglesDialog.numberOfBitsComboBox.setSelectedItem(3);
			// The second button colour combo is the low colour, checked as Blue below.
			colourCombos(togglesDialog, AbstractGui.ButtonColorIcons.getColorArray()).get(1).setSelectedItem("Blue");
			togglesDialog.applyButtonPressed();

			ConfGuiModule keypadDialog = shown(keypad.getConfigGui());
			keypadDialog.numberOfBitsComboBox.setSelectedItem(2);
			// The 16-item combo that is not the bit count sets the OUT width, which reads 3 below.
			findAll(keypadDialog, JComboBox.class).stream().filter(c -> c != keypadDialog.numberOfBitsComboBox && c.getItemCount() == 16).findFirst().get().setSelectedItem(3);
			keypadDialog.applyButtonPressed();

			ConfGuiModule clockDialog = shown(clock.getConfigGui());
			// The text field showing 1000 is the clock period, replaced by 300.
			findAll(clockDialog, JTextField.class).stream().filter(f -> f.getText().equals("1000")).findFirst().get().setText("300");
			// Every check box is clicked once, which toggles it: auto start ends false and
			// simulation master true.
			findAll(clockDialog, JCheckBox.class).forEach(JCheckBox::doClick);
			clockDialog.applyButtonPressed();

			ConfGuiModuleWithExternalClock processorDialog = (ConfGuiModuleWithExternalClock) shown(processor.getConfigGui());
			// The clock-source combo is the one whose first item is "Internal".
			findAll(processorDialog, JComboBox.class).stream().filter(c -> "Internal".equals(c.getItemAt(0))).findFirst().get().setSelectedItem("External");
			processorDialog.applyButtonPressed();
			return null;
		});

		assertEquals(32, input.getElementNBits());
		assertEquals(32, input.getPinByName("OUT").getElementNBits());
		assertEquals(14, segments.getPinByName("IN").getElementNBits());
		assertEquals("Green", segments.getOnColor());
		assertEquals(List.of(4, "Yellow", "Blue", "Gray"), List.of(leds.getPinByName("IN").getElementNBits(), leds.getHighColor(), leds.getLowColor(), leds.getZColor()));
		assertEquals(3, toggles.getPinByName("OUT").getElementNBits());
		assertEquals("Blue", toggles.getLowColor());
		assertEquals(2, keypad.getPinByName("IN").getElementNBits());
		assertEquals(3, keypad.getPinByName("OUT").getElementNBits());
		assertEquals(List.of(300, false, true), List.of(clock.getClockPeriod(), clock.isAutoStart(), clock.isSimulationMaster()));
		assertTrue(processor.isClockExternal());
	}

	@Test
	void theSwitchGetsOneOutputPinPerBitAndSavesThem() throws Exception {
		open("devices.cir");
		ModuleSwitch switches = (ModuleSwitch) module("Switch");
		onEventThread(() -> {
			ConfGuiModule dialog = shown(switches.getConfigGui());
			dialog.numberOfBitsComboBox.setSelectedItem(6);
			dialog.applyButtonPressed();
			return null;
		});
		// One output pin per bit.
		assertEquals(6, switches.getPinCount());
		File file = File.createTempFile("switch", ".cir");
		save(file);
		open(file);
		// The reopened file yields a new module, looked up again by name.
		assertEquals(6, module("Switch").getPinCount());
	}

	/** A dialog brought up to date as showing it does (without its modal wait). */
	private static ConfGuiModule shown(ConfGuiModule dialog) {
		dialog.updateGui();
		return dialog;
	}

	/** The combo box of Integer items 1..n. */
	private static JComboBox<?> combo(Container dialog, int n) {
		// Throws NoSuchElementException if no combo matches; when several do, findAll's order
		// decides.
		return findAll(dialog, JComboBox.class).stream().filter(c -> c.getItemCount() == n && Integer.valueOf(1).equals(c.getItemAt(0))).findFirst().get();
	}

	private static List<JComboBox<?>> colourCombos(Container dialog, String[] colours) {
		// A combo counts as a colour combo when it has as many items as the palette and the same
		// first item.
		List<JComboBox<?>> combos = new ArrayList<>();
		for (JComboBox<?> combo : findAll(dialog, JComboBox.class))
			if (combo.getItemCount() == colours.length && colours[0].equals(combo.getItemAt(0))) combos.add(combo);
		return combos;
	}
}
