/*
 * Checks the memory modules: editing words in the simulation window, saving and reloading a data
 * file, the order of word parts, the PROM's pins and which memory or peripheral drives the data
 * bus. Each test starts with a new circuit and ends in design mode. openWindow shows a memory's
 * window and waits until it is showing before any test reads its JTable.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import JSON.SJsonParser;

import application.Globals;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import simguis.CharField;
import simguis.NumberField;
import simguis.SimGuiMemory;

import extensions.ModuleExtensionMemory;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The palette's "Memories" group and the bus rules of the memories and peripherals. */
class MemoriesTest {

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	private static SimGuiMemory openWindow(ModuleAbstractMemory memory) throws Exception {
		onEventThread(() -> { memory.showGui(Globals.ApplicationMode.SIMULATION); return null; });
		SimGuiMemory window = memory.getSimGui();
		waitUntil(window::isShowing);
		return window;
	}

	@Test
	void theMemoryWindowShowsTheWordsAndEditsThemInHexadecimalAndAscii() throws Exception {
		ModuleRAM ram = (ModuleRAM) drop("ModuleRAM", 20, 20);		// 16-bit words of two 8-bit parts, big-endian
		simulate();
		JTable table = find(openWindow(ram), JTable.class);

		String[] row = onEventThread(() -> {
			// Column 1 is the hex of part 0. Column 19 is the character of part 1, which is why
			// typing "Z" there sets that part to 0x5A.
			table.editCellAt(0, 1);
			((NumberField) table.getEditorComponent()).setText("AB");
			table.getCellEditor().stopCellEditing();
			table.editCellAt(0, 19);
			((CharField) table.getEditorComponent()).setText("Z");
			table.getCellEditor().stopCellEditing();
			return new String[] {(String) table.getValueAt(0, 1), (String) table.getValueAt(0, 2), (String) table.getValueAt(0, 18),
					(String) table.getValueAt(0, 19), (String) table.getValueAt(0, 20)};
		});

		// Column 18 shows 0xAB as a character, and column 20, the next word, shows a dot.
		assertArrayEquals(new String[] {"AB", "5A", "\u00AB", "Z", "\u00B7"}, row);
		assertEquals(0xAB5A, ram.getAddressableData().getWord(0));
		// 4096 rows of eight words each cover all 0x8000 words.
		assertEquals(4096, table.getRowCount());

		// Addresses 0x10 to 0x1F are parts, so they cover words 8 to 15, and word 16 is left
		// untouched.
		onEventThread(() -> ram.getSimGui().fillData(0x10, 0x1F, 0x7, false));
		assertEquals(0x7, ram.getAddressableData().getWord(8));	// the value fills whole words
		// Word 8 is the first word of row 1, in columns 15 and 16.
		assertEquals("0007", onEventThread(() -> "" + table.getValueAt(1, 15) + table.getValueAt(1, 16)));
		assertEquals(0, ram.getAddressableData().getWord(16));
	}

	@Test
	void aDataFileLoadsBackItsWordsAndIsRefusedByAMemoryOfAnotherWidth() throws Exception {
		ModuleRAM ram = (ModuleRAM) drop("ModuleRAM", 20, 20);
		ModulePROM prom = (ModulePROM) drop("ModulePROM", 300, 20);
		simulate();
		SimGuiMemory ramWindow = openWindow(ram), promWindow = openWindow(prom);
		ModuleExtensionMemory words = ram.getAddressableData();
		words.setWord(0, 0x1234);
		// 0x7FFF is the last word, so the file must hold the whole range.
		words.setWord(0x7FFF, 0xBEEF);
		File file = Files.createTempFile("memory", ".dat").toFile();
		// Closing the generator completes the file before it is parsed.
		try (JsonGenerator jGen = new JsonFactory().createGenerator(file, JsonEncoding.UTF8)) {
			ramWindow.save(jGen);
		}

		// The words are cleared, so only the load can bring the values back.
		words.fillWordArray(0);
		SJsonParser ramParser = new SJsonParser(file);
		onEventThread(() -> { ramWindow.load(ramParser); return null; });
		ramParser.close();
		assertEquals(0x1234, words.getWord(0));
		assertEquals(0xBEEF, words.getWord(0x7FFF));

		SJsonParser promParser = new SJsonParser(file);
		onEventThread(() -> { promWindow.load(promParser); return null; });
		promParser.close();
		// The PROM rejects the file and shows the message, and its first word stays 0.
		assertTrue(closeMessage("Memory data mismatch").contains("16 address bits, a data word with 16 bits"));
		assertEquals(0, prom.getAddressableData().getWord(0));
	}

	@Test
	void wordPartsAreAddressedInTheOrderOfTheEndianness() throws Exception {
		ModuleExtensionMemory words = ((ModuleRAM) drop("ModuleRAM", 20, 20)).getAddressableData();

		// Address 2 with two parts is the whole of word 1.
		words.setValue(2, 2, 0x1234, false);						// the whole word 1
		assertEquals(0x12, words.getValue(2, 1, true));				// big-endian: the lower address holds the upper part
		assertEquals(0x34, words.getValue(3, 1, true));
		assertEquals(0x3400, words.getValue(3, 1, false) << 8);
		words.setValue(3, 1, 0x56, true);
		assertEquals(0x1256, words.getWord(1));
		assertEquals(0, words.getValue(3, 2, false));				// a whole word at an odd address is misaligned
		// 0x10002 acts as 2 because the address bits above the width are ignored.
		assertEquals(0x1256, words.getValue(0x10002, 2, false));		// the address bits above the width are ignored

		words.changeEndianness("Little-Endian");
		// After the switch, address 2 holds the low part, 0x56.
		assertEquals(0x56, words.getValue(2, 1, true));
		words.setValue(3, 1, 0x78, true);
		assertEquals(0x7856, words.getWord(1));
	}

	@Test
	void aPromHasNoWritePin() throws Exception {
		ModulePROM prom = (ModulePROM) drop("ModulePROM", 20, 20);
		assertNull(prom.getPinByName("WR"));
		assertNotNull(prom.getPinByName("RD"));
	}

	@Test
	void onlyASelectedMemoryOrInputPeripheralDrivesItsDataPinsWhenRead() throws Exception {
		ModuleInputPeripheral input = (ModuleInputPeripheral) drop("ModuleInputPeripheral", 20, 300);
		// CS and RD fixed to 0 select the input peripheral and read it.
		for (String pin : new String[] {"CS", "RD"}) fix(input, pin, "0");
		fix(input, "IN_PORT", "1");
		ModulePROM selected = (ModulePROM) drop("ModulePROM", 20, 20), unselected = (ModulePROM) drop("ModulePROM", 300, 20);
		for (ModulePROM prom : new ModulePROM[] {selected, unselected})
			for (String pin : new String[] {"RD", "ADDRESS"}) fix(prom, pin, "0");
		fix(selected, "CS", "0");
		fix(unselected, "CS", "1");
		simulate();

		// The selected PROM drives its stored 0; the unselected one drives nothing (-1).
		assertEquals(0, selected.getPinByName("DATA").getLastSignal());
		assertEquals(-1, unselected.getPinByName("DATA").getLastSignal());
		// IN_PORT fixed to 1 is all ones, so the peripheral puts 0xFF on DATA.
		assertEquals(0xFF, input.getPinByName("DATA").getLastSignal());
	}

	@Test
	void aBusWriteLandsInTheTablesAndABusReadDrivesTheDataPins() throws Exception {
		open("memories.cir");
		simulate();
		ModuleRAM ram = (ModuleRAM) module("RAM");
		ModulePROM prom = (ModulePROM) module("PROM");
		JTable table = find(openWindow(ram), JTable.class);
		JTable promTable = find(openWindow(prom), JTable.class);

		Bus.write(0x42, 0x5A);
		// Address 0x42 is word 0x21 = 33, which is row 4 and the second word of that row. Its
		// first part, the one written here, is in column 3.
		assertEquals("5A", onEventThread(() -> table.getValueAt(4, 3)));
		assertEquals(0x5A, ((ModuleRAMInOut) module("RAM (In + Out)")).getAddressableData().getWord(0x42));
		assertEquals(0x5A, Bus.read(0x42, "RAM"));
		assertEquals(0, prom.getAddressableData().getWord(0x42));	// a PROM has no write strobe

		// An edit in the PROM's window is what a later bus read returns.
		onEventThread(() -> { promTable.setValueAt("C3", 4, 3); return null; });
		assertEquals(0xC3, Bus.read(0x42, "PROM"));
	}
}
