/*
 * Emulates an 8-bit accumulator CPU: on each rising CLOCK_IN edge with RESET high, update calls
 * processState, which reads the 12-bit word on INSTR_IN, advances pc, takes an operand from the
 * word's low 8 bits or from DATA_IN, runs execute and puts the new pc on ADDRESS_INSTR. Echo, the
 * INSTR_IN callback, drives the low 8 bits onto ADDRESS_DATA and, for a write word, the
 * accumulator onto DATA_OUT, and update pulses WR low on the falling edge. writeCode, scheduled by
 * ClockEvent, copies instruction-bus words into an array while writingCode halts both paths.
 */
package modules;

import JSON.JsonObjectValue;

import assembler.IParser;
import assembler.pepe8.Instruction;
import assembler.pepe8.pepas;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.IPinRun;
import core.ModuleExtension;
import core.ModuleProcessor;

import events.PauseOperationEvent;
import events.RunningEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SException;
import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import extensions.ModuleExtensionAddressableWords;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

import simguis.SimGuiPEPE8;

/**
 * An emulator implementation of the PEPE8 CPU.
 *
 * Uses unsigned integers for data (0x0 - 0xff is 0 to 255).
 *
 */
public class ModulePEPE8 extends ModuleProcessor {
    
    //global definitions
    protected static final int N_DATA_BITS = 8;
    /**
     * All-ones masks for the 8-bit data and address widths, both 255: MAX_DATA cuts the immediate
     * operand out of an instruction word and MAX_ADDRESS wraps pc values.
     */
    protected static final int MAX_DATA = (1 << N_DATA_BITS) - 1;
    protected static final int N_ADDRESS_BITS = 8;
    protected static final int MAX_ADDRESS = (1 << N_ADDRESS_BITS) - 1;
    /**
     * In a 12-bit instruction word the bits above the low 8 are shifted down and compared with
     * 0x02 to spot a write, while the low 8 bits hold an immediate value or a data address.
     */
    protected static final int N_INSTR_BITS = 12;
    /**
     * States of processState and of writeCode's cod_state; GETDATA and EXECUTE share the value 1,
     * so each machine uses only its own pair.
     */
    protected static final int PUTADDRESS = 0;
    protected static final int EXECUTE = 1;
    protected static final int GETDATA = 1;
    /**
     * Bit masks in reg_flags: fZ is set when the accumulator is 0 and fN when its bit 7 is set,
     * both recomputed at the end of execute.
     */
    public static final int fZ=1,
            fN=2;    //flags
    
    // fixed pin names and labels
    private static final String FIELD_RESET_PIN = "resetPin";
    /**
     * Keys under which savePersistentData saves each pin and the deserialization constructor reads
     * it back, so both sides must use the same names.
     */
    private static final String FIELD_CLOCK_PIN = "clockPin";
    private static final String FIELD_DATA_IN_PIN = "dataInPin";
    private static final String FIELD_DATA_OUT_PIN = "dataOutPin";
    private static final String FIELD_ADDRESS_DATA_PIN = "addrDataPin";
    private static final String FIELD_INSTRUCTIONS_PIN = "instrPin";
    private static final String FIELD_ADDRESS_INSTRUCTIONS_PIN = "addrInstPin";
    private static final String FIELD_WR_PIN = "wrPin";
    private static final String MODULE_PEPE_8_NAME = "PEPE-8";
    private static final String RESET_PIN_NAME = "RESET";
    private static final String CLOCK_IN_PIN_NAME = "CLOCK_IN";
    private static final String DATA_IN_PIN_NAME = "DATA_IN";
    private static final String DATA_OUT_PIN_NAME = "DATA_OUT";
    private static final String ADDRESS_DATA_PIN_NAME = "ADDRESS_DATA";
    private static final String INSTR_IN_PIN_NAME = "INSTR_IN";
    private static final String ADDRESS_INSTR_PIN_NAME = "ADDRESS_INSTR";
    private static final String WRITE_PIN_NAME = "WR";
    
    // default and minimum simulated processor period
    private static final int DEFAULT_PEPE8_CLOCK_PERIOD = 200;
    /**
     * Periods are in simulation time units; MIN_PEPE8_CLOCK_PERIOD is also the spacing between
     * writeCode steps.
     */
    private static final int MIN_PEPE8_CLOCK_PERIOD = 100;
    
    // External CPU interface external pins
    protected InPin resetPin;
    protected InPin clockPin;
    protected InPin dataInPin;
    protected OutPin dataOutPin;
    protected OutPin addrDataPin;
    protected InPin instrPin;
    protected OutPin addrInstPin;
    protected OutPin wrPin;
    
    // Internal simulation state
    
    // State for code loading
    protected boolean writingCode;
    /**
     * Code-copy state: addressToRead is the next instruction-bus address to request and indice the
     * next slot of mem to fill; mem is the caller's array, filled in place.
     */
    protected int addressToRead;
    protected int indice;
    protected int mem[];
    
    protected int reg_a;
    /**
     * pc is the address of the next word to fetch, placed on ADDRESS_INSTR at the end of every
     * processState cycle.
     */
    protected int pc;
    protected int reg_flags;
    /**
     * value and opcode keep the operand and the full instruction word of the last executed cycle;
     * state is processState's state, reset to PUTADDRESS by resetCPU.
     */
    protected int value;
    protected int state;
    protected int cod_state;
    protected int opcode;
    
    /**
     * Event that drives the writeCode steps; a new one is made on each transient init and each
     * simulation preparation.
     */
    protected ClockEvent clockEvent;
    
    /**
     * WR level for the falling clock edge: 0 when Echo saw a write word, otherwise 1, the inactive
     * level.
     */
    protected int wrValue;
    
    /**
     * DATA_IN and DATA_OUT take nBits while both address buses are 8 bits and INSTR_IN is 12 bits,
     * with Echo attached to INSTR_IN.
     */
    public ModulePEPE8(final String name, final int nBits,
            final boolean autoSimul, final boolean master,
            final int internalPeriod, final boolean clockIsExternal) {
        super(name, nBits, autoSimul, master, internalPeriod, clockIsExternal);
        // Add pins
        resetPin = new InPin(this, RESET_PIN_NAME, 1, Pin.Shape.CIRCLE);
        clockPin = new InPin(this, CLOCK_IN_PIN_NAME, 1);
        dataInPin = new InPin(this, DATA_IN_PIN_NAME, nBits, Pin.Side.RIGHT);
        dataOutPin = new OutPin(this, DATA_OUT_PIN_NAME, nBits);
        addrDataPin = new OutPin(this, ADDRESS_DATA_PIN_NAME, N_ADDRESS_BITS);
        instrPin = new InPin(this, INSTR_IN_PIN_NAME, N_INSTR_BITS, new Echo());
        addrInstPin = new OutPin(this, ADDRESS_INSTR_PIN_NAME, N_ADDRESS_BITS
        , Pin.Side.LEFT);
        wrPin = new OutPin(this, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
    }
    
    /**
     * Defaults: 8 data bits, no automatic simulation, master, a 200-unit internal period and an
     * internal clock.
     */
    public ModulePEPE8() {
        this(MODULE_PEPE_8_NAME, 8
                , false, true,
                DEFAULT_PEPE8_CLOCK_PERIOD, false
        );
    }
    
    // Deserialization constructor
    
    public ModulePEPE8(final JsonObjectValue jsonObjectValue)
            throws SJsonParserException {
        // Each pin is rebuilt from its saved field; Echo is attached to INSTR_IN separately
        // through setPinRun because this constructor form takes no callback.
        super(jsonObjectValue);
        //get reference to pins
        resetPin =  new InPin(this,
                jsonObjectValue.getObjectFieldValue
                (FIELD_RESET_PIN));
        clockPin =  new InPin(this,
                jsonObjectValue.getObjectFieldValue
                (FIELD_CLOCK_PIN));
        dataInPin = new InPin(this, jsonObjectValue
                        .getObjectFieldValue(FIELD_DATA_IN_PIN));
        dataOutPin = new OutPin(this, jsonObjectValue
                        .getObjectFieldValue(FIELD_DATA_OUT_PIN));
        addrDataPin = new OutPin(this, jsonObjectValue
                        .getObjectFieldValue(FIELD_ADDRESS_DATA_PIN));
        instrPin = new InPin(this, jsonObjectValue
                .getObjectFieldValue(FIELD_INSTRUCTIONS_PIN));
        instrPin.setPinRun(new Echo());
        addrInstPin = new OutPin(this, jsonObjectValue
                        .getObjectFieldValue(FIELD_ADDRESS_INSTRUCTIONS_PIN));
        wrPin = new OutPin(this, jsonObjectValue
                        .getObjectFieldValue(FIELD_WR_PIN));
                
    }
    
    @Override
    public void savePersistentData(final JsonGenerator jGen)
            throws IOException {
        super.savePersistentData(jGen);
        // Save the current state of the module
        resetPin.save(jGen, FIELD_RESET_PIN);
        clockPin.save(jGen, FIELD_CLOCK_PIN);
        dataInPin.save(jGen, FIELD_DATA_IN_PIN);
        dataOutPin.save(jGen, FIELD_DATA_OUT_PIN);
        addrDataPin.save(jGen, FIELD_ADDRESS_DATA_PIN);
        instrPin.save(jGen, FIELD_INSTRUCTIONS_PIN);
        addrInstPin.save(jGen, FIELD_ADDRESS_INSTRUCTIONS_PIN);
        wrPin.save(jGen, FIELD_WR_PIN);
    }
    
    /**
     * Restarts any code copy: the previous ClockEvent is disabled, a fresh one is made and both
     * state machines begin again from 0.
     */
    @Override
    protected void initTransientData() {
        super.initTransientData();
        if (clockEvent != null) {
            clockEvent.disable();
        }
        clockEvent = new ClockEvent();
        writingCode = false;
        state = 0;
        cod_state = 0;
    }
    
    @Override
    public void resetSim() {
        super.resetSim();
        if (clockEvent != null) {
            clockEvent.disable();
        }
    }
    
    @Override
    public void prepareAndStartElement(final boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
    }
    
    /**
     * Called when RESET falls to 0: the next rising edge only places address 0 on ADDRESS_INSTR
     * and the one after executes that word; wrValue 1 keeps WR inactive.
     */
    @Override
    protected void resetCPU() {
        state=0;
        reg_a=0;
        reg_flags=0;
        pc=0;
        wrValue=1;
    }
    
    /**
     * Starts outputs at known levels before the run: buses at 0 and WR at 1, its inactive level.
     */
    @Override
    public void prepareCPUForSimulation() {
        dataOutPin.forceDelayedSignalValue(0, 0);
        addrDataPin.forceDelayedSignalValue(0, 0);
        addrInstPin.forceDelayedSignalValue(0, 0);
        wrPin.forceDelayedSignalValue(1, 0);
        clockEvent = new ClockEvent();
    }
    
    @Override
    protected SimGuiPEPE8 getNewSimGui() {
        return new SimGuiPEPE8(this);
    }
    
    @Override
    public SimGuiPEPE8 getSimGui() {
        return (SimGuiPEPE8) super.getSimGui();
    }
    
    @Override
    public int getMinimumPeriod() {
        return MIN_PEPE8_CLOCK_PERIOD;
    }
    
    @Override
    public int getDefaultPeriod() {
        return DEFAULT_PEPE8_CLOCK_PERIOD;
    }
    
    @Override
    public String getPeriodUnits() {
        return "simulation time units";
    }
    
    public void setClockState(final boolean state) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void setStartClock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Decodes each word as soon as it reaches INSTR_IN, ahead of the rising edge that executes it,
     * so the data address is already on ADDRESS_DATA when update reads DATA_IN. Example: word
     * 0x2A5 drives 0xA5 onto ADDRESS_DATA, reg_a onto DATA_OUT and sets wrValue to 0, so WR goes
     * low on the next falling edge.
     */
    protected class Echo implements IPinRun {
        
        @Override
        public void run(final int signalValue) {
            try {
                if (!writingCode) {
                    addrDataPin.setDelayedSignalValue(
                            signalValue & ((1 << N_DATA_BITS) - 1), moduleDelay
                    );
                    wrValue = ((signalValue >> N_ADDRESS_BITS) == 0x02) ? 0
                            : 1;
                    if (wrValue == 0) {
                        dataOutPin.forceDelayedSignalValue(reg_a, moduleDelay);
                    }
                }
            } catch (final SException ex) {
                System.err.println("pepe : " + ex.toString());
            }
        }
    }
    
    @Override
    public IParser getParser() {
        return new pepas();
    }
    
    @Override
    public int getProgramCounter() {
        return pc;
    }
    
    /**
     * registerIndex is ignored; the accumulator is returned for every index.
     */
    public int getGuiRegister(final int registerIndex) {
        return reg_a;
    }
    
    @Override
    public void setProgramCounter(final int pc) {
        this.pc = (pc & MAX_ADDRESS);
    }
    
    /**
     * Ignores registerIndex and keeps the low 8 bits, so 0x1FF stores 0xFF.
     */
    public void setGuiRegister(final int registerIndex, final int value) {
        this.reg_a = (value & ((1 << N_ADDRESS_BITS) - 1));
    }
    
    public int getFlags() {
        return reg_flags;
    }
    
    public void setFlags(final int flags) {
        this.reg_flags = (flags & ((1 << N_ADDRESS_BITS) - 1));
    }
    
    /**
     * Sets or clears flag bits without touching the others; execute reads only fZ and fN.
     */
    public void setFlag(final int flag) {
        this.reg_flags |= (flag & ((1 << N_ADDRESS_BITS) - 1));
    }
    
    public void resetFlag(final int flag) {
        this.reg_flags &= ~(flag & ((1 << N_ADDRESS_BITS) - 1));
    }
    
    /**
     * True at a rising clock edge with RESET high and no code copy running, when address is -1
     * (any address) or equals pc; a signal conflict on a pin yields false.
     */
    public boolean isOn(int address) {
        try {
            if ((address == -1 || pc == address)
                    && resetPin.getSignalValue() != 0 && clockPin.isChanged()
                    && clockPin.getSignalValue() == 1 && !writingCode) {
                return true;
            }
        } catch (final SSignalConflictException e) {
        }
        return false;
    }
    
    public InPin getClock() {
        return clockPin;
    }
    
    /**
     * Starts copying words from the instruction bus, beginning at address, into mem; writingCode
     * holds off update and Echo, and the first writeCode step runs 1 time unit later.
     */
    public void writeThisCode(final int[] mem, final int address) {
        writingCode = true;
        this.mem = mem;
        this.addressToRead = address;
        indice = 0;
        cod_state = 0;
        onTime(clockEvent, 1);
    }
    
    public void writingCode(final boolean status) {
        writingCode = status;
    }
    
    public boolean isWritingCode() {
        return writingCode;
    }
    
    @Override
    public int getAddressNBits() {
        return N_ADDRESS_BITS;
    }
    
    @Override
    public int getExecutingInstructionAddress() {
        return pc;
    }
    
    /**
     * Row of the program table whose address is pc.
     */
    @Override
    public int getIndexInstructionToExecuteNext() {
        return getProgramTableModel().getRowForAddress(pc);
    }
    
    /**
     * The step-over pause point is the next word, wrapping 255 to 0.
     */
    @Override
    public int getStepOverPauseAddress() {
        return (pc + 1) & MAX_ADDRESS;
    }
    
    @Override
    public synchronized void update() throws SException {
        try {
            // RESET is active low: when it has just fallen to 0 the CPU is cleared and nothing
            // else runs in this call.
            if (resetPin.isChanged() && resetPin.getSignalValue() == 0) {
                resetCPU();
                return;
            }
            // Clock edges are ignored while RESET is low or a code copy is in progress.
            if (resetPin.getSignalValue() != 0
                    && clockPin.isChanged() && !writingCode) {
                //The CPU operation is performed on clock's active edge 
                if (clockPin.getSignalValue() == 1) {
                    // The rising edge ends any WR pulse before checking executeProgram, so WR
                    // returns high even while the program is paused.
                    wrPin.setDelayedSignalValue(1, moduleDelay);
                    if (!executeProgram) {
                        return;
                    }
                    // Sampled before processState, so a step completes only after a cycle that
                    // executed a word, not after the initial PUTADDRESS cycle.
                    boolean instructionExecuted = (state == EXECUTE);
                    state = processState(state);
                    if (instructionExecuted && isStepping()) {
                        executeProgram = false;
                        completeStepExecution(true, true);
                    }
                } else {
                    // Falling edge: WR takes wrValue from Echo, so a write word holds WR low
                    // through the low half of the clock.
                    wrPin.setDelayedSignalValue(wrValue, moduleDelay);
                }
            }
        } catch (final SException ex) {
            System.err.println("pepe : " + ex.toString());
        }
    }
    
    // Each instruction is executed at once on a clock edge, so a pause,
    // suspend or stop request ends at once
    @Override
    public void beginPauseRequest(final PauseOperationEvent request) {
        // Clearing executeProgram first makes the next rising edge return before processState.
        executeProgram = false;
        super.beginPauseRequest(request);
    }
    
    @Override
    public void beginSuspendRequest(final SuspendOperationEvent request) {
        executeProgram = false;
        super.beginSuspendRequest(request);
    }
    
    @Override
    public void beginStopRequest(final StopOperationEvent request) {
        executeProgram = false;
        super.beginStopRequest(request);
    }
    
    protected void putAddressOnInstBus(final int address) throws SException {
        addrInstPin.setDelayedSignalValue(address, moduleDelay);
    }
    
    protected void putAddressOnDataBus(final int address) throws SException {
        addrDataPin.setDelayedSignalValue(address, moduleDelay);
    }
    
    /**
     * Prints a diagnostic when DATA_IN is read while WR is low, yet still returns the pin's value.
     */
    protected int getDataFromDataBus() throws SException {
        if (wrPin.getSignalValue() == 0) {
            System.err.println("Oops!!");
        }
        int value = dataInPin.getSignalValue();
        return value;
    }

    protected int getDataFromInstBus() throws SException {
        return instrPin.getSignalValue();
    }
    
    /**
     * Each perform runs one writeCode step and records the simulation time at which it ran.
     */
    class ClockEvent extends RunningEvent {
        
        /**
         * Stays -1 until the first perform; isOn and firstTime compare against it.
         */
        long time = -1;
        
        @Override
        protected void perform() {
            writeCode();
            this.time = applicationController.getSimulationTime();
        }
        
        /**
         * True only within the same simulation time as the last perform.
         */
        public boolean isOn() {
            if (this.time == applicationController.getSimulationTime()) {
                return true;
            }
            return false;
        }
        
        public boolean firstTime() {
            if (this.time == -1) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Runs one copy step and reschedules itself every MIN_PEPE8_CLOCK_PERIOD units. Example with a
     * 2-word mem from address 0: step 1 puts 0, step 2 stores word 0 and puts 1, step 3 stores
     * word 1 and puts 2, step 4 ends the copy.
     */
    protected void writeCode() {
        // End of copy, reached past address 255 or when mem is full: the CPU is released with pc
        // at 0 and no further step is scheduled.
        if (addressToRead > MAX_ADDRESS || indice >= mem.length) {
            writingCode = false;
            pc = 0;
            cod_state = 0;
        } else {
            try {
                // GETDATA stores the word for the address put in the previous step, then falls
                // through to put the next one, so every step after the first both reads and
                // requests.
                switch (cod_state) {
                    case GETDATA:
                        mem[indice++] = getDataFromInstBus();
                        //no break statement
                    case PUTADDRESS:
                        putAddressOnInstBus(addressToRead++);
                        cod_state = GETDATA;
                        break;
                    // Any other cod_state returns without scheduling another step.
                    default:
                        return;
                }
                onTime(clockEvent, MIN_PEPE8_CLOCK_PERIOD);
            } catch (final SException ex) {
                System.err.println("pepe : " + ex.toString());
            }
        }
    }
    
    /**
     * Runs one rising-edge cycle and returns the next state. PUTADDRESS only places pc on
     * ADDRESS_INSTR, while EXECUTE consumes the fetched word; both then put the updated pc, so
     * every later cycle is EXECUTE. An unknown state prints a message and returns -1.
     */
    protected int processState(final int state) throws SException {
        switch (state) {
            case PUTADDRESS:
                break;
            case EXECUTE:
                opcode = getDataFromInstBus();
                // pc advances before execute, so a taken jump replaces it and otherwise the next
                // word follows.
                pc++;
                
                // A write word, with 0x02 above the low 8 bits, is carried out by Echo and WR, so
                // it skips execute and leaves reg_a and the flags unchanged.
                if ((opcode >> N_ADDRESS_BITS) != 0x02) {
                    // Instruction.bracks, indexed by the code from codop2, chooses between
                    // DATA_IN, read from the address Echo placed on ADDRESS_DATA, and the
                    // immediate low 8 bits, so a word ending in 0xA5 gives value 0xA5.
                    if (Instruction.bracks[Instruction.codop2(opcode)]) {
                        value = getDataFromDataBus();
                    } else {
                        value = (opcode & MAX_DATA);
                    }
                    execute(Instruction.codop2(opcode), value);
                }
                break;
            default:
                applicationController.getApplicationGui().printSimulationMessage
                        ("CPU: Unknown state " + state);
                return -1;
        }
        putAddressOnInstBus(pc);
        return EXECUTE; // next cycle fetches and executes the instruction
        
    }
    
    /**
     * Applies an operation code to reg_a or pc; codes that are not listed change only the flags.
     * Add and subtract wrap to 8 bits: 0x05 - 0x07 = -2, masked to 0xFE, which then sets fN and
     * clears fZ.
     */
    protected void execute(final int opcode, final int value) {
        switch (opcode) {
            case 0:
            case 1:
                // load
                reg_a = value;
                break;
            case 3:
            case 4:
                // add
                reg_a += value;
                reg_a &= 0xff;
                break;
            case 5:
            case 6:
                // subtract
                reg_a -= value;
                reg_a &= 0xff;
                break;
            case 7:
            case 8:
                // and
                reg_a &= value;
                break;
            case 9:
            case 10:
                // or
                reg_a |= value;
                break;
            // Jumps take value, so the target is either immediate or read from data memory as
            // bracks decides, and the flags are then recomputed from the unchanged reg_a.
            case 11:
                // jump
                pc = value;
                break;
            case 12:
                // jump if zero
                if ((reg_flags & fZ) != 0) {
                    pc = value;
                }
                break;
            case 13:
                // jump if negative
                if ((reg_flags & fN) != 0) {
                    pc = value;
                }
                break;
            default:
        }
        // Flags are recomputed after every code, jumps included; a set bit 7 counts as negative.
        if (reg_a == 0) {
            reg_flags |= fZ;
        } else {
            reg_flags &= ~(fZ);
        }
        if ((reg_a & 0x80) != 0) {
            reg_flags |= fN;
        } else {
            reg_flags &= ~(fN);
        }
    }
    
    /**
     * Loads the ".cod" blocks (start address, number of words, the words)
     * into the instruction memory, the memory connected to INSTR_IN.
     */
    @Override
    protected boolean loadCodeStream(final InputStream codeStream)
            throws IOException {
        ModuleExtensionAddressableWords instructionMemory = getInstructionMemory();
        if (instructionMemory == null) {
            AbstractGui.showErrorMessage("No instruction memory is connected to "
                    + INSTR_IN_PIN_NAME + ".", "Program load error");
            return false;
        }
        DataInputStream in = new DataInputStream(codeStream);
        getProgramTableModel().reset();
        // Each block is made of big-endian unsigned 16-bit values: start address, word count, then
        // the words, and reading goes on while the stream reports bytes left. Example: 00 10 00 02
        // 01 23 04 56 writes 0x123 at 0x10 and 0x456 at 0x11.
        while (in.available() > 0) {
            int start = in.readUnsignedShort();
            int nWords = in.readUnsignedShort();
            int[] block = new int[nWords];
            for (int i = 0; i < nWords; i++) {
                block[i] = in.readUnsignedShort();
                instructionMemory.setWord(start + i, block[i]);
            }
            // The table receives the block's range, start to start + nWords - 1, and its words,
            // along with two empty tables.
            getProgramTableModel().update(start, start, start + nWords - 1,
                    block, new Hashtable<>(), new Hashtable<>(), null);
        }
        // the memory puts the new word of the current address on INSTR_IN
        instructionMemory.getContainerModule().setModified();
        return true;
    }
    
    /**
     * @return the words of the module connected to INSTR_IN, or null.
     */
    protected ModuleExtensionAddressableWords getInstructionMemory() {
        // Returns the first addressable-words extension of any other module on INSTR_IN's
        // connection, in getPins order; null when INSTR_IN is unconnected or no module has one.
        if (instrPin.getSConnection() != null) {
            for (Pin pin : instrPin.getSConnection().getPins()) {
                if (pin.getContainerModule() != this
                        && pin.getContainerModule().getExtensionVector() != null) {
                    for (ModuleExtension extension
                            : pin.getContainerModule().getExtensionVector()) {
                        if (extension instanceof ModuleExtensionAddressableWords) {
                            return (ModuleExtensionAddressableWords) extension;
                        }
                    }
                }
            }
        }
        return null;
    }
}
