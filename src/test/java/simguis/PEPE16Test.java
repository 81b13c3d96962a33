package simguis;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.Globals;

import events.LoadBinaryOperationEvent;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JComboBox;

import modules.ModulePEPE16;
import modules.ModulePushButtons;
import modules.ModuleSwitch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import toolbars.SimulationToolBarProcessor;

/**
 * The PEPE-16 jobs, in pepe16.cir: a PEPE-16 with a RAM (0000H-7FFFH), an output peripheral (8000H) with 8 LEDs,
 * a push button on INT0 and a switch on INT1 (and on CLOCK); its default program pepe16.asm computes 6*7 in a
 * routine, writes it to the peripheral, then counts the INT0 interrupts on the peripheral.
 */
class PEPE16Test {

	ModulePEPE16 cpu;
	SimGuiPEPE16 window;

	@BeforeEach
	void openCircuitAndWindow() throws Exception {
		newCircuit();  // the title changes: open waits for the circuit
		open("pepe16.cir");
		simulate();
		cpu = (ModulePEPE16) module("PEPE-16");
		// The window opens only once the processor is ready.
		waitUntil(() -> cpu.isReady());
		window = onEventThread(() -> {
			cpu.showGui(Globals.ApplicationMode.SIMULATION);
			return cpu.getSimGui();
		});
	}

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	/** The value the LEDs show. */
	int output() throws Exception {
		return pin("Leds", "IN");
	}

	void press(Runnable action) throws Exception {
		onEventThread(() -> {
			action.run();
			return null;
		});
	}

	int rowOf(int address) {
		return cpu.getProgramTableModel().getRowForAddress(address);
	}

	/** The colour of the program row: the next instruction is highlighted. */
	Color background(int row) throws Exception {
		return onEventThread(() -> window.getProgramTable()
				.prepareRenderer(window.getProgramTable().getCellRenderer(row, 3), row, 3).getBackground());
	}

	@Test
	void runsTheLoadedProgramUntilStopped() throws Exception {
		// The CALL at 0xc names the multiply routine.
		assertEquals("multiply", onEventThread(() -> cpu.getProgramTableModel().getInstructionAtRow(rowOf(0xc))
				.replace("CALL ", "")));
		press(() -> window.startAction());
		waitUntil(() -> output() == 42);
		assertTrue(cpu.isRunning());
		press(() -> window.stopAction(null));
		waitUntil(() -> cpu.isStopped());
	}

	@Test
	void stepsStepsOverTheCallAndResets() throws Exception {
		// Each single step moves the program counter by 2, from 0 up to the CALL at 0xc: six
		// steps.
		for (int pc = 2; pc <= 0xc; pc += 2) {
			press(() -> window.pauseStepAction(null));
			int next = pc;
			waitUntil(() -> cpu.isPaused() && cpu.getProgramCounter() == next);
		}
		// Stepping over runs the whole routine, so the counter stops at 0xe with 6*7 = 42 (002A)
		// in R3.
		press(() -> window.stepOverAction(null));
		waitUntil(() -> cpu.isPaused() && cpu.getProgramCounter() == 0xe);
		assertEquals(42, cpu.getRegister(3));
		waitUntil(() -> window.bankRegistersTextFieldArray[3].getText().equals("002A"));
		// Cyan marks the next instruction; a breakpoint row shows magenta instead.
		assertEquals(Color.CYAN, background(rowOf(0xe)));

		press(() -> window.stopAction(null));
		waitUntil(() -> cpu.isStopped());
		press(() -> window.resetAction(null));
		waitUntil(() -> cpu.isReady() && cpu.getProgramCounter() == 0 && cpu.getRegister(3) == 0);
	}

	@Test
	void autoStepStepsUntilPausedOrSwitchedOff() throws Exception {
		// The speed box is the one whose items are AutoStepSpeeds.
		JComboBox<?> speeds = onEventThread(() -> findAll(window.getContentPane(), JComboBox.class).stream()
				.filter(box -> box.getItemAt(0) instanceof SimulationToolBarProcessor.AutoStepSpeeds).findFirst().get());
		press(() -> speeds.setSelectedItem(SimulationToolBarProcessor.AutoStepSpeeds.VERY_FAST_AUTO_STEP));
		press(() -> window.pauseStepAction(null));  // the button is "Auto step" now
		waitUntil(() -> cpu.getProgramCounter() >= 6);
		assertNotNull(window.autoStepTimer);
		press(() -> window.pauseStepAction(null));  // while auto stepping the button pauses
		int pc = pausedWhereItIs();
		assertTrue(pc < 0x18);

		press(() -> window.pauseStepAction(null));  // "Auto step" again
		waitUntil(() -> cpu.getProgramCounter() != pc);
		press(() -> speeds.setSelectedItem(SimulationToolBarProcessor.AutoStepSpeeds.NO_AUTO_STEP));
		pausedWhereItIs();
	}

	/** Waits until the auto step has ended and returns the program counter, which stays. */
	int pausedWhereItIs() throws Exception {
		waitUntil(() -> cpu.isPaused() && window.autoStepTimer == null);
		Thread.sleep(200);  // a step under way ends
		int pc = cpu.getProgramCounter();
		Thread.sleep(500);  // more than three steps of the fastest auto step
		assertEquals(pc, cpu.getProgramCounter());
		assertTrue(cpu.isPaused());
		return pc;
	}

	@Test
	void stopsAtABreakpointAndGoesOnWithAnEditedRegister() throws Exception {
		int row = rowOf(0x12);  // MOV [R4],R3
		press(() -> {  // a click on the row
			// The press lands just inside column 1 of the row; this click sets the breakpoint.
			Rectangle cell = window.getProgramTable().getCellRect(row, 1, true);
			window.getProgramTable().dispatchEvent(new MouseEvent(window.getProgramTable(), MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, 1, false,
					MouseEvent.BUTTON1));
		});
		assertTrue(cpu.isBreakpointActive(row));
		press(() -> window.startAction());
		waitUntil(() -> cpu.isPaused() && cpu.getProgramCounter() == 0x12);
		assertEquals(Color.MAGENTA, background(row));

		press(() -> {
			// postActionEvent commits the edit as Enter would, before the run goes on.
			window.bankRegistersTextFieldArray[3].setText("0055");
			window.bankRegistersTextFieldArray[3].postActionEvent();
		});
		assertEquals(0x55, cpu.getRegister(3));
		press(() -> window.startAction());
		// The write of R3 at the breakpoint now shows the edited 0x55 on the LEDs.
		waitUntil(() -> output() == 0x55);
	}

	@Test
	void thePushButtonInterruptsTheProgram() throws Exception {
		ModulePushButtons button = (ModulePushButtons) module("Push buttons");
		ModuleSwitch interrupts = (ModuleSwitch) module("Switch");
		press(() -> window.startAction());
		// Presses start only once the result is out and interrupts are enabled, so the first press
		// is counted.
		waitUntil(() -> output() == 42 && (cpu.getFlags() & ModulePEPE16.fIE) != 0);
		for (int count = 1; count <= 2; count++) {
			press(() -> button.setValueBit(0));
			int expected = count;
			waitUntil(() -> output() == expected);
			// The button is released and INT0 seen low before the next press, so each press is a
			// separate interrupt.
			press(() -> button.clearValueBit(0));
			waitUntil(() -> pin("PEPE-16", "INT0") == 0);
		}
		// INT1 is not enabled: it stays pending, as the window shows
		press(() -> interrupts.setValue(1, 1));
		waitUntil(() -> window.pendingInterruptsRadioButtonArray[1].isSelected());
		assertTrue(cpu.isInterruptPending(1));
		assertFalse(window.pendingInterruptsRadioButtonArray[0].isSelected());
	}

	@Test
	void aDivisionByZeroRunsItsHandler() throws Exception {
		// "Check asm" writes the .cod beside the program; "Load bin" loads it and starts
		File program = new File(PEPE16Test.class.getResource("/pepe16div0.asm").toURI());
		try (FileInputStream in = new FileInputStream(program)) {
			// The check must return null before the .cod is loaded.
			assertNull(cpu.getParser().parsingFile(program.toString(), in));
		}
		File code = new File(program.getParent(), "pepe16div0.cod");
		press(() -> cpu.sendRequest(new LoadBinaryOperationEvent(cpu, code, true)));
		try {
			waitUntil(() -> output() == 0xd0);
			assertEquals(0xd0, cpu.getRegister(7));
		} finally {
			press(() -> window.updateElementData());  // Apply: the .cod becomes the program of the processor
		}
	}
}
