package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import exceptions.Div0Exception;
import exceptions.ExcessException;
import exceptions.InvalidOpcodeException;
import exceptions.SystemPriviledgeException;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PEPE-16 instruction rules: those that need no memory on hand-encoded words, the others with
 * pepe16rules.asm in pepe16.cir (RAM at 0000H-7FFFH).
 */
class PEPE16RulesTest {

	/**
	 * One processor is shared by every test of this class. Each test sets RE itself, since the
	 * test order is not fixed and flags left by one test would change the next.
	 */
	static ModulePEPE16 cpu;

	@BeforeAll
	static void placeProcessor() throws Exception {
		newCircuit();
		cpu = (ModulePEPE16) drop("ModulePEPE16", 100, 100);
	}

	/** Executes one instruction word at address 100H. */
	static void execute(int word) throws Exception {
		// The PC is reset before each word, so relative jumps and CALLF always start from the same
		// address.
		cpu.setProgramCounter(0x100);
		cpu.opcode = word;
		cpu.execute();
	}

	/**
	 * Keeps the low 4 bits, the Z N C V flags that the tests compare.
	 */
	static int flags() {
		return cpu.getFlags() & 0xf;
	}

	static void set(int register, int value) {
		cpu.setRegisterUnchecked(register, value);
	}

	@Test
	void arithmeticSetsZeroNegativeCarryAndOverflow() throws Exception {
		cpu.setRegisterUnchecked(ModulePEPE16.RE, 0);
		set(1, 0x7fff); set(2, 1);
		// 7FFFH + 1 = 8000H. The sign turns, giving N and V, with no carry out of bit 15.
		execute(0x5012);  // ADD R1,R2
		assertEquals(0x8000, cpu.getRegister(1));
		assertEquals(ModulePEPE16.fN | ModulePEPE16.fV, flags());
		set(1, 0xffff);
		// FFFFH + 1 = 10000H. The result is 0 and the bit out sets C.
		execute(0x5111);  // ADD R1,1 (constant, signed 4 bits)
		assertEquals(0, cpu.getRegister(1));
		assertEquals(ModulePEPE16.fZ | ModulePEPE16.fC, flags());
		set(1, 5);
		// 5 + FFFFH leaves 4 and sets C. The ADDC then adds R2 and C: 4 + 1 + 1 = 6.
		execute(0x511f);  // ADD R1,-1
		assertEquals(4, cpu.getRegister(1));
		execute(0x5212);  // ADDC R1,R2 with C=1 (5+FFFF carried)
		assertEquals(6, cpu.getRegister(1));
		set(1, 3); set(2, 5);
		// 3 - 5 = FFFEH with a borrow in C. The SUBB then gives FFFEH - 5 - 1 = FFF8H.
		execute(0x5312);  // SUB R1,R2: borrow
		assertEquals(0xfffe, cpu.getRegister(1));
		assertEquals(ModulePEPE16.fN | ModulePEPE16.fC, flags());
		execute(0x5512);  // SUBB R1,R2 with C=1
		assertEquals(0xfff8, cpu.getRegister(1));
		set(1, 7);
		execute(0x5717);  // CMP R1,7
		assertEquals(7, cpu.getRegister(1));
		assertEquals(ModulePEPE16.fZ, flags());
		execute(0x5b10);  // NEG R1
		assertEquals(0xfff9, cpu.getRegister(1));
		set(2, 0xfffe);
		// R1 is FFF9H, -7, after the NEG, so -7 * -2 = 14.
		execute(0x5812);  // MUL R1,R2: -7*-2
		assertEquals(14, cpu.getRegister(1));
		set(1, 0xfff9); set(2, 2);
		// Division truncates toward zero: -7 / 2 = -3 = FFFDH. The MOD keeps the sign of the
		// dividend: -1 = FFFFH.
		execute(0x5912);  // DIV R1,R2: -7/2
		assertEquals(0xfffd, cpu.getRegister(1));
		set(1, 0xfff9);
		execute(0x5a12);  // MOD R1,R2
		assertEquals(0xffff, cpu.getRegister(1));
		set(1, 0x8001);
		// The sign bit is copied in and bit 0 goes to C, so 8001H becomes C000H.
		execute(0x5c11);  // SHRA R1,1
		assertEquals(0xc000, cpu.getRegister(1));
		assertEquals(ModulePEPE16.fN | ModulePEPE16.fC, flags());
		set(1, 0x4000);
		execute(0x5d11);  // SHLA R1,1: sign changes
		assertEquals(ModulePEPE16.fN | ModulePEPE16.fV, flags());

		set(2, 0);
		// A DIV by an R2 of 0 throws.
		assertThrows(Div0Exception.class, () -> execute(0x5912));
		cpu.setGuiFlag(6);  // TV
		set(1, 0x7fff); set(2, 1);
		assertThrows(ExcessException.class, () -> execute(0x5012));
		// TV makes an overflowing ADD throw. It is cleared again because the processor is shared
		// by the tests.
		cpu.clearGuiFlag(6);
		// E000H is no instruction.
		assertThrows(InvalidOpcodeException.class, () -> execute(0xe000));
	}

	@Test
	void logicShiftsAndRotations() throws Exception {
		cpu.setRegisterUnchecked(ModulePEPE16.RE, 0);
		set(1, 0x0ff0); set(2, 0x00ff);
		execute(0x6012);  // AND
		assertEquals(0x00f0, cpu.getRegister(1));
		execute(0x6112);  // OR
		assertEquals(0x00ff, cpu.getRegister(1));
		execute(0x6312);  // XOR R1,R2
		assertEquals(0, cpu.getRegister(1));
		assertEquals(ModulePEPE16.fZ, flags());
		execute(0x6210);  // NOT R1
		assertEquals(0xffff, cpu.getRegister(1));
		execute(0x6412);  // TEST R1,R2: R1 kept
		assertEquals(0xffff, cpu.getRegister(1));
		assertEquals(0, flags());
		// CLR clears bit 3 (8), so FFFFH becomes FFF7H, and the BIT below finds that bit 0 and
		// sets Z.
		execute(0x6713);  // CLR R1,3
		assertEquals(0xfff7, cpu.getRegister(1));
		execute(0x6513);  // BIT R1,3
		assertEquals(ModulePEPE16.fZ, flags() & ModulePEPE16.fZ);
		execute(0x6813);  // CPL R1,3
		assertEquals(0xffff, cpu.getRegister(1));
		set(1, 0x8001);
		// 8001H >> 4 = 0800H. The SHL by 5 then moves bit 11 past bit 15, leaving 0 with C set.
		execute(0x6914);  // SHR R1,4
		assertEquals(0x0800, cpu.getRegister(1));
		execute(0x6a15);  // SHL R1,5
		assertEquals(0x0000, cpu.getRegister(1));
		assertEquals(ModulePEPE16.fZ | ModulePEPE16.fC, flags());
		set(1, 0x8001);
		// Rotations keep every bit: 8001H rotated right by 1 is C000H, then left by 2 is 0003H.
		execute(0x6c11);  // ROR R1,1
		assertEquals(0xc000, cpu.getRegister(1));
		execute(0x6d12);  // ROL R1,2
		assertEquals(0x0003, cpu.getRegister(1));
		// The RORC below ends at 0 only if the carry rotating into bit 15 is clear.
		cpu.clearGuiFlag(2);
		set(1, 0x0001);
		execute(0x6e11);  // RORC R1,1: the bit goes to C
		assertEquals(0, cpu.getRegister(1));
		assertEquals(ModulePEPE16.fZ | ModulePEPE16.fC, flags());
		execute(0x6f11);  // ROLC R1,1: C comes back
		assertEquals(1, cpu.getRegister(1));
		execute(0x66d2);  // SET RE,2 (SETC)
		assertEquals(ModulePEPE16.fC, cpu.getFlags() & ModulePEPE16.fC);
		// The 8-bit constant is sign-extended, so -2 gives FFFEH. MOVH then replaces only the
		// upper byte.
		execute(0xc1fe);  // MOVL R1,-2
		assertEquals(0xfffe, cpu.getRegister(1));
		execute(0xd112);  // MOVH R1,12H
		assertEquals(0x12fe, cpu.getRegister(1));
	}

	@Test
	void conditionalJumpsFollowTheFlags() throws Exception {
		int[][] cases = {  // flags (Z N C V), codop2, taken
				{0b0001, 0x0, 1}, {0b0000, 0x1, 1}, {0b0010, 0x2, 1}, {0b0010, 0x3, 0}, {0b0000, 0x4, 1},
				{0b0001, 0x5, 1}, {0b0100, 0x6, 1}, {0b0100, 0x7, 0}, {0b1000, 0x8, 1}, {0b1000, 0x9, 0},
				{0b0000, 0xa, 1}, {0b0100, 0xb, 1}, {0b0010, 0xc, 1}, {0b1010, 0xc, 0}, {0b0001, 0xd, 1},
				{0b0000, 0xe, 1}, {0b1000, 0xe, 0}, {0b1010, 0xf, 1}};
		for (int[] c : cases) {
			cpu.setRegisterUnchecked(ModulePEPE16.RE, c[0]);
			// After the fetch the PC is 102H, and offsets count words. Taken: 102H - 2*2 = FEH.
			// Not taken: 102H.
			execute(0x10fe | (c[1] << 8));  // Jcc back 2 words
			assertEquals(c[2] == 1 ? 0xfe : 0x102, cpu.getProgramCounter(), "codop2 " + c[1] + " flags " + c[0]);
		}
		// 102H - 800H*2 wraps in 16 bits to F102H.
		execute(0x2800);  // JMP -800H words
		assertEquals(0xf102, cpu.getProgramCounter());
		// 102H + 3*2 = 108H.
		execute(0x4003);  // CALLF +3 words: RL gets the return address
		assertEquals(0x108, cpu.getProgramCounter());
		assertEquals(0x102, cpu.getRegister(ModulePEPE16.RL));
		execute(0x0500);  // RETF
		assertEquals(0x102, cpu.getProgramCounter());

		cpu.setRegisterUnchecked(ModulePEPE16.RE, ModulePEPE16.fNP);  // user level
		assertThrows(SystemPriviledgeException.class, () -> execute(0x0600));  // RFE
		cpu.setRegisterUnchecked(ModulePEPE16.RE, 0);
	}

	/** Runs pepe16rules.asm in pepe16.cir with that cache size, until it loops at its end. */
	static ModulePEPE16 runRulesProgram(int cacheSize) throws Exception {
		newCircuit();  // the title changes: open waits for the circuit
		open("pepe16.cir");
		ModulePEPE16 processor = (ModulePEPE16) module("PEPE-16");
		processor.setCacheSize(cacheSize);
		simulate();
		waitUntil(() -> processor.isReady());
		String program = new File(PEPE16RulesTest.class.getResource("/pepe16rules.asm").toURI()).toString();
		onEventThread(() -> {
			processor.loadProgram(program, true);
			return null;
		});
		// R15 = EEH comes from the handler of exception 8. PC 2EH with SP back at 7000H mark the
		// closing loop.
		waitUntil(() -> processor.getProgramCounter() == 0x2e && processor.getRegister(15) == 0xee
				&& processor.getRegister(ModulePEPE16.SP) == 0x7000);
		return processor;
	}

	@Test
	void memoryStackCallsAndExceptionsGoThroughTheBus() throws Exception {
		try {
			ModulePEPE16 processor = runRulesProgram(0);
			assertEquals(0x1234, processor.getRegister(3));  // word store and load with an offset
			assertEquals(0x00ff, processor.getRegister(4));  // byte load, big-endian
			assertEquals(0xff80, processor.getRegister(5));  // signed byte load
			assertEquals(0x3480, processor.getRegister(6));  // byte store
			assertEquals(0x1234, processor.getRegister(7));  // PUSH and POP
			assertEquals(1, processor.getRegister(8));  // CALLF and RETF
			assertEquals(0x6ffe, processor.getRegister(9));  // CALL pushes the return address
			assertEquals(0x7000, processor.getRegister(ModulePEPE16.SP));  // RET and RFE pop what was pushed
			assertEquals(0xab, processor.getRegister(10));  // SWE 6 runs the handler of exception 6
			assertEquals(0xee, processor.getRegister(15));  // an odd word address runs the handler of exception 8
		} finally {
			// The simulation is left even when an assertion fails, so the next test starts in
			// design mode.
			design();
		}
	}

	@Test
	void theCacheKeepsTheFetchesOffTheBus() throws Exception {
		try {
			for (int cacheSize : new int[] {0, 16}) {
				ModulePEPE16 processor = runRulesProgram(cacheSize);
				assertEquals(0x3480, processor.getRegister(6));
				// The program loops at its end: without a cache each fetch reads the memory
				pins.Pin rd = processor.getPinByName("RD");
				long lastRead = rd.lastTimeChanged(), now = controller().getSimulationTime();
				waitUntil(() -> controller().getSimulationTime() > now + 10 * processor.getClockPeriod());
				assertEquals(cacheSize == 0, rd.lastTimeChanged() != lastRead, "cache size " + cacheSize);
				// The simulation is left before runRulesProgram opens the circuit again.
				design();
			}
		} finally {
			design();
		}
	}

	@Test
	void theExternalClockDrivesTheProcessor() throws Exception {
		try {
			newCircuit();  // the title changes: open waits for the circuit
		open("pepe16.cir");
			ModulePEPE16 processor = (ModulePEPE16) module("PEPE-16");
			ModuleSwitch clock = (ModuleSwitch) module("Switch");  // OUT2 on CLOCK
			processor.setClockExternal(true);
			simulate();
			waitUntil(() -> processor.isReady());
			onEventThread(() -> {
				processor.startElement();
				return null;
			});
			settle();  // no clock edge: no instruction
			assertEquals(0, processor.getProgramCounter());
			// Two clock periods: the fetch over the bus, then the execution of MOVL SP,0
			for (int i = 0; i < 4; i++) {
				// The levels go 1, 0, 1, 0, giving two rising edges. Each level is seen on the
				// CLOCK pin before the next is set.
				int level = (i + 1) % 2;
				onEventThread(() -> {
					clock.setValue(2, level);
					return null;
				});
				waitUntil(() -> pin("PEPE-16", "CLOCK") == level);
			}
			settle();
			// One 2-byte instruction has run: the PC is 2 and MOVL has set SP to 0.
			assertEquals(2, processor.getProgramCounter());
			assertEquals(0, processor.getRegister(ModulePEPE16.SP));
		} finally {
			design();
		}
	}
}
