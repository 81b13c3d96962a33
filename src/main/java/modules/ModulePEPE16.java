package modules;

import JSON.JsonObjectValue;

import assembler.IParser;
import assembler.pepe.Instruction;
import assembler.pepe.pepas;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleProcessor;

import events.PauseOperationEvent;
import events.RunningEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.Div0Exception;
import exceptions.ExcessException;
import exceptions.InstructionExecutionException;
import exceptions.InvalidOpcodeException;
import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.SystemPriviledgeException;
import exceptions.UnalignedDataAccessException;
import exceptions.UnalignedFetchException;

import extensions.ModuleExtensionMasterBusReadWrite;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import pins.InPin;
import pins.Pin;

import simguis.SimGuiPEPE16;
import confguis.ConfGuiPEPE16;

/**
 * An emulator of the PEPE-16 CPU: 16-bit words, byte addresses (16 bits), big-endian, a master bus
 * (address, data, byte/word, RD, WR, WAIT, bus request and grant), a RESET input (active low),
 * a CLOCK input used when the clock is external, four interrupt inputs INT0-INT3 and an internal
 * instruction cache.
 *
 * Conventions taken where the encoding does not settle them (see also the comments where they are applied):
 * - the stack grows down: PUSH does SP-=2 then M[SP]=value, POP does value=M[SP] then SP+=2;
 * - SP (R12) is the system stack pointer SSP when NP (RE bit 14) is 0 (system level, the level after reset)
 *   and the user stack pointer USP when NP is 1 (user level);
 * - exception and interrupt number n: RE and then PC are pushed on the system stack, NP, IE and DE are cleared
 *   and the PC is loaded from the word at BTE+2n; RFE pops PC and then RE;
 * - C is the carry of additions and the borrow of subtractions.
 */
public class ModulePEPE16 extends ModuleProcessor {

	// global definitions
	protected static final int N_DATA_BITS = 16;
	protected static final int N_ADDRESS_BITS = 16;
	/**
	 * 0xFFFF. It keeps every register, address and bus word to 16 bits.
	 */
	protected static final int MAX_DATA = (1 << N_DATA_BITS) - 1;
	protected static final int N_REGISTERS = 16;
	protected static final int N_AUXILIARY_REGISTERS = 16;
	/**
	 * The interrupt enables IE0 to IE3 are bits 9 to 12 of RE (fIE0 << i). A fifth interrupt would
	 * land on DE at bit 13.
	 */
	protected static final int N_INTERRUPTS = 4;

	/** Register numbers. */
	public static final int RL = Instruction.RL, SP = Instruction.SP, RE = Instruction.RE, BTE = Instruction.BTE;

	/** Bits of the flags in RE (SimGuiPEPE16.FLAG_NAMES). */
	public static final int fZ = 1 << 0, fN = 1 << 1, fC = 1 << 2, fV = 1 << 3, fA = 1 << 4, fB = 1 << 5,
			fTV = 1 << 6, fTD = 1 << 7, fIE = 1 << 8, fIE0 = 1 << 9, fDE = 1 << 13, fNP = 1 << 14;

	/** Exception numbers (index of the handler address in the table at BTE): the interrupts INT0-INT3 are 0-3. */
	public static final int EXC_EXCESS = 4, EXC_DIV0 = 5, EXC_INVALID_OPCODE = 6, EXC_UNALIGNED_FETCH = 7,
			EXC_UNALIGNED_DATA = 8, EXC_SYSTEM_PRIVILEDGE = 9;

	// fixed pin names and labels
	private static final String FIELD_RESET_PIN = "resetPin";
	private static final String FIELD_CLOCK_PIN = "clockPin";
	private static final String FIELD_INT_PIN = "int%dPin";
	private static final String FIELD_CACHE_SIZE = "cacheSize";
	private static final String MODULE_PEPE_16_NAME = "PEPE-16";
	private static final String RESET_PIN_NAME = "RESET";
	private static final String CLOCK_PIN_NAME = "CLOCK";
	private static final String INT_PIN_NAME = "INT";
	private static final String BUS_REQUEST_PIN_NAME = "BUS_REQ";

	// default and minimum simulated processor period
	private static final int DEFAULT_PEPE16_CLOCK_PERIOD = 200;
	private static final int MIN_PEPE16_CLOCK_PERIOD = 100;
	// default bus delays (Ta, Td, Tr, Tw)
	private static final int DEFAULT_BUS_DELAY = 10;
	/**
	 * Size 0 means no cache: every fetch goes over the bus.
	 */
	private static final int DEFAULT_CACHE_SIZE = 0;

	// External CPU interface
	protected InPin resetPin;
	protected InPin clockPin;
	protected InPin[] intPins;
	protected ModuleExtensionMasterBusReadWrite busInterface;

	// Configuration
	protected int cacheSize;

	// Internal simulation state
	protected int[] registers;
	protected int[] auxiliaryRegisters;
	/**
	 * SP (R12) lives in ssp or usp, chosen by NP. The SP entry of registers is never used.
	 */
	protected int ssp;
	protected int usp;
	protected int pc;
	protected int opcode;
	protected int executingInstructionAddress;
	/**
	 * Set on a rising edge of INTi and cleared only when the interrupt is accepted.
	 */
	protected boolean[] interruptPending;

	/** Instruction cache: direct mapped, one word per line, tagged by its address (-1 = empty). */
	protected int[] cacheTags;
	/**
	 * A tag holds the full even address of the cached word. The tag -1 never matches any address
	 * from 0 to 0xFFFF.
	 */
	protected int[] cacheWords;

	/** Breakpoints of the program table rows: true when active, false when disabled. */
	protected Hashtable<Integer, Boolean> breakpoints;

	/** True while the processor executes instructions (running or stepping). */
	protected boolean cpuRunning;
	/** True when no instruction was executed since the processor was started. */
	protected boolean justStarted;

	/** Words being written into the memory over the bus after a program load. */
	protected int[] loadAddresses;
	protected int[] loadWords;
	protected int loadIndex;
	/** True until the last word of a loaded program is written. */
	protected boolean loading;

	/**
	 * Only the event stored here acts; a replaced or disabled event that still fires does nothing.
	 */
	protected ClockEvent clockEvent;
	protected int clockLevel;

	/** Processor states. */
	protected ProcessorStateOrInstruction fetchState;
	protected ProcessorStateOrInstruction decodeState;


	public ModulePEPE16(String name, int nBits, boolean autoSimul, boolean master, int internalPeriod,
			boolean clockIsExternal) {
		super(name, nBits, autoSimul, master, internalPeriod, clockIsExternal);
		// Add pins
		resetPin = new InPin(this, RESET_PIN_NAME, 1, Pin.Shape.CIRCLE);
		clockPin = new InPin(this, CLOCK_PIN_NAME, 1);
		intPins = new InPin[N_INTERRUPTS];
		for (int i = 0; i < N_INTERRUPTS; i++)
			intPins[i] = new InPin(this, INT_PIN_NAME + i, 1);
		busInterface = new ModuleExtensionMasterBusReadWrite(this, Pin.Side.RIGHT, N_ADDRESS_BITS, 2, "Big-Endian",
				false, DEFAULT_BUS_DELAY, DEFAULT_BUS_DELAY, DEFAULT_BUS_DELAY, DEFAULT_BUS_DELAY, true, true);
		// This also allocates the cache arrays and marks every line empty.
		setCacheSize(DEFAULT_CACHE_SIZE);
	}

	public ModulePEPE16() {
		this(MODULE_PEPE_16_NAME, N_DATA_BITS, false, true, DEFAULT_PEPE16_CLOCK_PERIOD, false);
	}

	// Deserialization constructor
	public ModulePEPE16(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		resetPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RESET_PIN));
		clockPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CLOCK_PIN));
		intPins = new InPin[N_INTERRUPTS];
		// The pins are read from the fields int0Pin to int3Pin, the names savePersistentData
		// writes.
		for (int i = 0; i < N_INTERRUPTS; i++)
			intPins[i] = new InPin(this, jsonObjectValue.getObjectFieldValue(String.format(FIELD_INT_PIN, i)));
		busInterface = new ModuleExtensionMasterBusReadWrite(this, Pin.Side.RIGHT,
				jsonObjectValue.getObjectFieldValue(FIELD_BUS_INTERFACE), N_ADDRESS_BITS, 2, false, true, true);
		// A file without cacheSize gets size 0, so no cache.
		setCacheSize(jsonObjectValue.getIntFieldValue(FIELD_CACHE_SIZE, DEFAULT_CACHE_SIZE));
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		resetPin.save(jGen, FIELD_RESET_PIN);
		clockPin.save(jGen, FIELD_CLOCK_PIN);
		for (int i = 0; i < N_INTERRUPTS; i++)
			intPins[i].save(jGen, String.format(FIELD_INT_PIN, i));
		busInterface.save(jGen, FIELD_BUS_INTERFACE);
		jGen.writeNumberField(FIELD_CACHE_SIZE, cacheSize);
	}

	@Override
	protected void initTransientData() {
		super.initTransientData();
		registers = new int[N_REGISTERS];
		auxiliaryRegisters = new int[N_AUXILIARY_REGISTERS];
		interruptPending = new boolean[N_INTERRUPTS];
		breakpoints = new Hashtable<>();
		// clockEdge and the states compare fetchState by identity. It is created once here, and
		// every state returns this same object.
		fetchState = this::fetch;
		decodeState = this::decode;
		// One state per codop1 value 0 to 15. Codes 14 and 15 raise the invalid opcode exception.
		instructions = new ProcessorStateOrInstruction[] { this::code, this::cond, this::jmp, this::call, this::callf,
				this::aritop, this::bitop, this::ldo, this::ldr, this::sto, this::str, this::xfer, this::movl,
				this::movh, this::undefined, this::undefined };
		currentProcessorState = fetchState;
		loadWords = new int[0];
		loadAddresses = new int[0];
		loadIndex = 0;
		loading = false;
		cpuRunning = false;
	}

	@Override
	public void resetSim() {
		super.resetSim();
		// Stopping the clock keeps a pending half-period event from acting after the reset, and it
		// also abandons a program load.
		stopClock();
		loading = false;
		cpuRunning = false;
	}

	@Override
	protected void resetCPU() {
		for (int i = 0; i < N_REGISTERS; i++)
			registers[i] = 0;
		for (int i = 0; i < N_AUXILIARY_REGISTERS; i++)
			auxiliaryRegisters[i] = 0;
		// RE is cleared too, so NP is 0 and the processor starts at system level using ssp.
		ssp = usp = pc = 0;
		executingInstructionAddress = 0;
		for (int i = 0; i < N_INTERRUPTS; i++)
			interruptPending[i] = false;
		invalidateCache();
		currentProcessorState = fetchState;
	}

	@Override
	protected void prepareCPUForSimulation() {
		// ClockEvent toggles the level before each edge, so the first internal edge is rising.
		clockLevel = 0;
		currentProcessorState = fetchState;
	}

	@Override
	public synchronized void startModuleWithToolBar(boolean resume) {
		super.startModuleWithToolBar(resume);
		// With justStarted set, the first fetch skips the step and breakpoint checks. Starting on
		// a breakpoint, or in step mode, therefore runs one instruction.
		justStarted = true;
		cpuRunning = true;
		startClock();
	}

	@Override
	public synchronized void beginPauseRequest(PauseOperationEvent request) {
		super.beginPauseRequest(request);
		stopWithExternalClock();
	}

	@Override
	public synchronized void beginSuspendRequest(SuspendOperationEvent request) {
		super.beginSuspendRequest(request);
		stopWithExternalClock();
	}

	@Override
	public synchronized void beginStopRequest(StopOperationEvent request) {
		super.beginStopRequest(request);
		stopWithExternalClock();
	}

	/**
	 * With an external clock the edges that would end the instruction may never come: the processor stops at once,
	 * and goes on from the same point of the instruction when started again.
	 */
	protected void stopWithExternalClock() {
		// With the internal clock, the next fetch stops by itself once executeProgram is false.
		// Only the external clock needs this.
		if (isClockExternal() && cpuRunning && !executeProgram) {
			cpuRunning = false;
			finishRequestBeingExecuted(true);
		}
	}

	@Override
	protected SimGuiPEPE16 getNewSimGui() {
		return new SimGuiPEPE16(this);
	}

	@Override
	public SimGuiPEPE16 getSimGui() {
		return (SimGuiPEPE16) super.getSimGui();
	}

	@Override
	protected ConfGuiPEPE16 getNewConfigGui() {
		return new ConfGuiPEPE16(this);
	}

	@Override
	public ConfGuiPEPE16 getConfigGui() {
		return (ConfGuiPEPE16) super.getConfigGui();
	}

	@Override
	public int getMinimumPeriod() {
		return MIN_PEPE16_CLOCK_PERIOD;
	}

	@Override
	public int getDefaultPeriod() {
		return DEFAULT_PEPE16_CLOCK_PERIOD;
	}

	@Override
	public String getPeriodUnits() {
		return SIMULATION_TIME_UNITS;
	}

	@Override
	public IParser getParser() {
		return new pepas();
	}

	@Override
	public int getAddressNBits() {
		return N_ADDRESS_BITS;
	}

	// ------------------------------------------------------------------------------------------------
	// Registers, as the simulation window shows and edits them

	@Override
	public int getProgramCounter() {
		return pc;
	}

	@Override
	public void setProgramCounter(int address) {
		// The address is masked to 16 bits. An odd address is kept and raises the unaligned fetch
		// exception at the next fetch.
		pc = address & MAX_DATA;
	}

	/** System level when NP is 0, user level when NP is 1. */
	public boolean isSystemProtectionLevel() {
		return (registers[RE] & fNP) == 0;
	}

	public int getRegister(int register) {
		if (register == SP)
			return isSystemProtectionLevel() ? ssp : usp;
		return registers[register];
	}

	public void setRegisterUnchecked(int register, int value) {
		// Every register holds 16 bits, so -2 is stored as 0xFFFE.
		value &= MAX_DATA;
		if (register == SP) {
			if (isSystemProtectionLevel())
				ssp = value;
			else
				usp = value;
		} else
			registers[register] = value;
	}

	public int getGuiSSP() {
		return ssp;
	}

	public int getGuiUSP() {
		return usp;
	}

	public void setSSP(int value) {
		ssp = value & MAX_DATA;
	}

	public void setUSP(int value) {
		usp = value & MAX_DATA;
	}

	public int getAuxiliaryRegister(int register) {
		return auxiliaryRegisters[register];
	}

	public void setAuxiliaryRegisterUnchecked(int register, int value) {
		auxiliaryRegisters[register] = value & MAX_DATA;
	}

	public int getFlags() {
		return registers[RE];
	}

	public void setGuiFlag(int bit) {
		// bit is a position from 0 to 15, not a mask like fZ.
		registers[RE] |= 1 << bit;
	}

	public void clearGuiFlag(int bit) {
		registers[RE] &= ~(1 << bit);
	}

	public boolean isInterruptPending(int interrupt) {
		return interruptPending[interrupt];
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int size) {
		// Every call gives a fresh, empty cache. A negative size throws
		// NegativeArraySizeException.
		cacheSize = size;
		cacheTags = new int[size];
		cacheWords = new int[size];
		invalidateCache();
	}

	protected void invalidateCache() {
		for (int i = 0; i < cacheSize; i++)
			cacheTags[i] = -1;
	}

	// ------------------------------------------------------------------------------------------------
	// Program execution state, as the simulation window and the exceptions ask for it

	@Override
	public int getExecutingInstructionAddress() {
		return executingInstructionAddress;
	}

	@Override
	public int getIndexInstructionToExecuteNext() {
		// The breakpoints are keyed by this table row, not by address.
		return getProgramTableModel().getRowForAddress(pc);
	}

	@Override
	public boolean canStepOver() {
		String instruction = getProgramTableModel().getInstructionAtRow(getIndexInstructionToExecuteNext());
		// Only calls and software exceptions come back to the next instruction, so only they can
		// be stepped over.
		return instruction.startsWith("CALL") || instruction.startsWith("SWE");
	}

	@Override
	public int getStepOverPauseAddress() {
		// The address of the instruction after the one about to run. 0xFFFE wraps to 0.
		return (pc + 2) & MAX_DATA;
	}

	@Override
	public boolean isBreakpointActive(int wordIndex) {
		// A row with no breakpoint gives null, which counts as inactive.
		return Boolean.TRUE.equals(breakpoints.get(wordIndex));
	}

	@Override
	public boolean isBreakpointDefined(int wordIndex) {
		return breakpoints.containsKey(wordIndex);
	}

	@Override
	public void setBreakpoint(int wordIndex) {
		breakpoints.put(wordIndex, true);
	}

	@Override
	public void enableBreakpoint(int wordIndex) {
		// Enabling and disabling change only defined breakpoints; they never create one.
		if (isBreakpointDefined(wordIndex))
			breakpoints.put(wordIndex, true);
	}

	@Override
	public void disableBreakpoint(int wordIndex) {
		if (isBreakpointDefined(wordIndex))
			breakpoints.put(wordIndex, false);
	}

	@Override
	public void deleteBreakpoint(int wordIndex) {
		breakpoints.remove(wordIndex);
	}

	@Override
	public void deleteAllBreakpoints() {
		super.deleteAllBreakpoints();
		breakpoints.clear();
	}

	@Override
	public boolean areThereAnyBreakpoints() {
		return !breakpoints.isEmpty();
	}

	// ------------------------------------------------------------------------------------------------
	// Program loading: the words are written into the memory over the bus, one per bus write

	@Override
	protected boolean loadCodeStream(InputStream codeInputStream) throws IOException {
		pepas.CodeFile code = pepas.CodeFile.read(codeInputStream);
		int nWords = 0;
		for (pepas.CodeBlock block : code.blocks)
			nWords += block.words.length;
		int[] addresses = new int[nWords];
		int[] words = new int[nWords];
		int i = 0;
		for (pepas.CodeBlock block : code.blocks) {
			for (int j = 0; j < block.words.length; j++, i++) {
				// The words of a block lie at consecutive even addresses. firstAddress 0x100 with
				// 3 words gives 0x100, 0x102 and 0x104.
				addresses[i] = (block.firstAddress + 2 * j) & MAX_DATA;
				words[i] = block.words[j];
			}
			// The end passed is the last byte of the block, firstAddress + 2n - 1.
			getProgramTableModel().update(block.firstAddress, block.codeStart,
					block.firstAddress + 2 * block.words.length - 1, block.words, code.symbolTable, code.instrTable,
					code.usageTable);
		}
		getSymbolModel().update(code.symbolTable);
		// The method returns before any word is in memory. The clock writes the words later, one
		// per bus write.
		writeIntoMemory(addresses, words);
		return true;
	}

	/**
	 * Starts writing the given words at the given addresses into the memory over the bus. The processor executes
	 * no instruction before all of them are written.
	 */
	protected synchronized void writeIntoMemory(int[] addresses, int[] words) {
		// The clock is stopped and restarted so a ticking event is replaced. While loading is set,
		// startClock runs even with an external clock.
		stopClock();
		loadAddresses = addresses;
		loadWords = words;
		loadIndex = 0;
		loading = true;
		// Cached instructions may differ from the new program.
		invalidateCache();
		startClock();
	}

	// ------------------------------------------------------------------------------------------------
	// Clock: internal (self-scheduled events) or external (CLOCK pin); a loaded program is always
	// written with the internal clock

	class ClockEvent extends RunningEvent {

		@Override
		protected void perform() {
			synchronized (ModulePEPE16.this) {
				if (clockEvent != this)
					return;
				clockLevel ^= 1;
				clockEdge(clockLevel);
				// Each half period is one edge, at least 1 time unit apart. A period of 200 gives
				// an edge every 100.
				if (loading || (cpuRunning && !isClockExternal()))
					onTime(this, Math.max(1, getClockPeriod() / 2));
				else
					clockEvent = null;
			}
		}
	}

	/** Starts the internal clock if it is not ticking. */
	protected synchronized void startClock() {
		// With an external clock, the internal one runs only to write a loaded program.
		if (clockEvent == null && (loading || !isClockExternal())) {
			clockEvent = new ClockEvent();
			onTime(clockEvent, Math.max(1, getClockPeriod() / 2));
		}
	}

	protected synchronized void stopClock() {
		if (clockEvent != null) {
			clockEvent.disable();
			clockEvent = null;
		}
	}

	@Override
	public synchronized void update() throws SException {
		// RESET is active low. A change to 0 resets the CPU, and the rest of this update is
		// skipped.
		if (resetPin.isChanged() && resetPin.getLastSignal() == 0) {
			resetCPU();
			return;
		}
		for (int i = 0; i < N_INTERRUPTS; i++) {
			// The interrupt inputs are sensitive to the rising edge: the interrupt stays pending until it is accepted.
			if (intPins[i].isChanged() && intPins[i].getLastSignal() == 1 && !interruptPending[i])
				setInterruptPending(i, true);
		}
		// A level of -1 is never taken as an edge. While a program loads, the CLOCK pin is
		// ignored.
		if (isClockExternal() && clockPin.isChanged() && cpuRunning && !loading && clockPin.getLastSignal() != -1)
			clockEdge(clockPin.getLastSignal());
	}

	protected void setInterruptPending(int interrupt, boolean pending) {
		interruptPending[interrupt] = pending;
		// The simulation window may not exist yet.
		if (getTrueSimGui() != null)
			getSimGui().setPendingInterruptFlag(pending, interrupt);
	}

	/**
	 * One edge of the clock: the bus advances its access; on the rising edge, when the bus is free,
	 * the next word of a loaded program is written, or the processor goes on with its states until
	 * it starts a bus access or ends the instruction.
	 */
	protected synchronized void clockEdge(int level) {
		try {
			// The bus sees both edges. Only a rising edge with the bus free goes further.
			busInterface.clockHasChanged(level);
			if (level == 0 || busInterface.isBusAccessInProgress())
				return;
			if (loading) {
				// loading stays true until a rising edge finds every word sent. The internal clock
				// therefore keeps running through the last write.
				if (loadIndex < loadWords.length) {
					busInterface.startDataWriteAccess(loadAddresses[loadIndex], loadWords[loadIndex], 2);
					loadIndex++;
				} else
					loading = false;
				return;
			}
			if (!cpuRunning)
				return;
			// DMA: with DE set, a bus request gets the bus between two bus accesses.
			Pin busRequestPin = getPinByName(BUS_REQUEST_PIN_NAME);
			if ((registers[RE] & fDE) != 0 && busRequestPin.getLastSignal() == 1) {
				busInterface.startDMAAccess();
				return;
			}
			// States run within one edge until one starts a bus access, the instruction ends at
			// fetchState, or the CPU stops. An instruction without memory access ends in one edge.
			do {
				try {
					currentProcessorState = currentProcessorState.execute();
				} catch (InstructionExecutionException e) {
					// An instruction exception becomes the entry into its handler, within the same
					// loop.
					currentProcessorState = exception(e);
				}
			} while (cpuRunning && currentProcessorState != fetchState && !busInterface.isBusAccessInProgress());
		} catch (SException e) {
			// Any other SException is only printed, and the current state is kept.
			applicationController.getApplicationGui().printSimulationMessage("PEPE-16: " + e.toString());
		}
	}

	// ------------------------------------------------------------------------------------------------
	// Processor states

	/**
	 * Beginning of an instruction: stops when asked (pause, stop, step, breakpoint, step over), accepts a pending
	 * interrupt, then fetches the instruction from the cache or over the bus.
	 */
	protected ProcessorStateOrInstruction fetch() throws SException {
		if (!executeProgram) {
			// A pause, suspend or stop request
			cpuRunning = false;
			finishRequestBeingExecuted(true);
			return fetchState;
		}
		if (!justStarted) {
			if (stepMode) {
				stopExecution();
				return fetchState;
			}
			int row = getIndexInstructionToExecuteNext();
			boolean ignoreBreakpoints = getTrueSimGui() != null && getSimGui().shouldIgnoreBreakpoints();
			// A stop at the step-over address records no breakpoint row.
			if (pc == stepOverPauseAddress || (!ignoreBreakpoints && isBreakpointActive(row))) {
				if (pc != stepOverPauseAddress)
					pausedByBreakpointWordIndex = row;
				stopExecution();
				return fetchState;
			}
		}
		justStarted = false;

		// Interrupts: accepted when IE and IEi are set, INT0 first.
		if ((registers[RE] & fIE) != 0) {
			// A lower number wins when several interrupts are pending, so INT0 comes first.
			for (int i = 0; i < N_INTERRUPTS; i++) {
				if (interruptPending[i] && (registers[RE] & (fIE0 << i)) != 0) {
					setInterruptPending(i, false);
					// The interrupted instruction has not been fetched yet. pc is saved unchanged,
					// and RFE resumes at that instruction.
					return enterException(i);
				}
			}
		}

		executingInstructionAddress = pc;
		// This is checked before the cache, so an odd pc raises the exception whether or not it is
		// cached.
		if ((pc & 1) != 0)
			throw new UnalignedFetchException(this);
		if (cacheSize > 0) {
			int line = (pc >> 1) % cacheSize;
			if (cacheTags[line] == pc) {
				opcode = cacheWords[line];
				// A hit executes at once, with no bus access.
				return execute();
			}
		}
		busInterface.startFetchAccess(pc);
		return decodeState;
	}

	/** Stops the execution after a step, a breakpoint or a step over. */
	protected void stopExecution() {
		cpuRunning = false;
		executeProgram = false;
		stepOverStartAddress = -1;
		stepOverPauseAddress = -1;
		completeStepExecution(true, false);
	}

	/** The instruction fetched over the bus has arrived. */
	protected ProcessorStateOrInstruction decode() throws SException {
		opcode = busInterface.getDataReadFromBus();
		if (cacheSize > 0) {
			int line = (pc >> 1) % cacheSize;
			// The fetched word replaces whatever that line held.
			cacheTags[line] = pc;
			cacheWords[line] = opcode;
		}
		return execute();
	}

	protected ProcessorStateOrInstruction execute() throws SException {
		// pc is advanced before the instruction runs. Relative jumps, CALL return addresses and
		// SWE therefore see the next instruction.
		pc = (pc + 2) & MAX_DATA;
		pausedByBreakpointWordIndex = -1;
		return instructions[Instruction.codop1(opcode)].execute();
	}

	/** Exception handling: the exception classes are mapped to their numbers (see the class comment). */
	protected ProcessorStateOrInstruction exception(InstructionExecutionException e) throws SException {
		int number;
		// Any other InstructionExecutionException, InvalidOpcodeException included, maps to number
		// 6.
		if (e instanceof ExcessException)
			number = EXC_EXCESS;
		else if (e instanceof Div0Exception)
			number = EXC_DIV0;
		else if (e instanceof UnalignedFetchException)
			number = EXC_UNALIGNED_FETCH;
		else if (e instanceof UnalignedDataAccessException)
			number = EXC_UNALIGNED_DATA;
		else if (e instanceof SystemPriviledgeException)
			number = EXC_SYSTEM_PRIVILEDGE;
		else
			number = EXC_INVALID_OPCODE;
		applicationController.getApplicationGui().printSimulationMessage(
				e.getTextDescription(1 << number, e.getClass().getSimpleName()));
		return enterException(number);
	}

	/**
	 * Entry into the handler of exception (or interrupt) number n: RE then PC are pushed on the system stack,
	 * the level becomes system (NP=0), interrupts (IE) and DMA (DE) are disabled, and the PC is loaded from
	 * the table at BTE (word BTE+2n).
	 */
	protected ProcessorStateOrInstruction enterException(int number) throws SException {
		int savedRE = registers[RE];
		int savedPC = pc;
		// RE is saved before NP, IE and DE are cleared, so RFE restores the level, interrupts and
		// DMA.
		registers[RE] &= ~(fNP | fIE | fDE);
		// ssp is used directly, so a user-level interruption still pushes onto the system stack.
		ssp = (ssp - 2) & MAX_DATA;
		writeWord(ssp, savedRE);
		// Each nested state runs when the previous bus access ends. With ssp at 0x1000, RE goes to
		// 0x0FFE, PC to 0x0FFC, and ssp ends at 0x0FFC.
		return () -> {
			ssp = (ssp - 2) & MAX_DATA;
			writeWord(ssp, savedPC);
			return () -> {
				// With BTE 0x2000, exception 5 reads its handler address at 0x200A.
				readWord((registers[BTE] + 2 * number) & MAX_DATA);
				return () -> {
					pc = busInterface.getDataReadFromBus();
					return fetchState;
				};
			};
		};
	}

	// Bus accesses of data (words must be at even addresses)

	protected void readWord(int address) throws SException {
		busInterface.startDataReadAccess(address, 2);
	}

	protected void readByte(int address) throws SException {
		busInterface.startDataReadAccess(address, 1);
	}

	protected void writeWord(int address, int value) throws SException {
		busInterface.startDataWriteAccess(address, value & MAX_DATA, 2);
		if (cacheSize > 0) {
			// Keep the cached instructions equal to the memory
			int line = (address >> 1) % cacheSize;
			// A word written over a cached address updates its line, so a later fetch sees the new
			// word.
			if (cacheTags[line] == address)
				cacheWords[line] = value & MAX_DATA;
		}
	}

	protected void writeByte(int address, int value) throws SException {
		busInterface.startDataWriteAccess(address, value & 0xff, 1);
		if (cacheSize > 0) {
			int line = (address >> 1) % cacheSize;
			// A byte write empties the line of its word instead of merging the byte.
			if (cacheTags[line] == (address & ~1))
				cacheTags[line] = -1;
		}
	}

	/** PUSH: SP is decremented by 2 and then the value is written at SP. */
	protected void push(int value) throws SException {
		// The SP of the current level is used. 0 - 2 wraps to 0xFFFE.
		setRegister(SP, getRegister(SP) - 2);
		writeWord(getRegister(SP), value);
	}

	/** POP, first part: the word at SP is read; {@link #popped()} gives it and increments SP by 2. */
	protected void pop() throws SException {
		readWord(getRegister(SP));
	}

	/**
	 * Called by the state after the read started by pop() ends.
	 */
	protected int popped() {
		setRegister(SP, getRegister(SP) + 2);
		return busInterface.getDataReadFromBus();
	}

	protected void setRegister(int register, int value) {
		setRegisterUnchecked(register, value);
	}

	protected void checkSystemLevel() throws SException {
		if (!isSystemProtectionLevel())
			throw new SystemPriviledgeException(this);
	}

	/** Sign extension of the nBits-bit value. */
	protected static int signExtend(int value, int nBits) {
		// The shift is arithmetic: signExtend(0xF, 4) = -1 and signExtend(0x7F, 8) = 127. nBits
		// must be 1 to 32.
		return (value << (32 - nBits)) >> (32 - nBits);
	}

	/** Sets (or clears) the flags of the mask in RE. */
	protected void setFlag(int flag, boolean value) {
		if (value)
			registers[RE] |= flag;
		else
			registers[RE] &= ~flag;
	}

	protected boolean isFlag(int flag) {
		return (registers[RE] & flag) != 0;
	}

	/** Z and N of a 16-bit result. */
	protected void setZN(int result) {
		// Only the low 16 bits decide Z, so a carry out of bit 15 is ignored.
		setFlag(fZ, (result & MAX_DATA) == 0);
		setFlag(fN, (result & 0x8000) != 0);
	}

	/** Overflow: V is set, and with TV set the overflow exception is raised. */
	protected void setOverflow(boolean overflow) throws SException {
		setFlag(fV, overflow);
		// V is set before raising. MUL, DIV, MOD and SHLA store the result first; the callers of
		// add and sub do not.
		if (overflow && isFlag(fTV))
			throw new ExcessException(this);
	}

	protected int add(int a, int b, int carry) throws SException {
		// The sum can reach 0x1FFFF. 0xFFFF + 1 gives 0x10000, setting C and Z.
		int result = (a & MAX_DATA) + (b & MAX_DATA) + carry;
		setZN(result);
		setFlag(fC, result > MAX_DATA);
		// V when the result's sign differs from both operands. 0x7FFF + 1 = 0x8000 sets V and N.
		setOverflow(((a ^ result) & (b ^ result) & 0x8000) != 0);
		return result & MAX_DATA;
	}

	/** Subtraction: C is the borrow. */
	protected int sub(int a, int b, int borrow) throws SException {
		// A negative difference is a borrow. 0 - 1 = -1 sets C and leaves 0xFFFF.
		int result = (a & MAX_DATA) - (b & MAX_DATA) - borrow;
		setZN(result);
		setFlag(fC, result < 0);
		// V when the operands differ in sign and the result's sign differs from a. 0x8000 - 1 =
		// 0x7FFF sets V.
		setOverflow(((a ^ b) & (a ^ result) & 0x8000) != 0);
		return result & MAX_DATA;
	}

	// ------------------------------------------------------------------------------------------------
	// Instructions, by codop1 (the fields as assembler.pepe.Instruction decodes them)

	/** NOP, SWE, CALL Rs, CALLF Rs, RET, RETF, RFE, JMP Rs. */
	protected ProcessorStateOrInstruction code() throws SException {
		int rs = Instruction.oper2(opcode);
		switch (Instruction.codop2(opcode)) {
			// The number is the full 8-bit constant. SWE 10 reads its handler at BTE+20, and RFE
			// returns after the SWE.
			case Instruction.SWE:
				// Software exception: its number is the 8-bit constant.
				return enterException(Instruction.oper(opcode));
			case Instruction.CALLR:
				// pc already holds the return address.
				push(pc);
				pc = getRegister(rs);
				break;
			case Instruction.CALLFR:
				// Fast call: the return address goes to RL.
				registers[RL] = pc;
				pc = getRegister(rs);
				break;
			case Instruction.RET:
				pop();
				return () -> {
					pc = popped();
					return fetchState;
				};
			case Instruction.RETF:
				pc = registers[RL];
				break;
			case Instruction.RFE:
				// Return from exception: PC and then RE are popped from the system stack.
				checkSystemLevel();
				// ssp is used directly, because the system level was just checked.
				readWord(ssp);
				return () -> {
					// PC comes first and RE second, the reverse of the pushes in enterException.
					pc = busInterface.getDataReadFromBus();
					ssp = (ssp + 2) & MAX_DATA;
					readWord(ssp);
					return () -> {
						// A restored NP of 1 makes SP refer to usp from the next instruction on.
						registers[RE] = busInterface.getDataReadFromBus();
						ssp = (ssp + 2) & MAX_DATA;
						return fetchState;
					};
				};
			case Instruction.JMPR:
				pc = getRegister(rs);
				break;
			default: // NOP
		}
		return fetchState;
	}

	/** Conditional jumps: target = address of the next instruction + 2 * signed 8-bit offset. */
	protected ProcessorStateOrInstruction cond() {
		boolean z = isFlag(fZ), n = isFlag(fN), c = isFlag(fC), v = isFlag(fV);
		boolean condition;
		switch (Instruction.codop2(opcode)) {
			case Instruction.JZ: condition = z; break;
			case Instruction.JNZ: condition = !z; break;
			case Instruction.JN: condition = n; break;
			case Instruction.JNN: condition = !n; break;
			case Instruction.JP: condition = !n && !z; break;  // positive: greater than zero
			case Instruction.JNP: condition = n || z; break;
			case Instruction.JC: condition = c; break;
			case Instruction.JNC: condition = !c; break;
			case Instruction.JV: condition = v; break;
			case Instruction.JNV: condition = !v; break;
			case Instruction.JA: condition = !c && !z; break;  // unsigned above (C = borrow after CMP)
			case Instruction.JNA: condition = c || z; break;
			case Instruction.JLT: condition = n != v; break;  // signed comparisons
			case Instruction.JLE: condition = z || n != v; break;
			case Instruction.JGT: condition = !z && n == v; break;
			default: condition = n == v; break;  // JGE
		}
		// The offset counts words from the next instruction. pc 0x0102 with offset 0xFE (-2) gives
		// 0x00FE.
		if (condition)
			pc = (pc + 2 * signExtend(Instruction.oper(opcode), 8)) & MAX_DATA;
		return fetchState;
	}

	/** JMP with a signed 12-bit offset. */
	protected ProcessorStateOrInstruction jmp() {
		// The 12-bit offset spans -2048 to 2047 words.
		pc = (pc + 2 * signExtend(Instruction.longOper(opcode), 12)) & MAX_DATA;
		return fetchState;
	}

	/** CALL with a signed 12-bit offset: the return address is pushed. */
	protected ProcessorStateOrInstruction call() throws SException {
		// The return address is pushed before the jump; the jump then uses the same pc.
		push(pc);
		return jmp();
	}

	/** CALLF with a signed 12-bit offset: the return address goes to RL. */
	protected ProcessorStateOrInstruction callf() {
		registers[RL] = pc;
		return jmp();
	}

	/** ADD, ADDC, SUB, SUBB, CMP, MUL, DIV, MOD, NEG, SHRA, SHLA (constants k: signed 4 bits; n: 0 to 15). */
	protected ProcessorStateOrInstruction aritop() throws SException {
		int rd = Instruction.oper1(opcode), rs = Instruction.oper2(opcode);
		// The rs field doubles as constant k (-8 to 7) and as shift count (0 to 15).
		int a = getRegister(rd), b = getRegister(rs), k = signExtend(rs, 4);
		int result;
		switch (Instruction.codop2(opcode)) {
			case Instruction.ADD: result = add(a, b, 0); break;
			case Instruction.ADDI: result = add(a, k, 0); break;
			case Instruction.ADDC: result = add(a, b, isFlag(fC) ? 1 : 0); break;
			case Instruction.SUB: result = sub(a, b, 0); break;
			case Instruction.SUBI: result = sub(a, k, 0); break;
			case Instruction.SUBB: result = sub(a, b, isFlag(fC) ? 1 : 0); break;
			case Instruction.CMP: sub(a, b, 0); return fetchState;
			case Instruction.CMPI: sub(a, k, 0); return fetchState;
			// The product of two 16-bit signed values fits an int: at most 0x8000 * 0x8000 = 2^30.
			case Instruction.MUL: {
				// Signed product; V when it does not fit in 16 bits.
				int product = signExtend(a, 16) * signExtend(b, 16);
				result = product & MAX_DATA;
				setRegister(rd, result);
				setZN(result);
				setOverflow(product != signExtend(result, 16));
				return fetchState;
			}
			case Instruction.DIV:
			case Instruction.MOD: {
				// Signed quotient (truncated) or remainder; division by zero raises its exception.
				if ((b & MAX_DATA) == 0)
					throw new Div0Exception(this);
				// Java truncates toward zero: -7 / 2 = -3 and -7 % 2 = -1. Only -32768 / -1
				// overflows 16 bits, setting V.
				int dividend = signExtend(a, 16), divisor = signExtend(b, 16);
				int value = Instruction.codop2(opcode) == Instruction.DIV ? dividend / divisor : dividend % divisor;
				result = value & MAX_DATA;
				setRegister(rd, result);
				setZN(result);
				setOverflow(value != signExtend(result, 16));
				return fetchState;
			}
			case Instruction.NEG: result = sub(0, a, 0); break;
			case Instruction.SHRA: {
				int value = signExtend(a, 16);
				// C gets the last bit shifted out. A shift by 0 leaves C unchanged.
				if (rs > 0)
					setFlag(fC, ((value >> (rs - 1)) & 1) != 0);
				result = (value >> rs) & MAX_DATA;
				setZN(result);
				setFlag(fV, false);
				break;
			}
			case Instruction.SHLA: {
				int value = signExtend(a, 16) << rs;
				// C gets bit 16-n of a, the last bit out. For example, 0x8000 shifted by 1 sets C.
				if (rs > 0)
					setFlag(fC, ((a << (rs - 1)) & 0x8000) != 0);
				result = value & MAX_DATA;
				setZN(result);
				// V when a shifted bit differs from the sign of the result
				setRegister(rd, result);
				setOverflow(value != signExtend(result, 16));
				return fetchState;
			}
			default: // NOP
				return fetchState;
		}
		// Shared store for the cases that break out of the switch.
		setRegister(rd, result);
		return fetchState;
	}

	/** Logic operations (Z and N), bit operations (BIT sets Z only), shifts and rotations (Z, N and C). */
	protected ProcessorStateOrInstruction bitop() {
		int rd = Instruction.oper1(opcode), rs = Instruction.oper2(opcode);
		int a = getRegister(rd), b = getRegister(rs), n = rs;
		int result;
		switch (Instruction.codop2(opcode)) {
			case Instruction.AND: result = a & b; setZN(result); break;
			case Instruction.OR: result = a | b; setZN(result); break;
			// The mask drops the upper bits that ~ sets in the int.
			case Instruction.NOT: result = ~a & MAX_DATA; setZN(result); break;
			case Instruction.XOR: result = a ^ b; setZN(result); break;
			case Instruction.TEST: setZN(a & b); return fetchState;
			// BIT changes only Z. SETBIT, CLRBIT and CPLBIT change no flag.
			case Instruction.BIT: setFlag(fZ, (a & (1 << n)) == 0); return fetchState;
			case Instruction.SETBIT: result = a | (1 << n); break;
			case Instruction.CLRBIT: result = a & ~(1 << n); break;
			case Instruction.CPLBIT: result = a ^ (1 << n); break;
			case Instruction.SHR:
				// a holds only 16 bits, so >>> brings zeros into bit 15.
				if (n > 0)
					setFlag(fC, ((a >> (n - 1)) & 1) != 0);
				result = a >>> n;
				setZN(result);
				break;
			case Instruction.SHL:
				if (n > 0)
					setFlag(fC, ((a << (n - 1)) & 0x8000) != 0);
				result = (a << n) & MAX_DATA;
				setZN(result);
				break;
			case Instruction.ROR:
				// With n = 0, a << 16 is masked away, so the result is a and C is kept.
				result = ((a >>> n) | (a << (16 - n))) & MAX_DATA;
				if (n > 0)
					setFlag(fC, (result & 0x8000) != 0);
				setZN(result);
				break;
			case Instruction.ROL:
				result = ((a << n) | (a >>> (16 - n))) & MAX_DATA;
				if (n > 0)
					setFlag(fC, (result & 1) != 0);
				setZN(result);
				break;
			case Instruction.RORC:
			case Instruction.ROLC: {
				// Rotation through C: 17 bits, C above bit 15.
				long value = ((isFlag(fC) ? 1L : 0L) << 16) | a;
				// This is a 17-bit rotation, one place per step. RORC by 1 of 0x0001 with C = 0
				// gives 0 and C = 1.
				for (int i = 0; i < n; i++) {
					if (Instruction.codop2(opcode) == Instruction.RORC)
						value = (value >>> 1) | ((value & 1) << 16);
					else
						value = ((value << 1) | (value >>> 16)) & 0x1ffff;
				}
				result = (int) value & MAX_DATA;
				setFlag(fC, (value & 0x10000) != 0);
				setZN(result);
				break;
			}
			default: // NOP
				return fetchState;
		}
		setRegister(rd, result);
		return fetchState;
	}

	/** MOV Rd,[Rs+2*k] (signed 4-bit k). */
	protected ProcessorStateOrInstruction ldo() throws SException {
		int rd = Instruction.codop2(opcode);
		// The offset 2k spans -16 to 14 bytes.
		readWord((getRegister(Instruction.oper1(opcode)) + 2 * signExtend(Instruction.oper2(opcode), 4)) & MAX_DATA);
		return loaded(rd);
	}

	/** MOV Rd,[Rs+Ri]. */
	protected ProcessorStateOrInstruction ldr() throws SException {
		int rd = Instruction.codop2(opcode);
		readWord((getRegister(Instruction.oper1(opcode)) + getRegister(Instruction.oper2(opcode))) & MAX_DATA);
		return loaded(rd);
	}

	/** MOV [Rs+2*k],Rd (signed 4-bit k). */
	protected ProcessorStateOrInstruction sto() throws SException {
		writeWord((getRegister(Instruction.oper1(opcode)) + 2 * signExtend(Instruction.oper2(opcode), 4)) & MAX_DATA,
				getRegister(Instruction.codop2(opcode)));
		return fetchState;
	}

	/** MOV [Rs+Ri],Rd. */
	protected ProcessorStateOrInstruction str() throws SException {
		writeWord((getRegister(Instruction.oper1(opcode)) + getRegister(Instruction.oper2(opcode))) & MAX_DATA,
				getRegister(Instruction.codop2(opcode)));
		return fetchState;
	}

	/** The word read goes to the register when the read ends. */
	protected ProcessorStateOrInstruction loaded(int rd) {
		return () -> {
			setRegister(rd, busInterface.getDataReadFromBus());
			return fetchState;
		};
	}

	/**
	 * Transfers: byte loads and stores, register moves, auxiliary registers and USP (system level only),
	 * SWAP, PUSH, POP, and PUSHC/POPC, which push R0 to RL (R0 first) and pop them back (RL first).
	 */
	protected ProcessorStateOrInstruction xfer() throws SException {
		int rd = Instruction.oper1(opcode), rs = Instruction.oper2(opcode);
		switch (Instruction.codop2(opcode)) {
			case Instruction.LDB:
				readByte(getRegister(rs));
				return () -> {
					// LDB zero-extends the byte; LDBS below sign-extends it, so 0x80 gives 0x0080
					// or 0xFF80.
					setRegister(rd, busInterface.getDataReadFromBus() & 0xff);
					return fetchState;
				};
			case Instruction.LDBS:
				readByte(getRegister(rs));
				return () -> {
					setRegister(rd, signExtend(busInterface.getDataReadFromBus(), 8));
					return fetchState;
				};
			case Instruction.STB:
				// The low byte of rs is written at the address held in rd.
				writeByte(getRegister(rd), getRegister(rs));
				break;
			case Instruction.MOVRR:
				setRegister(rd, getRegister(rs));
				break;
			case Instruction.MOVAR:
				checkSystemLevel();
				auxiliaryRegisters[rd] = getRegister(rs);
				break;
			case Instruction.MOVRA:
				checkSystemLevel();
				setRegister(rd, auxiliaryRegisters[rs]);
				break;
			case Instruction.MOVRU:
				checkSystemLevel();
				// These reach usp even though SP at system level means ssp.
				setRegister(rd, usp);
				break;
			case Instruction.MOVUR:
				checkSystemLevel();
				usp = getRegister(rs);
				break;
			case Instruction.SWAPR: {
				int value = getRegister(rd);
				setRegister(rd, getRegister(rs));
				setRegister(rs, value);
				break;
			}
			case Instruction.SWAPM: {
				// The word in memory is read, then the register is written there.
				int address = getRegister(rs);
				readWord(address);
				return () -> {
					int value = busInterface.getDataReadFromBus();
					// The write starts only after the read ends, because the bus takes one access
					// at a time.
					writeWord(address, getRegister(rd));
					setRegister(rd, value);
					return fetchState;
				};
			}
			case Instruction.PUSH:
				push(getRegister(rd));
				break;
			case Instruction.POP:
				pop();
				return () -> {
					setRegister(rd, popped());
					return fetchState;
				};
			case Instruction.PUSHC:
				// Each push is a bus access, so PUSHC takes one state per register, from R0 up to
				// RL.
				return pushContext(0);
			case Instruction.POPC:
				pop();
				// POPC pops from RL down to R0, the reverse of PUSHC, so each register gets its
				// own value back.
				return popContext(RL);
			case 14: // NOP
				break;
			default:
				throw new InvalidOpcodeException(this);
		}
		return fetchState;
	}

	protected ProcessorStateOrInstruction pushContext(int register) throws SException {
		push(getRegister(register));
		return register == RL ? fetchState : () -> pushContext(register + 1);
	}

	protected ProcessorStateOrInstruction popContext(int register) {
		return () -> {
			// After R0 the instruction ends. Otherwise the next read starts and the state moves to
			// the register below.
			setRegister(register, popped());
			if (register == 0)
				return fetchState;
			pop();
			return popContext(register - 1);
		};
	}

	/** MOVL Rd,k: the signed 8-bit constant. */
	protected ProcessorStateOrInstruction movl() {
		// The constant is sign-extended, so 0x80 gives 0xFF80.
		setRegister(Instruction.codop2(opcode), signExtend(Instruction.oper(opcode), 8));
		return fetchState;
	}

	/** MOVH Rd,k: the constant goes to the high byte, the low byte is kept. */
	protected ProcessorStateOrInstruction movh() {
		int rd = Instruction.codop2(opcode);
		// The low byte is kept: a register of 0x1234 with k 0xAB becomes 0xAB34.
		setRegister(rd, (Instruction.oper(opcode) << 8) | (getRegister(rd) & 0xff));
		return fetchState;
	}

	/** Codes 14 and 15 (also those of instructions defined with DEF): invalid opcode exception. */
	protected ProcessorStateOrInstruction undefined() throws SException {
		throw new InvalidOpcodeException(this);
	}
}
