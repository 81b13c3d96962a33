/*
 * Runs the PEPE-8 processor of pepe8.cir through its simulation window and checks what lands in
 * its memories, registers, flags and program counter. Before each test, setup opens the circuit,
 * looks up the processor and its two memories by name, starts the simulation and waits for a valid
 * loaded program and a ready state; teardown stores the window's data and returns to design mode.
 * Window actions (start, step, pause, stop, reset, loading a dropped file) run on the event
 * thread, and results are polled with waitUntil because the clock never stops. The last test calls
 * execute directly, with no clock.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import assembler.pepe8.Instruction;

import core.ModuleWithToolBar;

import simguis.SimGuiPEPE8;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The PEPE-8 processor of pepe8.cir: its instruction memory (PROM, 12-bit words) on INSTR_IN/ADDRESS_INSTR, its data
 * memory (RAM in + out) on DATA_IN/DATA_OUT/ADDRESS_DATA/WR, and a real-time clock on CLOCK_IN. The circuit's program
 * is pepe8.asm: it stores 3 at 20H, counts down to 0, then stores 'A' + 3 = 44H at 21H.
 */
class PEPE8Test {

	/**
	 * Looked up again by each setup from the freshly opened circuit, so no test sees another's
	 * modules.
	 */
	private ModulePEPE8 pepe;
	/**
	 * Both are read through their addressable data, not through pins.
	 */
	private ModuleAbstractMemory prom, ram;

	@BeforeEach
	void openTheCircuitAndSimulate() throws Exception {
		design();
		open("pepe8.cir");
		pepe = (ModulePEPE8) module("PEPE-8");
		prom = (ModuleAbstractMemory) module("PROM");
		ram = (ModuleAbstractMemory) module("RAM");
		startSimulation();													// its clock ticks all along: it never settles
		// Tests read the instruction memory and the listing at once, so they must not begin before
		// the program is loaded and the processor is ready.
		waitUntil(() -> pepe.isLoadedProgramValid() && pepe.isReady());
	}

	/** Keeps a program path typed or dropped in the window, as leaving the simulation asks, and leaves it. */
	@AfterEach
	void leaveTheSimulation() throws Exception {
		// The null check covers a setup that failed before the lookup; the && calls
		// updateElementData only when getTrueSimGui reports a window.
		if (pepe != null) onEventThread(() -> pepe.getTrueSimGui() != null && pepe.getSimGui().updateElementData());
		design();
	}

	/**
	 * Reads the RAM straight from its stored words, so a waitUntil condition can poll it from any
	 * thread.
	 */
	private int ramWord(int address) {
		return ram.getAddressableData().getWord(address);
	}

	private SimGuiPEPE8 window() throws Exception {
		// The window is a Swing component, so it is fetched on the event thread.
		return onEventThread(() -> pepe.getSimGui());
	}

	@Test
	void theCircuitsProgramIsAssembledIntoTheInstructionMemoryAndListed() throws Exception {
		// The nine words assembled from pepe8.asm, expected from address 0 upwards; the listing
		// must have exactly one row per word.
		int[] code = { 0x003, 0x220, 0x501, 0xC05, 0xB02, 0x041, 0x420, 0x221, 0xB08 };
		for (int i = 0; i < code.length; i++) assertEquals(code[i], prom.getAddressableData().getWord(i), "word " + i);

		ModulePEPE8.ProgramTableModel listing = pepe.getProgramTableModel();
		assertEquals(code.length, listing.getRowCount());
		assertEquals("LD 3", listing.getInstructionAtRow(0));
		assertEquals("ST [20]", listing.getInstructionAtRow(1));
		assertEquals("JZ 5", listing.getInstructionAtRow(3));
		// Nothing has run yet, so the next instruction is the first one.
		assertEquals(0, pepe.getIndexInstructionToExecuteNext());
	}

	@Test
	void runningTheProgramStoresInTheDataMemory() throws Exception {
		// 44H at 21H is the program's last store, so waiting for it means the whole program has
		// run.
		onEventThread(() -> { pepe.getSimGui().startAction(); return null; });
		waitUntil(() -> ramWord(0x21) == 0x44);

		assertEquals(3, ramWord(0x20));
		// Register 0 still holds the value just stored, and DATA_OUT still shows it.
		assertEquals(0x44, pepe.getGuiRegister(0));
		assertEquals(0x44, pin("PEPE-8", "DATA_OUT"));
	}

	@Test
	void stepPauseStopAndReset() throws Exception {
		SimGuiPEPE8 window = window();
		onEventThread(() -> { window.stepSimulation(); return null; });
		waitUntil(() -> pepe.isPaused());
		// One step runs LD 3: the PC moves to 1 and register 0 holds 3.
		assertEquals(1, pepe.getProgramCounter());
		assertEquals(3, pepe.getGuiRegister(0));
		// The second step runs ST [20]; the RAM write is awaited on its own, since it can land
		// after the pause is reported.
		onEventThread(() -> { window.stepSimulation(); return null; });
		waitUntil(() -> pepe.isPaused() && pepe.getProgramCounter() == 2);
		waitUntil(() -> ramWord(0x20) == 3);
		assertEquals(2, pepe.getIndexInstructionToExecuteNext());

		// Starting and then pausing mid-run checks that a paused processor also suspends the clock
		// it drives.
		onEventThread(() -> { window.startAction(); return null; });
		waitUntil(() -> pepe.isRunning());
		onEventThread(() -> { window.pauseSimulation(); return null; });
		waitUntil(() -> pepe.isPaused());
		waitUntil(() -> ((ModuleWithToolBar) module("Clock")).isSuspended());	// the master suspends its clock

		// Resuming from the pause carries on to the final store; reset then has to bring the PC,
		// register 0 and the flags back to 0 and leave a valid program ready.
		onEventThread(() -> { window.startAction(); return null; });
		waitUntil(() -> ramWord(0x21) == 0x44);
		onEventThread(() -> { window.stopAction(null); return null; });
		waitUntil(() -> pepe.isStopped());
		onEventThread(() -> { window.resetAction(null); return null; });
		waitUntil(() -> pepe.isReady() && pepe.isLoadedProgramValid());
		assertEquals(0, pepe.getProgramCounter());
		assertEquals(0, pepe.getGuiRegister(0));
		assertEquals(0, pepe.getFlags());
	}

	@Test
	void checkAsmReportsErrorsWithTheirLinesAndItsCodeFileLoads() throws Exception {
		// A temporary folder, because compiling writes the .cod file beside the source and the
		// test looks for it there.
		File folder = Files.createTempDirectory("pepe8").toFile();
		File bad = new File(folder, "bad.asm"), good = new File(folder, "good.asm");
		Files.writeString(bad.toPath(), "ld 1\njmp nowhere\n");
		// Loads 7, stores it at 30H, then jumps to itself forever, so the run never leaves that
		// store behind.
		Files.writeString(good.toPath(), "ld 7\nst [30h]\nhalt: jmp halt\n");

		onEventThread(() -> { pepe.compileAssemblyFile(bad); return null; });
		// Compiling reports in a "Program errors" dialog, while dropping the same .asm reports the
		// same text under "Compiling errors"; closeMessage returns the text and closes the dialog.
		assertEquals(bad + ":2: Undefined Symbol: nowhere", closeMessage("Program errors"));
		onEventThread(() -> { pepe.getSimGui().loadDroppedFile(bad); return null; });
		assertEquals(bad + ":2: Undefined Symbol: nowhere", closeMessage("Compiling errors"));
		// After the failed load, the processor does not report a valid program.
		assertFalse(pepe.isLoadedProgramValid());

		onEventThread(() -> { pepe.compileAssemblyFile(good); return null; });
		assertEquals("No errors!", closeMessage("Information"));
		File code = new File(folder, "good.cod");
		assertTrue(code.exists());
		// Dropping the compiled .cod loads it into the instruction memory and the listing, where
		// the address shows as plain hex.
		onEventThread(() -> { pepe.getSimGui().loadDroppedFile(code); return null; });
		waitUntil(() -> pepe.isLoadedProgramValid() && pepe.isReady());
		assertEquals(0x007, prom.getAddressableData().getWord(0));
		assertEquals("ST [30]", pepe.getProgramTableModel().getInstructionAtRow(1));
		onEventThread(() -> { pepe.getSimGui().startAction(); return null; });
		waitUntil(() -> ramWord(0x30) == 7);
	}

	@Test
	void instructionsSetTheAccumulatorTheFlagsAndThePC() throws Exception {
		// execute runs one instruction at once, outside the clock. LD 80H sets N because bit 7 is
		// set; ADDa 80H gives 100H, which 8 bits cut to 0, so Z; SUB 1 from 0 wraps to FFH, so N;
		// AND 0FH leaves 0FH with no flag.
		pepe.execute(Instruction.LD, 0x80);
		assertEquals(0x80, pepe.getGuiRegister(0));
		assertEquals(ModulePEPE8.fN, pepe.getFlags());
		pepe.execute(Instruction.ADDa, 0x80);
		assertEquals(0, pepe.getGuiRegister(0));
		assertEquals(ModulePEPE8.fZ, pepe.getFlags());
		pepe.execute(Instruction.SUB, 1);
		assertEquals(0xFF, pepe.getGuiRegister(0));
		assertEquals(ModulePEPE8.fN, pepe.getFlags());
		pepe.execute(Instruction.AND, 0x0F);
		assertEquals(0x0F, pepe.getGuiRegister(0));
		assertEquals(0, pepe.getFlags());
		pepe.execute(Instruction.ORa, 0x30);
		assertEquals(0x3F, pepe.getGuiRegister(0));

		// After ORa the accumulator is 3FH, neither zero nor negative, so neither jump is taken;
		// the PC stays at 0 because execute moves it only on a taken jump.
		pepe.execute(Instruction.JZ, 0x10);
		pepe.execute(Instruction.JN, 0x10);
		assertEquals(0, pepe.getProgramCounter(), "no jump without the flag");
		pepe.execute(Instruction.JMP, 0x20);
		assertEquals(0x20, pepe.getProgramCounter());
		// 3FH minus 3FH sets Z, so JZ jumps to 30H; then 0 minus 1 gives FFH with N, so JN jumps
		// to 40H, and NOP leaves FFH in place.
		pepe.execute(Instruction.SUBa, 0x3F);
		pepe.execute(Instruction.JZ, 0x30);
		assertEquals(0x30, pepe.getProgramCounter());
		pepe.execute(Instruction.SUB, 1);
		pepe.execute(Instruction.JN, 0x40);
		assertEquals(0x40, pepe.getProgramCounter());
		pepe.execute(Instruction.NOP, 0);
		assertEquals(0xFF, pepe.getGuiRegister(0));
	}
}
