/*
 * Checks each logic module's rules: modules are dropped on a grid, their inputs are fixed to
 * constants, the circuit is simulated, and the last signal on the output pins is read. The row
 * field counts drops, so each module gets its own cell, six to a row. Combinational tests call
 * simulate and then assert right away. Clocked tests either wire up a real-time clock at its
 * shortest period and poll with waitUntil, or drive clock and enable pins by hand. Each test
 * begins with a new circuit and ends back in design mode.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Module;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules of the logic circuits, simulated with inputs fixed to 0 or 1 (all ones on multi-bit pins). */
class LogicRulesTest {

	/**
	 * Counts the modules dropped so far; JUnit creates a new instance for each test by default, so
	 * it starts at 0 every time.
	 */
	private int row;

	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	/**
	 * Runs even after a failed assertion, so the next test does not start mid-simulation.
	 */
	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	/** Drops a module on a new row, with some bits and its inputs fixed ("name=value" pairs). */
	private Module module(String className, int nBits, String... fixedInputs) throws Exception {
		// Six cells per row, 150 px wide and 220 px tall: row 8 gives x = 20 + 150·2 = 320 and y =
		// 20 + 220·1 = 240.
		Module module = drop(className, 20 + 150 * (row % 6), 20 + 220 * (row / 6));
		row++;
		// An nBits of 1 or less leaves the width the module had when dropped.
		if (nBits > 1) onEventThread(() -> { module.changeElementNBits(nBits); return null; });
		for (String input : fixedInputs) {
			// "IN0=1" splits into the pin name and the value string; an entry without '=' would
			// throw ArrayIndexOutOfBoundsException.
			String[] nameValue = input.split("=");
			fix(module, nameValue[0], nameValue[1]);
		}
		return module;
	}

	/**
	 * The tests below treat -1 as a pin on which no value has been driven yet.
	 */
	private static int out(Module module, String pinName) {
		return module.getPinByName(pinName).getLastSignal();
	}

	@Test
	void gatesFollowTheirTruthTables() throws Exception {
		String[] gates = {"ModuleAND", "ModuleNAND", "ModuleOR", "ModuleNOR", "ModuleXOR"};
		// Columns run over ab = 0..3; ab >> 1 feeds IN0 and ab & 1 feeds IN1, so ab = 2 means IN0
		// = 1 and IN1 = 0, and the AND row {0, 0, 0, 1} is 1 only at ab = 3.
		int[][] truthTables = {{0, 0, 0, 1}, {1, 1, 1, 0}, {0, 1, 1, 1}, {1, 0, 0, 0}, {0, 1, 1, 0}};
		Module[][] gateModules = new Module[gates.length][4];
		for (int gate = 0; gate < gates.length; gate++)
			for (int ab = 0; ab < 4; ab++)
				gateModules[gate][ab] = module(gates[gate], 1, "IN0=" + (ab >> 1), "IN1=" + (ab & 1));
		// These are 4-bit modules, so NOT of 0 gives 1111 = 15, and an input of 1 means all ones.
		Module not = module("ModuleNOT", 4, "IN=0"), buffer = module("ModuleBuffer", 4, "IN=1");
		Module wideAnd = module("ModuleAND", 4, "IN0=1", "IN1=1");

		simulate();

		for (int gate = 0; gate < gates.length; gate++)
			for (int ab = 0; ab < 4; ab++)
				assertEquals(truthTables[gate][ab], out(gateModules[gate][ab], "OUT"), gates[gate] + " " + (ab >> 1) + " " + (ab & 1));
		assertEquals(15, out(not, "OUT"));
		assertEquals(15, out(buffer, "OUT"));
		assertEquals(15, out(wideAnd, "OUT"));
	}

	@Test
	void theMultiplexerAndTheDecoderSelectByTheirSelectionInputs() throws Exception {
		Module[] multiplexers = new Module[4];
		// sel & 1 feeds SEL0 and sel >> 1 feeds SEL1. With data 1, 0, 0, 1 on IN0..IN3, OUT must
		// equal IN[sel].
		for (int sel = 0; sel < 4; sel++)
			multiplexers[sel] = module("ModuleMultiplexer", 1, "IN0=1", "IN1=0", "IN2=0", "IN3=1",
					"SEL0=" + (sel & 1), "SEL1=" + (sel >> 1));
		// The address A2 A1 A0 = 101 is 5, so only OUT5 reads 0 when enabled, and with ENABLE = 0
		// every output reads 1.
		Module decoder = module("ModuleDecoder", 1, "A0=1", "A1=0", "A2=1", "ENABLE=1");
		Module disabledDecoder = module("ModuleDecoder", 1, "A0=1", "A1=0", "A2=1", "ENABLE=0");

		simulate();

		int[] selected = {1, 0, 0, 1};
		for (int sel = 0; sel < 4; sel++)
			assertEquals(selected[sel], out(multiplexers[sel], "OUT"), "SEL " + sel);
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 5 ? 0 : 1, out(decoder, "OUT" + i), "OUT" + i);
			assertEquals(1, out(disabledDecoder, "OUT" + i), "disabled OUT" + i);
		}
	}

	@Test
	void theAdderAddsWithCarryInAndOut() throws Exception {
		// 1 + 1 + 1 = 3 = binary 11 gives OUT 1 and carry 1; 1 + 0 + 0 gives OUT 1 and no carry.
		Module allOnes = module("ModuleAdder", 1, "IN0=1", "IN1=1", "CARRY_IN=1");
		Module noCarry = module("ModuleAdder", 1, "IN0=1", "IN1=0", "CARRY_IN=0");
		// Four bits of all ones: 1111 + 1111 = 30 = 1 1110, so OUT is 14 and CARRY_OUT is 1.
		Module wide = module("ModuleAdder", 4, "IN0=1", "IN1=1", "CARRY_IN=0");

		simulate();

		assertEquals(1, out(allOnes, "OUT"));
		assertEquals(1, out(allOnes, "CARRY_OUT"));
		assertEquals(1, out(noCarry, "OUT"));
		assertEquals(0, out(noCarry, "CARRY_OUT"));
		assertEquals(14, out(wide, "OUT"));
		assertEquals(1, out(wide, "CARRY_OUT"));
	}

	/** Drops a module whose clock input is driven by a real-time clock of the shortest period. */
	private Module clocked(String className, String... fixedInputs) throws Exception {
		// The clocked module is always 4 bits wide. Its clock goes in the next cell, set to the
		// minimum period so the waits below stay short.
		Module module = module(className, 4, fixedInputs);
		ModuleRealTimeClock clock = (ModuleRealTimeClock) module("ModuleRealTimeClock", 1);
		clock.setClockPeriod(clock.getMinimumPeriod());
		assertTrue(connect(clock, "CLOCK_OUT", module, "CLOCK_IN"));
		return module;
	}

	@Test
	void theCounterCountsLoadsAndSignalsItsTerminalCount() throws Exception {
		Module up = clocked("ModuleCounter", "ENABLE=1", "UP=1", "LOAD=0", "DATA=0");
		Module down = clocked("ModuleCounter", "ENABLE=1", "UP=0", "LOAD=0", "DATA=0");
		Module load = clocked("ModuleCounter", "ENABLE=1", "UP=1", "LOAD=1", "DATA=1");
		Module disabled = clocked("ModuleCounter", "ENABLE=0", "UP=1", "LOAD=0", "DATA=0");

		startSimulation();

		// The down counter starting from 0 wraps to 15 with TERM_COUNT 1, then reaches 14 with
		// TERM_COUNT 0; the up counter must pass 2 in between.
		waitUntil(() -> out(down, "OUT") == 15 && out(down, "TERM_COUNT") == 1);
		waitUntil(() -> out(up, "OUT") == 2 && out(up, "TERM_COUNT") == 0);
		waitUntil(() -> out(down, "OUT") == 14 && out(down, "TERM_COUNT") == 0);
		// LOAD = 1 with DATA = 1 on four bits loads all ones, which is 15. The disabled counter is
		// expected never to drive its OUT at all.
		assertEquals(15, out(load, "OUT"));
		assertEquals(-1, out(disabled, "OUT"));
	}

	@Test
	void theCounterCountsOnlyTheClockEdgesThatRiseWhileEnabled() throws Exception {
		Module counter = module("ModuleCounter", 4, "UP=1", "LOAD=0", "DATA=0");
		// No clock is wired here; the pins are driven by hand after the simulation starts.
		simulate();
		drive(counter, "ENABLE", 1);
		drive(counter, "CLOCK_IN", 0);
		drive(counter, "CLOCK_IN", 1);
		// The value after exactly one rising edge while enabled.
		int counted = out(counter, "OUT");
		drive(counter, "CLOCK_IN", 0);
		drive(counter, "ENABLE", 0);
		drive(counter, "CLOCK_IN", 1);  // rises while disabled
		drive(counter, "ENABLE", 1);  // while the clock stays high: no edge
		assertEquals(counted, out(counter, "OUT"));
		drive(counter, "CLOCK_IN", 0);
		drive(counter, "CLOCK_IN", 1);
		// The & 15 keeps four bits, so a count of 15 wraps to 0.
		assertEquals((counted + 1) & 15, out(counter, "OUT"));
	}

	@Test
	void theLatchStoresWhileEnabledAndClearsAndReleasesItsOutputs() throws Exception {
		// CLOCK_IN is held at 1 throughout. CLEAR = 0 is expected to force Q to 0, and ENABLE = 0
		// is expected to leave Q at 0.
		Module stores = module("ModuleLatch", 4, "D=1", "CLOCK_IN=1", "ENABLE=1", "CLEAR=1", "OUT_ENABLE=1");
		Module cleared = module("ModuleLatch", 4, "D=1", "CLOCK_IN=1", "ENABLE=1", "CLEAR=0", "OUT_ENABLE=1");
		Module disabled = module("ModuleLatch", 4, "D=1", "CLOCK_IN=1", "ENABLE=0", "CLEAR=1", "OUT_ENABLE=1");
		Module released = module("ModuleLatch", 4, "D=1", "CLOCK_IN=1", "ENABLE=1", "CLEAR=1", "OUT_ENABLE=0");
		// The reader gives the released latch's Q a connection, whose last signal -1 shows that
		// nothing was driven onto the line.
		Module reader = module("ModuleBuffer", 4);
		connect(released, "Q", reader, "IN");

		simulate();

		assertEquals(15, out(stores, "Q"));
		assertEquals(0, out(stores, "Q_NOT"));
		assertEquals(0, out(cleared, "Q"));
		assertEquals(15, out(cleared, "Q_NOT"));
		assertEquals(0, out(disabled, "Q"));
		assertEquals(-1, released.getPinByName("Q").getSConnection().getLastSignal());
	}

	@Test
	void theFlipFlopStoresOnTheRisingEdgeOnlyWhenEnabled() throws Exception {
		Module stores = clocked("ModuleFlipFlop", "D=1", "ENABLE=1", "CLEAR=1", "OUT_ENABLE=1");
		Module disabled = clocked("ModuleFlipFlop", "D=1", "ENABLE=0", "CLEAR=1", "OUT_ENABLE=1");
		Module cleared = clocked("ModuleFlipFlop", "D=1", "ENABLE=1", "CLEAR=0", "OUT_ENABLE=1");

		startSimulation();

		// the modules start one after the other: the first clock may tick before the last flip-flops have driven their outputs
		waitUntil(() -> out(stores, "Q") == 15 && out(stores, "Q_NOT") == 0 && out(disabled, "Q_NOT") != -1 && out(cleared, "Q") != -1);
		// The disabled flip-flop never stores, so Q reads 0 and Q_NOT reads 15.
		assertEquals(0, out(disabled, "Q"));
		assertEquals(15, out(disabled, "Q_NOT"));
		assertEquals(0, out(cleared, "Q"));
	}

	@Test
	void aDisabledTristateOutputReleasesTheLine() throws Exception {
		// driving and released share the reader's IN. The released output puts nothing on the
		// line, so the reader sees driving's 1, while the enabled NOT of 0 gives 1.
		Module driving = module("ModuleBufferTristate", 1, "IN=1", "ENABLE=1");
		Module released = module("ModuleNOTTri", 1, "IN=1", "ENABLE=0");
		Module inverting = module("ModuleNOTTri", 1, "IN=0", "ENABLE=1");
		Module reader = module("ModuleBuffer", 1);
		connect(driving, "OUT", reader, "IN");
		connect(released, "OUT", reader, "IN");

		simulate();

		assertEquals(1, out(reader, "OUT"));
		assertEquals(1, out(inverting, "OUT"));
	}
}
