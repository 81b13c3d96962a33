package modules;

import static application.TestApplication.*;

/**
 * Test helper: the bus master of the circuits memories.cir, peripherals.cir, textscreen.cir and media.cir.
 * Keypads of one key act as push buttons ("Key select", "Key WR", "Key RD", "Key control"); while "Key select"
 * is pressed, word 1 of the RAM (In + Out) modules "Address source" and "Data source" is on the address bus and,
 * through the tristate buffer "Driver" (released while reading), on the data bus.
 */
final class Bus {

	private Bus() {}

	static void press(String key, boolean pressed) throws Exception {
		((ModuleKeypad) module(key)).setValue(pressed ? 1 : 0);
		settle();
	}

	private static void select(int address) throws Exception {
		((ModuleRAMInOut) module("Address source")).getAddressableData().setWord(1, address);
		press("Key select", true);
	}

	/** A write cycle: the data is taken on the rising edge of WR. */
	static void write(int address, int data) throws Exception {
		((ModuleRAMInOut) module("Data source")).getAddressableData().setWord(1, data);
		select(address);
		press("Key WR", true);
		press("Key WR", false);
		press("Key select", false);
	}

	/** A read cycle: returns the value on the data pins of the module while RD is active (the data source keeps its last word). */
	static int read(int address, String moduleName) throws Exception {
		select(address);
		press("Key RD", true);
		int value = pin(moduleName, "DATA");
		press("Key RD", false);
		press("Key select", false);
		return value;
	}
}
