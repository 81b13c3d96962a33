package core;

import JSON.JsonObjectValue;

import assembler.IInstruction;
import assembler.IParser;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiModuleProcessor;

import events.CompileAndLoadAssemblyOperationEvent;
import events.LoadBinaryOperationEvent;
import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import simguis.SimGuiModuleProcessor;

/**
 * Abstract class that is the base one for implementing processor-like modules. 
 * It provides processor-specific methods, some of which are abstract and 
 * must be implemented in subclasses.
 */
@SuppressWarnings("NonPublicExported")
public abstract class ModuleProcessor extends ModuleWithExternalClock {

    /** Name of the property used to save program file path names in the configuration/setup file. */
    private static final String FIELD_ASSEMBLY_FILE_PATH_NAME = "programFilePathName";
    
    /** File path name of the last loaded program. */
    private String programFilePathName;
    /** Instance of the parser used to compile input program text files. */
    protected IParser parser;
    /** Table model that holds a binary version of the loaded program and the contents of memory */
    protected ProgramTableModel programTableModel;
    /** Table model that holds the symbol table of the currently loaded program. */
    protected SymbolTableModel symbolModel;
    
    
    // Processor state information:
    
    /** Boolean state variable that is true only for the processors which have a valid loaded program. */
    protected boolean loadedProgramValid;
    /** Boolean state variable that tells if the execution thread should keep executing instructions. */
    protected boolean executeProgram;
    /** Holds the word index of the breakpoint which caused the current pause (-1 if none). */
    protected int pausedByBreakpointWordIndex;
    /** Holds the address of the step-over initial instruction. */
    protected int stepOverStartAddress;
    /** Holds the address of the instruction where a break should occur after a step over. */
    protected int stepOverPauseAddress;

    /** Processor state variable that holds the next method to execute. */
    protected ProcessorStateOrInstruction currentProcessorState;
    /** Pointers to methods that emulate the instruction execution of the processor. */
    protected ProcessorStateOrInstruction[] instructions;
    
    
    /**
     * Constructor used to create a new processor module.
     *
     * @param name name of this processor (the name of the instance).
     * @param dataNBits number of bits for the processor's word.
     * @param autoSimul is this the automatic simulation display module?
     * @param master is this an endorsed simulation master?
     * @param period clock period.
     * @param clockIsExternal true if the clock is external.
     */
    public ModuleProcessor(String name, int dataNBits, boolean autoSimul, boolean master, int period,
                           boolean clockIsExternal) {
        super(name, dataNBits, autoSimul, master, period, clockIsExternal);
        programFilePathName = "";
    }

    
    /**
     * Constructor used when de-serializing a persistent object.
     *
     * @param jsonObjectValue an storage object that contains initialization parameters.
     *
     * @throws exceptions.SJsonParserException if there is an error parsing the JSON file.
     */
    public ModuleProcessor(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        // A stored portable path is turned back into a full one; an absent field leaves the path
        // empty and unconverted.
        programFilePathName = jsonObjectValue.getStringFieldValue(FIELD_ASSEMBLY_FILE_PATH_NAME, "");
        if (!programFilePathName.isEmpty())
            programFilePathName = getFullFilePathName(programFilePathName);
    }

    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // The FIELD_ASSEMBLY_FILE_PATH_NAME is only saved if different to "".
        if (!programFilePathName.isEmpty())
            jGen.writeStringField(FIELD_ASSEMBLY_FILE_PATH_NAME, getPortableFilePathName(programFilePathName));
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();

        // The parser is fetched again for each transient initialization. The table models are set
        // to null so that the lazy getters build them fresh.
        parser = getParser();
        
        loadedProgramValid = false;

        executeProgram = false;

        // -1 means no breakpoint pause and no step over pending.
        pausedByBreakpointWordIndex = -1;
        stepOverStartAddress = -1;
        stepOverPauseAddress = -1;

        programTableModel = null;
        symbolModel = null;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        executeProgram = false;
        pausedByBreakpointWordIndex = -1;
        stepOverStartAddress = -1;
        stepOverPauseAddress = -1;
        resetCPU();
    }

    /**
     * Abstract method to be implemented in sub-classes that will reset 
     * the CPU.
     */
    protected abstract void resetCPU();

    @Override
    public void resetElement() {
        // A running or paused processor loses its program on reset; a stopped one keeps it valid.
        if (!isStopped())
            loadedProgramValid = false;
        super.resetElement();
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        // The superclass must not start the module yet: the CPU has to be prepared and the program
        // checked first. startWhenPrepared is applied below, or carried through the reload.
        super.prepareAndStartElement(false);

        // Update the program and symbol tables:
        if (getTrueSimGui() != null) {
            getSimGui().updateProgramTable(programTableModel);
            getSimGui().updateSymbolTable(symbolModel);
        }

        prepareCPUForSimulation();
        
        if (isLoadedProgramValid()) {
            setSimulationStatus(SimulationStatusInformation.SimulationStatus.READY);
            if (startWhenPrepared)
                startElement();
        } else {
            setSimulationStatus(SimulationStatusInformation.SimulationStatus.NOT_READY);
            // With no valid program a reload is requested, and the start decision is passed along
            // to be applied once that load completes.
            reloadProgram(startWhenPrepared);
        }
    }

    @Override
    public void startModuleWithToolBar(boolean resume) {
        // The flag is set before the refresh so that the next-instruction highlight, which shows
        // only while not executing, is drawn off.
        executeProgram = true;
        if (isSimGuiVisible())
            getSimGui().getProgramTable().refresh(getIndexInstructionToExecuteNext());
        super.startModuleWithToolBar(resume);
    }

    /**
     * Abstract method to be implemented in sub-classes that will prepare 
     * the CPU to start the simulation.  Called before starting the module as
     * a part of prepareAndStartElement().
     */
    protected abstract void prepareCPUForSimulation();

    @Override
    protected ConfGuiModuleProcessor getNewConfigGui() {
        return new ConfGuiModuleProcessor(this);
    }

    @Override
    public ConfGuiModuleProcessor getConfigGui() {
        return (ConfGuiModuleProcessor) super.getConfigGui();
    }

    @Override
    public SimGuiModuleProcessor getSimGui() {
        return (SimGuiModuleProcessor) super.getSimGui();
    }

    /**
     * @return the code window.
     */
    public ModuleProcessor.ProgramTableModel getProgramTableModel() {
        // Lazy instantiation of the ProgramTableModel:
        if (programTableModel == null)
            programTableModel = new ProgramTableModel(getAddressNBits(), getElementNBits(),
                    getParser().getInstruction());
        return programTableModel;
    }

    /**
     * @return the symbol table model.
     */
    public ModuleProcessor.SymbolTableModel getSymbolModel() {
        // Lazy instantiation of the SymbolTableModel:
        if (symbolModel == null)
            symbolModel = new SymbolTableModel(getAddressNBits(), getElementNBits());
        return symbolModel;
    }


    /**
     * Processor elements are always masters by default.
     */
    @Override
    public boolean getDefaultSimulationMaster() {
        return true;
    }
    
    @Override
    public void restartElement(boolean startWhenPrepared) {
        // Loading or running needs a running simulation; otherwise only an error message is shown.
        if (!applicationController.isSimulationRunning())
            AbstractGui.showErrorMessage("Simulation must be running before loading or running a program!",
                    "Simulation is not running");
        else
            super.restartElement(startWhenPrepared);
    }


    @Override
    public void simulationHasStarted() {
        super.simulationHasStarted();
        // This refreshes the GUI program label to match the current validity on both start and
        // stop.
        updateSimGuiLoadedProgramValid(isLoadedProgramValid());
    }


    @Override
    public void simulationHasStopped() {
        super.simulationHasStopped();
        updateSimGuiLoadedProgramValid(isLoadedProgramValid());
    }

    
    /** Return the number of address bits used by this processor.  */
    public abstract int getAddressNBits();

    /** Returns the address of the currently executing instruction. */
    public abstract int getExecutingInstructionAddress();

    /** Returns the memory word index of the next instruction to execute. */
    public abstract int getIndexInstructionToExecuteNext();

    /** Returns a string representation of an hexadecimal address. */
    public String getAddressHexString(int address) {
        // The address is masked to the address width and padded to one hex digit per 4 bits. For
        // example, with 16 bits, 0x1A gives "001AH" and -1 gives "FFFFH".
        address &= (1 << getAddressNBits()) - 1;
        String hexAddress = Integer.toHexString(address);
        String padding = "";
        for (int i = hexAddress.length(); i < Math.ceil(getAddressNBits() / 4.0); i++)
            padding += "0";
        return padding + hexAddress.toUpperCase() + "H";
    }

    /**
     * @return the parser for the processor element
     */
    public abstract IParser getParser();

    /**
     * @return the value of the program counter of this processor.
     */
    public abstract int getProgramCounter();

    /**
     * Set the value of the program counter of this processor.
     *
     * @param address the new value for the program counter.
     */
    public abstract void setProgramCounter(int address);

    /**
     * Prepares the processor to execute the next instruction as a "Step Over" 
     * of the current one. If a step over is not possible, single step mode
     * is enabled instead.
     */
    public void prepareForStepOver() {
        // If the step over method can be used, prepare the 
        // processor to "step over" the current instruction by calculating the
        // stepOverPauseAddress. Otherwise, perform a single machine instruction step.
        if (canStepOver()) {
            // The start address is taken from the program counter before the pause address is
            // computed.
            stepOverStartAddress = getProgramCounter();
            stepOverPauseAddress = getStepOverPauseAddress();
        } else {
            setSingleStepMode(true);
        }
    }


    /**
     * Returns the breakpoint (pause) address to be used and is used by 
     * {@link #prepareForStepOver()} to perform a "step over".
     */
    public abstract int getStepOverPauseAddress();

    /**
     * Test if the processor can use the "step over" method on the current instruction.
     *
     * @return true if the "step over" method can be used with the current instruction and processor state.
     */
    @SuppressWarnings("MethodMayBeStatic")
    public boolean canStepOver() {
        // By default no instruction can be stepped over, so prepareForStepOver always falls back
        // to single-step mode.
        return false;
    }

    
    /**
     * Tests if a breakpoint for the instruction associated with the given
     * word index is active in this moment.
     *
     * @param wordIndex the index (address) of the instruction word.
     * @return true if there is an active breakpoint at the given address.
     */
    @SuppressWarnings("MethodMayBeStatic")
    public boolean isBreakpointActive(int wordIndex) {
        return false;
    }

    /**
     * Sets a breakpoint for the instruction associated with the given
     * word index.
     *
     * @param wordIndex the index (address) of the instruction word.
     */
    @SuppressWarnings("MethodMayBeStatic")
    public void setBreakpoint(int wordIndex) {
        // Do nothing by default, but should be implemented for processors that use the breakpoint feature.
    }

    /**
     * Deletes the breakpoint at the given word index if one is defined,
     * otherwise sets a new one.
     *
     * @param wordIndex word index.
     */
    public void toggleBreakpoint(int wordIndex) {
        // With the default methods no breakpoint is ever defined, so this always calls
        // setBreakpoint, which does nothing by default.
        if (isBreakpointDefined(wordIndex))
            deleteBreakpoint(wordIndex);
        else
            setBreakpoint(wordIndex);
    }
    
    /**
     * Enables the breakpoint for the instruction associated with the given
     * word index.
     *
     * @param wordIndex the index (address) of the instruction word.
     */
    @SuppressWarnings("MethodMayBeStatic")
    public void enableBreakpoint(int wordIndex) {
        // Do nothing by default, but should be implemented for processors that use the breakpoint feature.
    }

    /**
     * Disables the breakpoint for the instruction associated with the given
     * word index.
     *
     * @param wordIndex the index (address) of the instruction word.
     */
    @SuppressWarnings("MethodMayBeStatic")
    public void disableBreakpoint(int wordIndex) {
        // Do nothing by default, but should be implemented for processors that use the breakpoint feature.
    }

    /**
     * Delete the breakpoint associated with the given word index.
     *
     * @param wordIndex word index.
     */
    @SuppressWarnings("MethodMayBeStatic")
    public void deleteBreakpoint(int wordIndex) {
        // Do nothing by default, but should be implemented for processors that use the breakpoint feature.
    }

    /**
     * Delete all the breakpoints defined on this processor.
     */
    public void deleteAllBreakpoints() {
        // Clearing the index stops the table from showing the breakpoint pause color on the
        // current row.
        pausedByBreakpointWordIndex = -1;
        // Do nothing else by default, but should be implemented for processors that use the breakpoint feature.
    }

    /**
     * Tests if there are any breakpoints defined in the program loaded on
     * this processor.
     *
     * @return true if there is at least one breakpoint.
     */
    @SuppressWarnings("MethodMayBeStatic")
    public boolean areThereAnyBreakpoints() {
        return false;
    }

    /**
     * @param wordIndex word index.
     * @return true if a breakpoint was set for the given word index.
     */
    public boolean isBreakpointDefined(int wordIndex) {
        return false;
    }

    /**
     * @return the file path name of the program loaded on this processor.
     * There is not guarantee that the file still exists on disk and that its content
     * matches the compiled program loaded on this processor.
     */
    public String getProgramFilePathName() {
        return programFilePathName;
    }


    /**
     * @return the file path name of the program currently held by the simulation
     * GUI if there is one, otherwise the one returned by {@link #getProgramFilePathName()}.
     */
    public String getCurrentProgramFilePathName() {
        if (getTrueSimGui() != null)
            return getSimGui().getCurrentProgramFilePathName();
        else
            return programFilePathName;
    }
    

    /**
     * Update the source code path name for the GUI.
     * @param newProgramFilePathName path name of the current program.
     */
    public void setCurrentProgramFilePathName(String newProgramFilePathName) {
        // With a simulation GUI, only the GUI's path is updated here and the field stays as it
        // was.
        if (getTrueSimGui() != null)  // on the event dispatch thread: a load runs in the simulation thread
            SwingUtilities.invokeLater(() -> getSimGui().updateGuiLoadedProgramPathName(newProgramFilePathName));
        else
            programFilePathName = newProgramFilePathName;
    }
    
    
    /**
     * Set the file path name of the current source program.
     *
     * @param newProgramFilePathName path name of the current program.
     */
    public void setProgramFilePathName(String newProgramFilePathName) {
        setCurrentProgramFilePathName(newProgramFilePathName);
        // The field is always updated as well, unlike in setCurrentProgramFilePathName.
        programFilePathName = newProgramFilePathName;
    }
    
    
    /**
     * Update the value of the corresponding variable on the simulation GUI 
     * (if exists).
     *
     * @param programValid true if there is a valid program loaded.
     */
    public void updateSimGuiLoadedProgramValid(boolean programValid) {
        if (getTrueSimGui() != null)
            getSimGui().updateProgramFilePathLabel(programValid);

    }
    
    
    /**
     * Set the value of the boolean state variable that indicates if the program
     * loaded on this processor is a valid one.
     *
     * @param programValid should be true if there is a valid program loaded.
     */
    public void setLoadedProgramValid(boolean programValid) {
        loadedProgramValid = programValid;
        setSimulationStatus(programValid ? SimulationStatusInformation.SimulationStatus.READY
                                         : SimulationStatusInformation.SimulationStatus.NOT_READY);
        updateSimGuiLoadedProgramValid(programValid);
        // Table models are emptied only on invalidation. The GUI is given the models in both
        // cases, even when they have not been created yet.
        if (!programValid) {  // Flush the table models including the processed code and the symbols:
            if (programTableModel != null)
                programTableModel.reset();
            if (symbolModel != null)
                symbolModel.reset();
        }
        if (getTrueSimGui() != null) {
            getSimGui().updateProgramTable(programTableModel);
            getSimGui().updateSymbolTable(symbolModel);
        }
    }
    
    
    /**
     * @return the value of the boolean state variable that indicates if the 
     * program loaded on this processor is a valid one.
     */
    public boolean isLoadedProgramValid() {
        return loadedProgramValid;
    }

    
    /**
     * Enqueues the load or compile-and-load request depending on the extension
     * of the file pathname.
     *
     * @param filePathName pathname of the program to load.
     * @param startWhenPrepared if true, the processor will be started when the
     *                          program is loaded.
     */
    public void loadProgram(String filePathName, boolean startWhenPrepared) {
        // The status is set to NOT_READY before the request is queued. An empty or missing path
        // marks the program invalid straight away.
        setSimulationStatus(SimulationStatusInformation.SimulationStatus.NOT_READY);
        if ((filePathName == null) || filePathName.isEmpty()) {
            setLoadedProgramValid(false);
        } else {
            File file = new File(filePathName);
            if (file.exists()) {
                // The extension test is case-sensitive: only ".cod" is loaded as binary, and any
                // other existing file is compiled as assembly.
                if (filePathName.endsWith(".cod"))
                    sendRequest(new LoadBinaryOperationEvent(this, file, startWhenPrepared));
                else
                    sendRequest(new CompileAndLoadAssemblyOperationEvent(this, file, startWhenPrepared));
            } else {
                AbstractGui.showErrorMessage("The file \"" + filePathName + "\" does not exist.",
                                             "File system error");
                setLoadedProgramValid(false);
            }
        }
    }

    
    /**
     * Reload the current program in the processor.
     *
     * @param startWhenPrepared if true, the processor will be started when the
     *                          program is loaded.
     */
    public void reloadProgram(boolean startWhenPrepared) {
        // The path held by the simulation GUI is preferred. If it is empty or missing, the last
        // loaded path is used, and loadProgram reports that one if it is missing too.
        String pathName = getCurrentProgramFilePathName();
        // If the path name is empty or the file does not exist, 
        // try to use the last loaded program file name:
        if (pathName.isEmpty() || !Files.exists(Paths.get(pathName)))
            pathName = getProgramFilePathName();
        loadProgram(pathName, startWhenPrepared);
    }
    
    /**
     * Compiles the code for the processor.  If a non-null file is given this method
     * displays the result of the compilation.
     *
     * @param file contains the source program; if null, nothing is done.
     */
    public void compileAssemblyFile(File file) {
        if (file == null)
            return;
        try {
            String name = file.toString();
            FileInputStream in = new FileInputStream(file);
            // This method only parses to report errors: nothing is loaded and the program state is
            // unchanged. A null result means no errors.
            String result = parser.parsingFile(name, in);
            in.close();
            if (result != null)
                AbstractGui.showErrorMessage(result, "Program errors");
            else
                AbstractGui.showErrorMessage("No errors!", "Information");
        } catch (Exception e) {
            AbstractGui.showErrorMessage(e.toString(), "Exception");
        }
    }

    
    /**
     * Loads a binary ".cod" file into the simulated processor.
     *
     * @param file a binary file to be loaded.
     */
    public void loadBinaryCodeFile(File file) {
        try {
            // The program is marked invalid first, which flushes the tables, so a failed load
            // never leaves the previous program showing.
            setLoadedProgramValid(false);
            // Read the code file and transfer the contents into the processor memory:
            FileInputStream in = new FileInputStream(file);
            boolean loadOK = loadCodeStream(in);
            in.close();
            // The path is recorded only after a good load and before marking the program valid.
            // Each path through this method finishes the request once, with the load result.
            if (loadOK) {
                setCurrentProgramFilePathName(file.getAbsolutePath());
                setLoadedProgramValid(true);
                finishRequestBeingExecuted(true);
            } else
                finishRequestBeingExecuted(false);
        } catch (IOException e) {
            AbstractGui.showErrorMessage(e.toString(), "IOException");
            finishRequestBeingExecuted(false);
        }
    }
    
    
    /**
     * Parses (compiles) the source program from file and loads the resulting code.
     *
     * @param file contains the source program for the processor.
     */
    public void compileAndLoadAssemblyFile(File file) {
        try {
            setLoadedProgramValid(false);

            ByteArrayOutputStream code = new ByteArrayOutputStream();
            // Parse the source program:
            FileInputStream in = new FileInputStream(file);
            // The compiled code is kept in memory and fed to loadCodeStream as if it were a .cod
            // file.
            String result = parser.parsingFile(file.toString(), in, code);
            in.close();
            
            // Report any parsing errors and finish the request unsuccessfully if the code has errors:
            if (result != null) {
                AbstractGui.showErrorMessage(result, "Compiling errors");
                finishRequestBeingExecuted(false);
            
            } else {  // Load the code:
                boolean loadOK = loadCodeStream(new ByteArrayInputStream(code.toByteArray()));
                if (loadOK) {
                    setCurrentProgramFilePathName(file.getAbsolutePath());
                    setLoadedProgramValid(true);
                    finishRequestBeingExecuted(true);
                } else
                    finishRequestBeingExecuted(false);
            }
        } catch (IOException e) {
            AbstractGui.showErrorMessage(e.toString(), "IOException");
            finishRequestBeingExecuted(false);
        }
    }

    
    /**
     * Reads a ".cod" file as a binary input stream (FileInputStream or ByteArrayInputStream)
     * and loads it into the processor.
     *
     * @param codeInputStream a binary file input stream containing the program code.
     * @return A boolean indicating if the program was loaded or not.
     * @throws java.io.IOException
     */
    protected abstract boolean loadCodeStream(InputStream codeInputStream) throws IOException;


    @Override
    public void beginPauseRequest(PauseOperationEvent request) {
        // While the execution thread is running, clearing the flag is enough to make it stop
        // executing instructions, and the superclass handling is not invoked. Only an idle
        // processor passes the request on.
        if (executeProgram)
            executeProgram = false;
        else
            super.beginPauseRequest(request);
    }

    @Override
    public void whenPauseRequestFinishes(PauseOperationEvent request, boolean success) {
        super.whenPauseRequestFinishes(request, success);
    }

    @Override
    public void beginSuspendRequest(SuspendOperationEvent request) {
        // Same rule as for pause: a running program is stopped through the flag, and only an idle
        // processor passes the request on.
        if (executeProgram)
            executeProgram = false;
        else
            super.beginSuspendRequest(request);
    }

    @Override
    public void whenSuspendRequestFinishes(SuspendOperationEvent request, boolean success) {
        super.whenSuspendRequestFinishes(request, success);
    }

    @Override
    public void beginStopRequest(StopOperationEvent request) {
        // Same rule as for pause: a running program is stopped through the flag, and only an idle
        // processor passes the request on.
        if (executeProgram)
            executeProgram = false;
        else
            super.beginStopRequest(request);
    }

    @Override
    public void whenStopRequestFinishes(StopOperationEvent request, boolean success) {
        super.whenStopRequestFinishes(request, success);
    }


    /** Background color of the table headers. */
    private static final Color HEADER_COLOR = new Color(220, 220, 220);
    /** Icons shown in the breakpoint column of the program table. */
    private static final ImageIcon ACTIVE_BREAKPOINT_ICON = AbstractGui.getFileImageIcon("breakpoint.png");
    private static final ImageIcon DISABLED_BREAKPOINT_ICON = AbstractGui.getFileImageIcon("breakpointDisabled.png");


    //-----------------------------------------------------------------------------------------------------
    // Internal classes:
    //-----------------------------------------------------------------------------------------------------

    /**
     * Functional interface to define methods that implement a processor state method or instruction execution 
     * and provide the next method or instruction to execute.
     */
    @FunctionalInterface
    public interface ProcessorStateOrInstruction {
        /**
         * Executes the current instruction or processor-state-changing method of the processor.
         *
         * @return the next instruction or processor state before the method exits to provide the instruction or
         *         state to be executed in next cycle.
         * @throws exceptions.SException when there is an error that makes impossible to continue
         *                               the simulation.
         */
        public ProcessorStateOrInstruction execute() throws SException;
    }

    /**
     * This class is the table of memory and program code used by the module
     * processor. This table may hold non-contiguous blocks (chunks) of data
     * that are spaced by addresses that do not have a corresponding data byte.
     *
     */
    public class ProgramTableModel extends AbstractTableModel {

        private static final int N_COLUMNS = 4;

        // Indexes of all the columns of this table. Refer to them by index to manage columns more easily.
        public static final int ADDRESS_COLUMN_INDEX = 0, BREAKPOINT_COLUMN_INDEX = 1, LABEL_COLUMN_INDEX = 2,
                INSTRUCTION_VALUE_COLUMN_INDEX = 3;

        // Column titles:
        private static final String ADDRESS_HEADER = "Address", BREAKPOINT_HEADER = "Break",
                LABEL_HEADER = " Label", INSTRUCTION_VALUE_HEADER = " Instruction/Value";

        // Column widths in real screen pixels (see "AbstractGui.realSize(int)"):
        private static final int ADDRESS_WIDTH_PIXELS = 60,           BREAKPOINT_WIDTH_PIXELS = 50,
                LABEL_WIDTH_PIXELS = 120,       INSTRUCTION_VALUE_WIDTH_PIXELS = 150;
        // Minimum column width in real screen pixels (see "AbstractGui.realSize(int)"):
        private static final int MIN_COLUMN_WIDTH_PIXELS = 20;

        // Column tool tips (texts contained in the pop-ups that appear when pointing to columns):
        public static final String ADDRESS_TOOL_TIP = "Address of the instruction or data value",
                BREAKPOINT_TOOL_TIP = "Breakpoint indication (none, active or disabled)",
                LABEL_TOOL_TIP = "Label of the instruction or data value",
                INSTRUCTION_VALUE_TOOL_TIP = "Instruction or data value";

        private String[] columnNames;
        private int[] columnWidths;
        private String[] columnToolTips;

        private Vector<MemChunk> code = null;

        private int maxcharperaddress = 0;

        private int wordsize;

        private int memsize = 0;

        private int[] mem;

        private IInstruction instModel;

        /**
         * Instantiate a new table model to manage a non-contiguous table
         * with a preset size. The size of the table must be specified
         * at creation.
         *
         * @param nAddressBits number of address bits of the processor.
         * @param dataNBits number of bits of a data word.
         * @param instModel the instruction model used to decode memory words.
         */
        public ProgramTableModel(int nAddressBits, int dataNBits, IInstruction instModel) {
            super();
            // For example, 16 address bits give memsize 65536, and addresses above 65535 are
            // rejected by update and getRowForAddress.
            memsize = 1 << nAddressBits; // = 2^nAddressBits
            maxcharperaddress = (int) Math.ceil(Math.log(memsize - 1) / Math.log(dataNBits));
            // The word size is in bytes: 16 data bits give 2.
            wordsize = dataNBits / 8;

            // Now create the Vectors to store the non-contiguous blocks:
            code = new Vector<>();

            this.instModel = instModel;

            columnNames = new String[N_COLUMNS];
            columnNames[ADDRESS_COLUMN_INDEX] = ADDRESS_HEADER;
            columnNames[BREAKPOINT_COLUMN_INDEX] = BREAKPOINT_HEADER;
            columnNames[LABEL_COLUMN_INDEX] = LABEL_HEADER;
            columnNames[INSTRUCTION_VALUE_COLUMN_INDEX] = INSTRUCTION_VALUE_HEADER;

            columnWidths = new int[N_COLUMNS];
            columnWidths[ADDRESS_COLUMN_INDEX] = AbstractGui.realSize(ADDRESS_WIDTH_PIXELS);
            columnWidths[BREAKPOINT_COLUMN_INDEX] = AbstractGui.realSize(BREAKPOINT_WIDTH_PIXELS);
            columnWidths[LABEL_COLUMN_INDEX] = AbstractGui.realSize(LABEL_WIDTH_PIXELS);
            columnWidths[INSTRUCTION_VALUE_COLUMN_INDEX] = AbstractGui.realSize(INSTRUCTION_VALUE_WIDTH_PIXELS);

            columnToolTips = new String[N_COLUMNS];
            columnToolTips[ADDRESS_COLUMN_INDEX] = ADDRESS_TOOL_TIP;
            columnToolTips[BREAKPOINT_COLUMN_INDEX] = BREAKPOINT_TOOL_TIP;
            columnToolTips[LABEL_COLUMN_INDEX] = LABEL_TOOL_TIP;
            columnToolTips[INSTRUCTION_VALUE_COLUMN_INDEX] = INSTRUCTION_VALUE_TOOL_TIP;
        }


        public void setupColumns(SimGuiModuleProcessor.ProgramTable programTable) {
            DefaultTableCellRenderer programTableCellRenderer = new DefaultTableCellRenderer() {
                @Override
                public synchronized Component getTableCellRendererComponent(JTable table, Object value,
                                                                    boolean isSelected, boolean hasFocus, int row, int column) {
                    setToolTipText(columnToolTips[column]);
                    MemChunk mchunk = null;
                    boolean validAddress = false;
                    // Chunks are kept in ascending order, so the search stops at the first chunk
                    // that starts after the row. For a gap row, mchunk is then the chunk that
                    // follows the gap; a gap row never lies after the last chunk.
                    for (int i = 0; i < code.size(); i++) {
                        mchunk = code.get(i);
                        if (mchunk.containsRow(row)) {
                            validAddress = true;
                            break;
                        } else if (mchunk.firstRow > row) {
                            break;
                        }
                    }
                    String instruction = validAddress ? mchunk.getInstForRow(row) : "NOP";
                    boolean isMovH = instruction.toUpperCase().startsWith("MOVH");
                    
                    if (isMovH && column == INSTRUCTION_VALUE_COLUMN_INDEX) {
                        setBackground(HEADER_COLOR);
                    } else if (validAddress && !executeProgram) {
                        setBackground(row == getIndexInstructionToExecuteNext()
                                      ? (row == pausedByBreakpointWordIndex ? Color.MAGENTA
                                                                            : Color.CYAN)
                                      : Color.WHITE);
                    } else {
                        setBackground(Color.WHITE);
                    }
                    setFont(getFont().deriveFont(Font.BOLD));
                    
                    switch (column) {
                        case ADDRESS_COLUMN_INDEX:
                            setIcon(null);  // MOVH instructions do not have address indication in their rows.
                            setText(isMovH ? ""
                                    : validAddress ? mchunk.getAddressForRow(row) : rightJustify(Integer.toHexString(mchunk.firstAddress - 2 * (mchunk.firstRow - row)), maxcharperaddress));
                            setHorizontalAlignment(SwingConstants.CENTER);
                            break;
                        case BREAKPOINT_COLUMN_INDEX:
                            setIcon(isBreakpointDefined(row) ? (isBreakpointActive(row) ? ACTIVE_BREAKPOINT_ICON
                                                                                                 : DISABLED_BREAKPOINT_ICON)
                                                                      : null);
                            setText(null);
                            setHorizontalAlignment(SwingConstants.CENTER);
                            break;
                        case LABEL_COLUMN_INDEX:
                            setIcon(null);
                            setText(validAddress ? mchunk.getLabelForRow(row) : "");
                            setHorizontalAlignment(SwingConstants.LEADING);
                            break;
                        case INSTRUCTION_VALUE_COLUMN_INDEX:
                            setIcon(null);
                            setText(instruction);
                            if (isMovH)
                                setFont(getFont().deriveFont(Font.ITALIC));
                            setHorizontalAlignment(SwingConstants.LEADING);
                            break;
                    }
                    return this;
                }
            };

            DefaultTableCellRenderer tableCellHeaderRenderer = new DefaultTableCellRenderer() {
                @Override
                public synchronized Component getTableCellRendererComponent(JTable table, Object value,
                                                                    boolean isSelected, boolean hasFocus, int row, int column) {
                    setText(columnNames[column]);
                    setFont(getFont().deriveFont(Font.BOLD));
                    setBackground(HEADER_COLOR);
                    setToolTipText(columnToolTips[column]);
                    // Only the first header cell draws a left border, so each boundary between
                    // header cells is drawn once.
                    setBorder(BorderFactory.createMatteBorder(1, column == ADDRESS_COLUMN_INDEX ? 1 : 0, 1, 1,
                            table.getGridColor()));
                    setHorizontalAlignment(column == ADDRESS_COLUMN_INDEX || column == BREAKPOINT_COLUMN_INDEX ? SwingConstants.CENTER
                                                                                                                         : SwingConstants.LEADING);
                    return this;
                }
            };


            for (int i = 0; i < N_COLUMNS; i++) {
                TableColumn tableColumn = programTable.getColumnModel().getColumn(i);
                tableColumn.setCellRenderer(programTableCellRenderer);
                tableColumn.setPreferredWidth(columnWidths[i]);
                tableColumn.setMinWidth(MIN_COLUMN_WIDTH_PIXELS);
                // Only the label column can be resized by the user.
                tableColumn.setResizable(i == LABEL_COLUMN_INDEX);
            }
            programTable.getTableHeader().setDefaultRenderer(tableCellHeaderRenderer);
        }


        public void reset() {
            code = new Vector<>();
            fireTableDataChanged();
        }


        @Override
        public String getColumnName(int col) { return columnNames[col]; }
        
        /**
         * Counts through the end of the last chunk, gap rows included. With no chunks the table
         * has no rows, so the renderers never run with an empty chunk list.
         */
        @Override
        public int getRowCount() {
            // return the number of rows (memory words) of the table:
            if (code.size() == 0)
                return 0;
            MemChunk lastchunk = code.get(code.size() - 1);
            return lastchunk.firstRow + lastchunk.numberOfRows;
        }
        
        @Override
        public int getColumnCount() { return N_COLUMNS; }
        
        /**
         * Cell values are not used: the renderers set up in setupColumns compute every cell from
         * the row index and the chunks.
         */
        @Override
        public Object getValueAt(int row, int col) {
            return null;
        }

        public int getRowForAddress(int address) {
            // Returns -1 for addresses beyond memory, for an empty table, and for addresses before
            // the first chunk or after the last chunk.
            if (address > memsize - 1) {
                return -1;
            }
            if (code.isEmpty()) {
                return -1;
            }
            if (code.firstElement().firstAddress > address) {
                return -1;
            }
            if (code.lastElement().lastAddress < address) {
                return -1;
            }
            Enumeration<MemChunk> eles = code.elements();
            MemChunk mchunk = null;

            // Find the memory chunk to which the address belongs:
            do {
                if (eles.hasMoreElements()) {
                    mchunk = eles.nextElement();
                } else {
                    // The range checks above mean the last chunk always ends the loop, so this
                    // branch is never reached.
                    return 0;
                }
            } while (!mchunk.containsAddress(address) && mchunk.firstAddress <= address);

            // The address belongs to this memory chunk:
            if (mchunk.containsAddress(address)) {
                return mchunk.getRowForAddress(address, 0);
            }

            // The address is in the gap unused between memory words, we use the address of the next instruction:
            return mchunk.firstRow - (mchunk.firstAddress - address);
        }


        /**
         * Return the instruction at a given row or "NOP" when the row
         * contains any unused address.
         */
        public String getInstructionAtRow(int row) {
            MemChunk mchunk = null;
            boolean validAddress = false;

            for (int i = 0; i < code.size(); i++) {
                mchunk = code.get(i);
                if (mchunk.containsRow(row)) {
                    validAddress = true;
                    break;
                } else if (mchunk.firstRow > row) {
                    break;
                }
            }
            return validAddress ? mchunk.getInstForRow(row) : "NOP";
        }


        /**
         * The text is padded with leading zeros up to the width and upper-cased; text that is
         * already wider is left as it is.
         */
        private String rightJustify(String text, int width) {
            for (int i = width - text.length(); i > 0; i--) {
                text = "0" + text;
            }
            return text.toUpperCase();
        }

        private void updateRows() {
            Enumeration<MemChunk> eles = code.elements();
            MemChunk mchunk = null;
            // Row numbers include one gap row per 2 unused addresses between chunks. For example,
            // chunk A with firstAddress 0x00, lastAddress 0x06 and 4 rows takes rows 0-3.
            // nextAddress becomes 0x08, so chunk B at 0x10 gets firstRow 4 + (0x10 - 0x08) / 2 =
            // 8, and rows 4-7 are gap rows.
            int nextAddress = code.firstElement().firstAddress;
            int i = 0;

            while (eles.hasMoreElements()) {
                mchunk = eles.nextElement();
                // Rows are counted from the first chunk's address, so the first chunk always
                // starts at row 0.
                i += (mchunk.firstAddress - nextAddress) / 2;
                mchunk.firstRow = i;
                i += mchunk.numberOfRows;
                nextAddress = mchunk.lastAddress + 2;
            }
        }

        private Vector getInstVectorFor(int firstAddress, int codeStart, int lastAddress, Hashtable symbolTable,
                                        Hashtable newInstrTable, Hashtable usageTable) {
            int opcode;
            int data;
            IInstruction newinst;
            Vector insts = new Vector();

            // Fill in the instructions vector:
            int rows = 0;
            // Index i counts words from firstAddress, so mem[0] is the word at firstAddress. For
            // example, with wordsize 2, firstAddress 0x100 and codeStart 0x104, decoding starts at
            // mem[2].
            for (int i = (codeStart - firstAddress) / wordsize; i <= (lastAddress - firstAddress) / wordsize; i++) {
                opcode = mem[i];
                try {
                    // A new instruction of the same class as the model is made for each word by
                    // reflection. That class therefore needs a no-argument constructor; if
                    // construction or decoding throws, the word is reported on the error stream
                    // and left out of the table.
                    newinst = (instModel.getClass().getDeclaredConstructor().newInstance());
                    newinst.setOpCode(opcode);
                    // A two-word instruction takes the next word as its data and advances i past
                    // it. Its address stays that of the opcode word.
                    if (newinst.nWords() == 2) {
                        data = mem[++i];
                        newinst.setAddress(wordsize * (i - 1) + firstAddress);
                        newinst.setData(data);
                    } else {
                        newinst.setAddress(wordsize * i + firstAddress);
                    }
                    newinst.setSymbolTable(symbolTable, newInstrTable, usageTable);
                    insts.add(newinst);
                } catch (Exception e) {
                    System.err.println("Exception: " + e);
                }
                rows++;
            }
            return insts;
        }


        private void cleanRangeFor(MemChunk newChunk) {
            MemChunk testchunk;
            for (int i = 0; i < code.size(); i++) {
                testchunk = code.get(i);
                if (newChunk.isRangeOcuppiedBy(testchunk)) {
                    // Stepping back i after a removal keeps the element that shifted into slot i
                    // from being skipped.
                    code.remove(i--);
                }
            }
        }

        private void insertChunk(MemChunk mchunk) {
            int i;
            // A chunk goes after any chunk with an equal or lower firstAddress, which keeps the
            // list in ascending firstAddress order.
            for (i = 0; i < code.size() && code.get(i).firstAddress <= mchunk.firstAddress; i++) {
                // Just look for the insertion position
            }
            code.add(i, mchunk);
        }

        @SuppressWarnings({"AssignmentToMethodParameter", "ReplaceAllDot"})
        public void update(int firstAddress, int codeStart, int lastAddress, int[] mem, Hashtable symbolTable,
                           Hashtable newInstrTable, Hashtable usageTable) {

            // copy the memory vector as an alias of the program memory:
            this.mem = mem;

            if (lastAddress > memsize - 1) {
                return;
            }

            if (lastAddress < firstAddress) {
                return;
            }

            Vector inst = getInstVectorFor(firstAddress, codeStart, lastAddress, symbolTable, newInstrTable,
                    usageTable);

            // A chunk needs at least one instruction, because MemChunk reads the first and last
            // elements.
            if (inst.size() == 0) {
                return;
            }

            // Create the memory chunk from the IInstruction vector:
            MemChunk mchunk = new MemChunk(inst);

            // Overlapping chunks are removed first, then the new chunk is inserted in address
            // order, then rows are renumbered. Renumbering relies on the list being sorted, so
            // this order must be kept.
            cleanRangeFor(mchunk);

            // The MemChunk is read in. Now we need to insert it into the Vector, 
            // ordering them in increasing order:
            insertChunk(mchunk);

            // Update the row numbers of the chunks:
            updateRows();

            // Update the table model to reflect all those changes:
            fireTableDataChanged();
        }

        public int getColumnPreferredWidth(int column) { return columnWidths[column]; }


        private class MemChunk {

            public int firstRow, numberOfRows, firstAddress, lastAddress;
            Vector contents = null;

            public MemChunk(Vector inst) {
                numberOfRows = inst.size();
                firstAddress = ((IInstruction) inst.get(0)).address();
                IInstruction lastInst = (IInstruction) inst.get(inst.size() - 1);
                lastAddress = lastInst.address() + lastInst.nWords() - 1;
                contents = inst;
            }

            public boolean containsRow(int row) {
                return row < firstRow + numberOfRows && row >= firstRow;
            }

            public boolean containsAddress(int address) { return address <= lastAddress && address >= firstAddress; }

            public String getInstForRow(int row) {
                if (contents == null) return "NOP";
                return contents.get(row - firstRow).toString();
            }

            public String getAddressForRow(int row) {
                int address = contents == null ? firstAddress + row - firstRow
                                               : ((IInstruction) contents.get(row - firstRow)).address();
                return rightJustify(Integer.toHexString(address), maxcharperaddress);
            }

            public String getLabelForRow(int row) {
                if (contents == null) return "";
                return ((IInstruction) contents.get(row - firstRow)).getLabel();
            }

            /**
             * With no exact match, a negative precision gives the row before the next higher
             * address; otherwise the row of the next higher address is returned.
             */
            public int getRowForAddress(int address, int precision) {
                int row;
                int addressForRow = 0;
                if (contents == null) {
                    return firstRow + address - firstAddress;
                }
                for (row = 0; row < contents.size(); row++) {
                    addressForRow = ((IInstruction) contents.get(row)).address();
                    if (addressForRow >= address) {
                        break;
                    }
                }
                // With precision 0, as used by the table, an address inside a multi-word
                // instruction resolves to the row of the next instruction.
                if (addressForRow != address && precision < 0) {
                    row--;
                }
                return firstRow + row;
            }

            private boolean isRangeOcuppiedBy(MemChunk mchunk) {
                // This is true unless one chunk lies wholly after the other, so chunks that share
                // a firstAddress always count as overlapping.
                return !(((mchunk.firstAddress > firstAddress) && (lastAddress < mchunk.firstAddress))
                        || ((firstAddress > mchunk.firstAddress) && (mchunk.lastAddress < firstAddress)));
            }

        }
    }


    /**
     * This class is the symbol table of the module processor.
     *
     */
    public class SymbolTableModel extends AbstractTableModel {

        private static final int N_COLUMNS = 2;

        // Indexes of all the columns of this table. Refer to them by index to manage columns more easily.
        public static final int VALUE_COLUMN_INDEX = 0, SYMBOL_COLUMN_INDEX = 1;

        // Column titles:
        private static final String VALUE_HEADER = "Value", SYMBOL_HEADER = "Symbol";

        // Column widths in real screen pixels (see "AbstractGui.realSize(int)"):
        private static final int VALUE_WIDTH_PIXELS = 100, SYMBOL_WIDTH_PIXELS = 60;
        // Minimum column width in real screen pixels (see "AbstractGui.realSize(int)"):
        private static final int MIN_COLUMN_WIDTH_PIXELS = 20;

        // Column tool tips (texts contained in the pop-ups that appear when pointing to columns):
        public static final String VALUE_TOOL_TIP = "Value or address assigned to the symbol",
                SYMBOL_TOOL_TIP = "Symbol defined in the program";

        private String[] columnNames;
        private int[] columnWidths;
        private String[] columnToolTips;

        private Vector<SymbolPair> code = null;

        private int maxcharperaddress = 0;

        private int memsize = 0;

        /**
         * Instantiate a new table model to manage the symbols of a program.
         *
         * @param nAddressBits number of address bits of the processor.
         * @param dataNBits number of bits of a data word.
         */
        public SymbolTableModel(int nAddressBits, int dataNBits) {
            super();
            memsize = 1 << nAddressBits; // = 2^nAddressBits
            maxcharperaddress = (int) Math.ceil(Math.log(memsize - 1) / Math.log(dataNBits));

            // Now create the Vector to store the symbols:
            code = new Vector<>();

            columnNames = new String[N_COLUMNS];
            columnNames[VALUE_COLUMN_INDEX] = VALUE_HEADER;
            columnNames[SYMBOL_COLUMN_INDEX] = SYMBOL_HEADER;

            columnWidths = new int[N_COLUMNS];
            columnWidths[VALUE_COLUMN_INDEX] = AbstractGui.realSize(VALUE_WIDTH_PIXELS);
            columnWidths[SYMBOL_COLUMN_INDEX] = AbstractGui.realSize(SYMBOL_WIDTH_PIXELS);

            columnToolTips = new String[N_COLUMNS];
            columnToolTips[VALUE_COLUMN_INDEX] = VALUE_TOOL_TIP;
            columnToolTips[SYMBOL_COLUMN_INDEX] = SYMBOL_TOOL_TIP;
        }


        public void setupColumns(SimGuiModuleProcessor.SymbolTable symbolTable) {
            DefaultTableCellRenderer symbolTableCellRenderer = new DefaultTableCellRenderer() {
                @Override
                public synchronized Component getTableCellRendererComponent(JTable table, Object value,
                                                                    boolean isSelected, boolean hasFocus, int row, int column) {
                    setToolTipText(columnToolTips[column]);
                    switch (column) {
                        case VALUE_COLUMN_INDEX:
                            setIcon(null);
                            setText(code.get(row).getAddress());
                            setHorizontalAlignment(SwingConstants.CENTER);
                            break;
                        case SYMBOL_COLUMN_INDEX:
                            setIcon(null);
                            setText(code.get(row).getSymbol());
                            setHorizontalAlignment(SwingConstants.LEADING);
                            break;
                    }
                    return this;
                }
            };

            DefaultTableCellRenderer tableCellHeaderRenderer = new DefaultTableCellRenderer() {
                @Override
                public synchronized Component getTableCellRendererComponent(JTable table, Object value,
                                                                    boolean isSelected, boolean hasFocus, int row, int column) {
                    setText(columnNames[column]);
                    setFont(getFont().deriveFont(Font.BOLD));
                    setBackground(HEADER_COLOR);
                    setToolTipText(columnToolTips[column]);
                    setBorder(BorderFactory.createMatteBorder(1, column == VALUE_COLUMN_INDEX ? 1 : 0, 1, 1,
                            table.getGridColor()));
                    setHorizontalAlignment(column == VALUE_COLUMN_INDEX ? SwingConstants.CENTER
                                                                                 : SwingConstants.LEADING);
                    return this;
                }
            };

            for (int i = 0; i < N_COLUMNS; i++) {
                TableColumn tableColumn = symbolTable.getColumnModel().getColumn(i);
                tableColumn.setCellRenderer(symbolTableCellRenderer);
                tableColumn.setPreferredWidth(columnWidths[i]);
                tableColumn.setMinWidth(MIN_COLUMN_WIDTH_PIXELS);
                tableColumn.setResizable(false);
            }
            symbolTable.getTableHeader().setDefaultRenderer(tableCellHeaderRenderer);
        }
        

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // The column class comes from the first row's value. An empty table reports Object.
            if (code.size() == 0) 
                return Object.class;
            return getValueAt(0, columnIndex).getClass();
        }

        
        public void reset() {
            code = new Vector<>();
            fireTableDataChanged();
        }


        //----------------------------------------------------------
        private class SymbolPair {

            int address;
            String symbol;

            public SymbolPair(int address, String symbol) {
                this.address = address;
                this.symbol = symbol;
            }

            public String getAddress() {
                return rightJustify(Integer.toHexString(address), maxcharperaddress);
            }

            public String getSymbol() { return symbol; }

        }
        //----------------------------------------------------------


        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        @Override
        public String getColumnName(int col) { return columnNames[col]; }

        @Override
        public Object getValueAt(int row, int col) {
            // Rows past the end give an empty string instead of throwing.
            if (row >= getRowCount()) {
                return "";
            }

            switch (col) {
                case VALUE_COLUMN_INDEX:
                    return code.get(row).getAddress();
                case SYMBOL_COLUMN_INDEX:
                    return code.get(row).getSymbol();
            }
            return "";
        }

        @Override
        public int getRowCount() {
            // Return the number of rows (symbols) of the table:
            int x = code.size();
            return x;
        }

        @Override
        public int getColumnCount() { return N_COLUMNS; }
        

        @SuppressWarnings("ReplaceAllDot")
        private String rightJustify(String text, int width) {
            for (int i = width - text.length(); i > 0; i--) {
                text = "0" + text;
            }
            return text.toUpperCase();
        }


        public void update(Hashtable symbolTable) {
            Enumeration symbols = symbolTable.elements();
            Enumeration keys = symbolTable.keys();

            // The i-th key is paired with the i-th element, so both enumerations must walk the
            // table in the same order. The keys must be Integer values, or the cast fails. Symbols
            // are appended, and nothing already in the list is cleared.
            while (symbols.hasMoreElements()) {
                code.add(new SymbolPair((Integer) keys.nextElement(),
                        symbols.nextElement().toString()));
            }


            fireTableStructureChanged();
            // Notify the rows of the table:
            fireTableRowsInserted(0, getRowCount() - 1);
            fireTableDataChanged();
        }


        /**
         * This does the same as update: it appends to the symbols already present.
         */
        public void updateNew(Hashtable symbolTable) {
            Enumeration symbols = symbolTable.elements();
            Enumeration keys = symbolTable.keys();

            while (symbols.hasMoreElements()) {
                code.add(new SymbolPair((Integer) keys.nextElement(), 
                                                  symbols.nextElement().toString()));
            }

            fireTableStructureChanged();
            // Notify the rows of the table:
            fireTableRowsInserted(0, getRowCount() - 1);
            fireTableDataChanged();
        }

    }

}
