/*
 * Builds and drives the Swing view of a processor module: a program file path field, a program
 * listing with breakpoint editing, a symbol table and a registers panel. initComponents places the
 * path view above a control panel that holds the listing and, to its right, the registers and
 * symbols. Choosing or dropping a file shows its path, sets the module NOT_READY with its program
 * marked not valid, and may call restartElement(false). updateGui copies module state into the
 * label, path field and selected row. checkChanges, areThereChanges, areChangesValid and
 * updateElementData compare the path field and two toolbar check boxes against the module and
 * commit them. Auto-stepping uses a java.util.Timer whose ticks are passed to the event thread
 * before each step.
 */
package simguis;

import assembler.IParser;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.ModuleProcessor;
import core.SimulationStatusInformation.SimulationStatus;

import events.LoadBinaryOperationEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import toolbars.SimulationToolBarProcessor;

/**
 * Base class of the processor specific GUIs.
 */
public abstract class SimGuiModuleProcessor extends SimGuiModuleToolBar {

	protected JLabel programFilePathLabel;
	protected AbstractGui.CheckedTextArea programFilePathTextArea;

	/**
	 * Holds the last path passed to updateGuiLoadedProgramPathName, starting from the module's
	 * stored path; the load actions read it right after setting it to decide whether to restart.
	 */
	private String currentProgramFilePathName = getBaseModule().getProgramFilePathName();

	/**
	 * Periodically steps the simulation while auto-stepping.
	 */
	protected Timer autoStepTimer;

	protected ProgramTable programTable;
	protected JScrollPane programScrollPane;
	
	protected SymbolTable symbolTable;
	
	/**
	 * Drop target for loading program files onto the program listing.
	 */
	protected DropTarget dropTargetCodeListing;

	protected boolean resizeTimerOn = false;


	/**
	 * Delegates with horizontal centring switched on.
	 */
	public SimGuiModuleProcessor(ModuleProcessor module) {
		this(module, true);
	}

	public SimGuiModuleProcessor(ModuleProcessor module, boolean horizontallyCentered) {
		super(module, horizontallyCentered);
	}

	@Override
	public ModuleProcessor getBaseModule() {
		// Narrows the return type so this class and its subclasses reach processor methods such as
		// getParser or toggleBreakpoint without casting.
		return (ModuleProcessor) super.getBaseModule();
	}

	@Override
	public SimulationToolBarProcessor getNewSimulationToolBar() {
		// The toolbar starts from the module's current status and its auto-start and master flags,
		// so its controls match the module from the first paint.
		SimulationToolBarProcessor simToolBar = new SimulationToolBarProcessor(this);
		simToolBar.initToolBarComponents(getBaseModule().getSimulationStatus(), getBaseModule().isAutoStart(),
				getBaseModule().isSimulationMaster());
		return simToolBar;
	}

	@Override
	public SimulationToolBarProcessor getSimulationToolBar() {
		return (SimulationToolBarProcessor) super.getSimulationToolBar();
	}

	@Override
	public void statusHasChanged(SimulationStatus status) {
		// The path can be edited only while the module is in standby and not suspended; this runs
		// before the superclass handles the status so the field is correct when the rest of the
		// GUI updates.
		programFilePathTextArea.setEditable(getBaseModule().isStandby() && !getBaseModule().isSuspended());
		super.statusHasChanged(status);
	}

	@Override
	protected void initComponents() {
		super.initComponents();

		getMainPanel().setLayout(new BorderLayout());

		// The path view spans the top and the control panel takes the remaining space, so the
		// listing grows with the window.
		getMainPanel().add(getNewProgramFilePathView(), BorderLayout.PAGE_START);
		getMainPanel().add(getNewControlPanelView(), BorderLayout.CENTER);
	}

	public javax.swing.JComponent getNewProgramFilePathView() {
		DynamicGroupLayoutPanel programFilePathPanel = new DynamicGroupLayoutPanel(false, true);

		programFilePathPanel.setBorderPadding(false);

		programFilePathLabel = new JLabel();
		programFilePathPanel.addComponent(programFilePathLabel);

		programFilePathPanel.gotoNextLine(5);

		// Anonymous subclass that reacts to text changes and to the Enter key in the single-line
		// path field.
		programFilePathTextArea = new AbstractGui.CheckedTextArea("", 1, 1, false, false) {

			@Override
			public void processTextAreaNewText() {
				// Acts only while the field owns focus, so only text entered in the field itself
				// is checked here.
				if (programFilePathTextArea.isFocusOwner()) {
					ModuleProcessor module = getBaseModule();
					String programPathName = getText();
					if (programPathName.isEmpty() || !Files.exists(Paths.get(programPathName))) {
						module.setLoadedProgramValid(false);
					} else {
						module.setLoadedProgramValid(false);

						// When a simulation is running, the module is put back to NOT_READY and
						// restarted without waiting for Enter.
						if (getApplicationController().isSimulationRunning()) {
							module.setSimulationStatus(SimulationStatus.NOT_READY);
							module.restartElement(false);

						}
					}
				}
			}

			@Override
			public void processTextAreaENTERKey() {
				// Enter only reports something when no simulation runs, because the path is not
				// loaded until one does.
				if (!getApplicationController().isSimulationRunning())
					showErrorMessage("File with the assembly program exists, but simulation must be running before loading it!", "Simulation is not running");
			}
		};

		programFilePathTextArea.setText(getBaseModule().getProgramFilePathName());

		// Dropped files reach loadDroppedFile just as on the listing; isDragAcceptable accepts
		// every file at every point, so the extension filter built from the parser is the only
		// criterion passed in.
		programFilePathTextArea.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter(getBaseModule().getParser().getExtExplain(), getBaseModule().getParser().getExt())) {

			@Override
			protected synchronized void processFile(File file, Point p) {
				loadDroppedFile(file);
			}

			@Override
			protected synchronized boolean isDragAcceptable(File file, Point p) {
				return true;
			}

		});

		JScrollPane programFilePathScrollPane = createCheckedScrollPane(programFilePathTextArea, 21, 30);

		// keep the path field as wide as the GUI when it is resized
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				// Makes the path scroll pane 30 pixels narrower than the whole GUI on every
				// resize, so a GUI 600 pixels wide gives a field 570 wide, while its height stays
				// unchanged.
				setPreferredSize(getSize());
				programFilePathScrollPane.setPreferredSize(new Dimension(SimGuiModuleProcessor.this.getWidth() - 30, programFilePathScrollPane.getHeight()));

			}
		});

		programFilePathPanel.addComponent(programFilePathScrollPane);

		return programFilePathPanel;
	}

	public JComponent getNewControlPanelView() {
		JPanel controlPanel = new JPanel(new BorderLayout());

		// Right-hand column: registers on top, symbols filling the rest.
		JPanel registersSymbolsPanel = new JPanel(new BorderLayout());

		registersSymbolsPanel.add(getNewRegistersView(), BorderLayout.PAGE_START);
		registersSymbolsPanel.add(getNewSymbolListView(), BorderLayout.CENTER);

		controlPanel.add(getNewProgramView(), BorderLayout.CENTER);
		controlPanel.add(registersSymbolsPanel, BorderLayout.LINE_END);

		return controlPanel;
	}

	/**
	 * Returns a Table connected to module's modelProgram TableModel.
	 * 
	 * @return component with table
	 */
	public JComponent getNewProgramView() {
		// The table shares the module's program model; updateProgramTable can later swap in
		// another instance.
		programTable = new ProgramTable(getBaseModule().getProgramTableModel());

		programScrollPane = new JScrollPane(programTable);

		programScrollPane.setMinimumSize(new RealDimension(200, 300));
		programScrollPane.setPreferredSize(new RealDimension(400, 500));
		programScrollPane.setBorder(BorderFactory.createTitledBorder("Program"));

		// One drop target serves both the table and its scroll pane, so a file dropped on the
		// empty area below the last row also loads.
		dropTargetCodeListing = new DropTargetStringsFiles(new FileNameExtensionFilter(getBaseModule().getParser().getExtExplain(), getBaseModule().getParser().getExt())) {

			@Override
			protected synchronized void processFile(File file, Point p) {
				loadDroppedFile(file);
			}

			@Override
			protected synchronized boolean isDragAcceptable(File file, Point p) {
				return true;
			}

		};

		programTable.setDropTarget(dropTargetCodeListing);
		programScrollPane.setDropTarget(dropTargetCodeListing);

		return programScrollPane;
	}

	public JComponent getNewRegistersView() {
		// An empty panel fills the top of the right-hand column here.
		JPanel registersPanel = new JPanel(new BorderLayout());

		return registersPanel;
	}
	
	public JComponent getNewSymbolListView() {
		ModuleProcessor.SymbolTableModel symbolTableModel = getBaseModule().getSymbolModel();
		symbolTable = new SymbolTable(symbolTableModel);
		symbolTable.setAutoCreateRowSorter(true);
		// Preferred height is row height times row count, so 10 rows of 20 pixels ask for 200
		// pixels and the scroll pane shows all of them when there is room.
		symbolTable.setPreferredSize(new RealDimension(200, symbolTable.getRowHeight() * symbolTableModel.getRowCount()));

		JScrollPane symbolListScrollPane = new JScrollPane(symbolTable);
		symbolListScrollPane.setMinimumSize(new RealDimension(50, 50));
		symbolListScrollPane.setPreferredSize(new RealDimension(200, 200));
		symbolListScrollPane.setBorder(BorderFactory.createTitledBorder("Program symbols"));
		
		return symbolListScrollPane;
		
	}

	public void loadDroppedFile(File file) {
		ModuleProcessor module = getBaseModule();
		// Drops are accepted only in standby; otherwise an error dialog is shown and nothing
		// changes.
		if (module.isStandby()) {
			updateGuiLoadedProgramPathName(file.getAbsolutePath());
			module.setSimulationStatus(SimulationStatus.NOT_READY);
			module.setLoadedProgramValid(false);

			// The path was just set to the dropped file's absolute path, so restartElement(false)
			// runs whenever that file exists.
			if (currentProgramFilePathName.isEmpty() || Files.exists(Paths.get(currentProgramFilePathName))) {
				module.restartElement(false);
		}

		} else {
			showErrorMessage("Loading assembly programs by drag & drop can only be done with a processor status of READY, STOPPED, or NOT_READY!", "Drag & drop error");
		}
	}

	public void updateProgramFilePathLabel(boolean programValid) {
		String labelText = "Program file ";
		// A JLabel paints no background unless it is opaque, so this is needed for the colours
		// below to appear.
		programFilePathLabel.setOpaque(true);
		// Three outcomes: valid and executing gives a gray "currently loaded" label; valid but not
		// executing, or not valid at all, uses INVALID_COLOR with a message saying why.
		if (programValid) {
			if (getApplicationController().isExecuting()) {
				labelText += "currently loaded:";
				programFilePathLabel.setBackground(BACKGROUND_GRAY);
			} else {
				labelText += "to load when simulation starts (simulation is NOT running):";
				programFilePathLabel.setBackground(INVALID_COLOR);
			}
		} else {
			labelText += "NOT VALID! No program loaded.";
			programFilePathLabel.setBackground(INVALID_COLOR);
		}

		programFilePathLabel.setText(labelText);
	}

	public ProgramTable getProgramTable() {
		return programTable;
	}

	/**
	 * Updates a component representing the program listing and selects its
	 * first row
	 * 
	 * @param programTableModel
	 *            model with the instructions. Can be null to just repaint the
	 *            table
	 */
	public void updateProgramTable(ModuleProcessor.ProgramTableModel programTableModel) {
		if (programTableModel != null) {
			programTable.setModel(programTableModel);

			// setRowSelectionInterval rejects a row out of range, so an empty listing is left
			// without a selection.
			if (programTable.getRowCount() > 0)
				programTable.setRowSelectionInterval(0, 0);

			programTableModel.fireTableDataChanged();
		}
		programTable.repaint();
	}
	
	public void updateSymbolTable(ModuleProcessor.SymbolTableModel symbolModel) {
		if(symbolModel != null) {
			symbolTable.setModel(symbolModel);
			// With the default auto-create columns, setModel rebuilds the columns, so the widths
			// below must be set again after each model change.
			symbolTable.setPreferredSize(new RealDimension(300, symbolTable.getRowHeight() * symbolModel.getRowCount()));
			
			// fixed column widths for a nicer look
			TableColumn column = symbolTable.getColumnModel().getColumn(0);
			column.setPreferredWidth(realSize(50));
			column.setMinWidth(realSize(50));
			column.setMaxWidth(realSize(50));
			
			// The second column gets only a preferred width, so AUTO_RESIZE_ALL_COLUMNS can still
			// stretch it.
			column = symbolTable.getColumnModel().getColumn(1);
			column.setPreferredWidth(realSize(100));
			
			symbolModel.fireTableDataChanged();
		}
		symbolTable.repaint();
	}

	
	// -----!!! RESET GUI TO LAST LOADED CHANGES !!!-----
	@Override
	public void resetGui() {
		// The superclass resets first; the program and symbol models are then cleared only when
		// the loaded program is not valid, so a valid listing survives a reset.
		super.resetGui();
		ModuleProcessor module = getBaseModule();

		// reset the program table only when program data is not valid
		ModuleProcessor.ProgramTableModel programTableModel = module.getProgramTableModel();
		if (programTableModel != null && !module.isLoadedProgramValid())
			programTableModel.reset();
		
		ModuleProcessor.SymbolTableModel symbolModel = module.getSymbolModel();
		if (symbolModel != null && !module.isLoadedProgramValid())
			symbolModel.reset();
	}

	@Override
	public void updateGui() {
		ModuleProcessor module = getBaseModule();

		// update program file path label
		updateProgramFilePathLabel(module.isLoadedProgramValid());
		// Keeps the path field in step with the path the module reports as current.
		updateGuiLoadedProgramPathName(module.getCurrentProgramFilePathName());

		if (programTable.getRowCount() > 0) {
			int wordIndex = module.getIndexInstructionToExecuteNext();
			// The index can fall outside the listing, for example -1 or a position past the last
			// row, so the highlight and scroll happen only for a row that exists.
			if (wordIndex >= 0 && wordIndex < programTable.getRowCount()) {
				programTable.setRowSelectionInterval(wordIndex, wordIndex);
				// Scrolls to column 1 of the next instruction's row so that row is visible while
				// stepping; the superclass update runs after this.
				programTable.scrollRectToVisible(programTable.getCellRect(wordIndex, 1, true));
				programTable.refresh();
			}
		}
		
		if (symbolTable.getRowCount() > 0) {
			symbolTable.refresh();
		}

		super.updateGui();
	}

    //-----!!! CANCEL ALL LAST GUI CHANGES !!!-----
	@Override
	public void cancelGuiChanges() {
		ModuleProcessor module = getBaseModule();

		// restore program's name path (as in the module element loaded)
		updateGuiLoadedProgramPathName(module.getProgramFilePathName());
		module.setSimulationStatus(SimulationStatus.NOT_READY);
		module.setLoadedProgramValid(false);
		if (Files.exists(Paths.get(module.getProgramFilePathName())))
			module.restartElement(false);
		super.cancelGuiChanges();
	}

	@Override
	public boolean updateElementData() {
		// Commits the path field to the module before the superclass commits its own data.
		getBaseModule().setProgramFilePathName(programFilePathTextArea.getText());
		
		return super.updateElementData();
	}

	protected boolean hasProgramFileChanged() {
		// True when the field text differs from the path stored in the module.
		return !getBaseModule().getProgramFilePathName().equals(programFilePathTextArea.getText());
	}

	@Override
	public void checkChanges() {
		ModuleProcessor module = getBaseModule();
		JCheckBox autoStartCheckBox = moduleToolBar.getAutoStartCheckBox();
		JCheckBox simulationMasterCheckBox = moduleToolBar.getSimulationMasterCheckBox();

		// XOR is true when a check box differs from the module's flag; making it opaque lets the
		// changed-colour background show only in that case.
		autoStartCheckBox.setOpaque(autoStartCheckBox.isSelected() ^ module.isAutoStart());
		checkChangedComponentColors(autoStartCheckBox, autoStartCheckBox.isSelected() ^ module.isAutoStart());
		simulationMasterCheckBox.setOpaque(simulationMasterCheckBox.isSelected() ^ module.isSimulationMaster());
		checkChangedComponentColors(simulationMasterCheckBox, simulationMasterCheckBox.isSelected() ^ module.isSimulationMaster());

		// The third argument counts an empty path or an existing file as valid, the same test
		// areChangesValid uses.
		checkComponentColors(programFilePathTextArea, hasProgramFileChanged(),
				programFilePathTextArea.getText().isEmpty() || Files.exists(Paths.get(programFilePathTextArea.getText())));

		super.checkChanges();
	}

	@Override
	public boolean areThereChanges() {
		boolean changedAutoStart = getBaseModule().isAutoStart() ^ moduleToolBar.getAutoStartCheckBox().isSelected();
		boolean changedSimulationMaster = getBaseModule().isSimulationMaster() ^ moduleToolBar.getSimulationMasterCheckBox().isSelected();

		if (changedAutoStart || changedSimulationMaster || hasProgramFileChanged() || super.areThereChanges()) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean areChangesValid() {

		// Changes are valid only when the superclass agrees and the path is empty or names an
		// existing file.
		if (super.areChangesValid() && (programFilePathTextArea.getText().isEmpty() || Files.exists(Paths.get(programFilePathTextArea.getText()))))
			return true;

		return false;
	}

	/**
	 * @return the program file path shown in the GUI
	 */
	public String getCurrentProgramFilePathName() {
		return programFilePathTextArea.getText();
	}

	/**
	 * @param newProgramFilePathName
	 *            the currentProgramFilePathName to set
	 */
	public void updateGuiLoadedProgramPathName(String newProgramFilePathName) {
		// setText is skipped when the text is already equal, but the stored current path is
		// updated in every case.
		if (!newProgramFilePathName.equals(programFilePathTextArea.getText())) {
			programFilePathTextArea.setText(newProgramFilePathName);
		}
		this.currentProgramFilePathName = newProgramFilePathName;
	}

	protected File selectFilteredFile(String description, String... extensions) {
		JFileChooser chooser;
		// The dialog opens at the file in the path field if it exists; otherwise it opens in the
		// circuit file directory, falling back to the simulator jar directory when that is null.
		// Returns null when the user cancels.
		File startingFile = new File(programFilePathTextArea.getText());
		if (!startingFile.exists()) {
			String startingDirectoryPath = applicationGui.getCircuitFileDirectory();
			if (startingDirectoryPath == null)
				startingDirectoryPath = applicationGui.getSimulatorJarDirectory();
			chooser = new JFileChooser(startingDirectoryPath);
		}
		else
			chooser = new JFileChooser(startingFile);
			
		chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
		return (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) ? chooser.getSelectedFile() : null;
	}

	// Load an ASM (source) program into the instruction memory.
	public void loadAsmAction(ActionEvent evt) {
		ModuleProcessor module = getBaseModule();
		IParser parser = module.getParser();
		// Same flow as a drop, with a file chosen in a dialog and no standby check.
		File file = selectFilteredFile(parser.getExtExplain(), parser.getExt());
		if (file != null) {
			updateGuiLoadedProgramPathName(file.getAbsolutePath());
			// prepare for simulation, resetting it first if necessary
			module.setSimulationStatus(SimulationStatus.NOT_READY);
			module.setLoadedProgramValid(false);

			// currentProgramFilePathName now holds the chosen file's absolute path, so this tests
			// whether that file exists.
			if (currentProgramFilePathName.isEmpty() || Files.exists(Paths.get(currentProgramFilePathName))) {
				module.restartElement(false);
			}
		}
	}
	
	/**
	 * Restarts the module without any path check, using whatever program path it already holds.
	 */
	public void reloadAction(ActionEvent evt) {
		ModuleProcessor module = getBaseModule();
		
		module.setSimulationStatus(SimulationStatus.NOT_READY);
		module.setLoadedProgramValid(false);
		module.restartElement(false);
	}

	// Load an instruction (binary) program into the instruction memory.
	public void loadBinAction(ActionEvent evt) {
		ModuleProcessor module = getBaseModule();
		// Binary programs are filtered to the fixed extension cod and handed to the module as a
		// load request.
		File file = selectFilteredFile("Code/Data Files", "cod");
		if (file != null)  // a cancelled choice loads nothing
			module.sendRequest(new LoadBinaryOperationEvent(module, file, false));
	}

	// Assemble the selected assembly program.
	public void checkAsmAction(ActionEvent evt) {
		IParser parser = getBaseModule().getParser();
		// Compiles the file chosen in the dialog, filtered by the parser's extension.
		getBaseModule().compileAssemblyFile(selectFilteredFile(parser.getExtExplain(), parser.getExt()));
	}

	public void clockAction(ActionEvent evt) {
		AbstractButton abstractButton = (AbstractButton) evt.getSource();
		abstractButton.getModel().isSelected();

		// Clock actions always leave the module PAUSED.
		getBaseModule().setSimulationStatus(SimulationStatus.PAUSED);
	}

	public void startAction() {
		super.startAction();
	}

	public void stepSimulation() {
		// A positive auto-step period from the toolbar turns a step into repeated steps: with 500,
		// one step every 500 ms until pause or stop. Otherwise a single step is taken.
		if (getSimulationToolBar().getSelectedAutoStepPeriodMillis() > 0)
			startAutoStepTimer(getSimulationToolBar().getSelectedAutoStepPeriodMillis());
		else
			super.stepSimulation();
	}

	public void pauseSimulation() {
		// The timer is cancelled before pausing so no later tick steps a paused processor.
		stopAutoStepTimer();
		super.pauseSimulation();
	}

	public void stepOverAction(ActionEvent evt) {
		// The module is prepared for a step-over before the run starts.
		getBaseModule().prepareForStepOver();
		startAction();
	}

	public void stopAction(ActionEvent evt) {
		stopAutoStepTimer();
		super.stopAction(evt);
	}

	public void startAutoStepTimer(int periodMillis) {
		// Any running timer is cancelled first, so at most one timer steps this processor.
		stopAutoStepTimer();
		if (periodMillis > 0) {
			// The thread name carries the element ID. The timer is not a daemon, and the first
			// tick fires with no delay.
			autoStepTimer = new Timer("autoStepTimer_" + getBaseModule().getElementID(), false);
			autoStepTimer.schedule(new TimerTask() {
				public void run() {
					// Ticks run on the timer thread, so each step is posted to the event thread;
					// cancel does not remove steps already posted, hence the check before
					// stepping.
					SwingUtilities.invokeLater(() -> {
						if (isAutoStepping())  // not after a pause that came first
							SimGuiModuleProcessor.super.stepSimulation();
					});
				}
			}, 0, periodMillis);
		}
	}

	public void stopAutoStepTimer() {
		if (autoStepTimer != null) {
			autoStepTimer.cancel();
			// Clearing the field is what makes isAutoStepping return false.
			autoStepTimer = null;
		}
	}

	/** @return true while the auto step timer steps the processor. */
	public boolean isAutoStepping() {
		return autoStepTimer != null;
	}

	public boolean isAutoStep() {
		// Reports the toolbar's auto-step setting, unlike isAutoStepping, which reports whether
		// the timer is running.
		return getSimulationToolBar().isAutoStep();
	}

	public void deleteAllBreakpoints() {
		getBaseModule().deleteAllBreakpoints();
		// Repaints the listing so removed breakpoint marks disappear.
		programTable.refresh();
	}

	/**
	 * Check for stopping simulation when there is a breakpoint.
	 * 
	 * @return true if breakpoints on the program listing panel should be
	 *         ignored
	 */
	public boolean shouldIgnoreBreakpoints() {
		return getSimulationToolBar().shouldIgnoreBreakpoints();
	}

	// Actual program listing with table
	public class ProgramTable extends JTable {
		
		/**
		 * Scaled by realSize when the row height is set.
		 */
		private static final int ROW_HEIGTH_PIXELS = 16;
		private ModuleProcessor.ProgramTableModel programTableModel;

		/**
		 * Row under the last mouse press; every popup menu item acts on this row.
		 */
		private int lastClickedRow;

		public ProgramTable(ModuleProcessor.ProgramTableModel progrTableModel) {
			super(progrTableModel);
			setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

			programTableModel = progrTableModel;

			// Columns come from the model's own setup; turning off auto-creation afterwards keeps
			// them when updateProgramTable calls setModel.
			progrTableModel.setupColumns(this);

			setAutoCreateColumnsFromModel(false);
			setCellSelectionEnabled(false);
			setRowSelectionAllowed(true);

			getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			setIntercellSpacing(new Dimension(0, 0));

			getTableHeader().setReorderingAllowed(false);
			setColumnSelectionAllowed(false);

			setShowGrid(true);
			setRowHeight(realSize(ROW_HEIGTH_PIXELS));
			configureEnclosingScrollPane();
			
			// grid lines are hidden
			setShowHorizontalLines(false);
			setShowVerticalLines(false);
			
			// Recomputes column widths whenever an enclosing container is resized, so the last
			// column keeps filling the width.
			addHierarchyBoundsListener(new HierarchyBoundsAdapter() {

				@Override
				public void ancestorResized(HierarchyEvent e) {
					super.ancestorResized(e);
					resizeColumnWidth();
				}
			});
			
			JPopupMenu popupmenu = new JPopupMenu("Breakpoints");

			JMenuItem toggleBreakpoint = new JMenuItem("Toggle breakpoint");
			// Each menu item calls the matching module operation on lastClickedRow, repaints
			// column 1 of that row and lets the toolbar re-check its breakpoint controls.
			toggleBreakpoint.addActionListener(evt -> {
					getBaseModule().toggleBreakpoint(lastClickedRow);
					programTableModel.fireTableCellUpdated(lastClickedRow, 1);
					getSimulationToolBar().checkEnableBreakpointComponents();
				});

			JMenuItem setBreakpoint = new JMenuItem("Set breakpoint");
			setBreakpoint.addActionListener(evt -> {
					getBaseModule().setBreakpoint(lastClickedRow);
					programTableModel.fireTableCellUpdated(lastClickedRow, 1);
					getSimulationToolBar().checkEnableBreakpointComponents();
				});

			JMenuItem deleteBreakpoint = new JMenuItem("Delete breakpoint");
			deleteBreakpoint.addActionListener(evt -> {
					getBaseModule().deleteBreakpoint(lastClickedRow);
					programTableModel.fireTableCellUpdated(lastClickedRow, 1);
					getSimulationToolBar().checkEnableBreakpointComponents();
				});

			JMenuItem enableBreakpoint = new JMenuItem("Enable breakpoint");
			enableBreakpoint.addActionListener(evt -> {
					getBaseModule().enableBreakpoint(lastClickedRow);
					programTableModel.fireTableCellUpdated(lastClickedRow, 1);
					getSimulationToolBar().checkEnableBreakpointComponents();
				});

			JMenuItem disableBreakpoint = new JMenuItem("Disable breakpoint");
			disableBreakpoint.addActionListener(evt -> {
					getBaseModule().disableBreakpoint(lastClickedRow);
					programTableModel.fireTableCellUpdated(lastClickedRow, 1);
					getSimulationToolBar().checkEnableBreakpointComponents();
				});

			popupmenu.add(toggleBreakpoint);
			popupmenu.add(setBreakpoint);
			popupmenu.add(deleteBreakpoint);
			popupmenu.add(enableBreakpoint);
			popupmenu.add(disableBreakpoint);

			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent event) {
					// The row is recorded before the button is checked, so the popup items act on
					// the row that was right-clicked.
					lastClickedRow = rowAtPoint(event.getPoint());
					String instruction = programTableModel.getInstructionAtRow(lastClickedRow);
					// Rows whose instruction starts with MOVH, in any case, take neither the
					// left-click toggle nor the popup.
					if(!instruction.toUpperCase().startsWith("MOVH")) {
						if (SwingUtilities.isLeftMouseButton(event)) {
							getBaseModule().toggleBreakpoint(lastClickedRow);
							programTableModel.fireTableCellUpdated(lastClickedRow, 1);
							getSimulationToolBar().checkEnableBreakpointComponents();
						}
	
						if (SwingUtilities.isRightMouseButton(event)) {
							popupmenu.show(ProgramTable.this, event.getX(), event.getY());
						}
					}
				}
			});

			add(popupmenu);
			
		}

		/**
		 * No-op so mouse clicks never move the selection; setRowSelectionInterval goes through the
		 * selection model directly, so updateGui can still highlight the next instruction.
		 */
		@Override
		public void changeSelection(int row, int column, boolean toggle, boolean extend) {
			// selections are done programatically only
		}

		/**
		 * Updates all rows of the table.
		 */
		public void refresh() {
			programTableModel.fireTableDataChanged();
		}
		
		public void refresh(int row) {
			// Unlike refresh(), this posts the single-row update to the event thread, so it can be
			// called from other threads.
			SwingUtilities.invokeLater(() -> programTableModel.fireTableRowsUpdated(row, row));
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// The table always matches the viewport width, so there is never a horizontal scroll
			// bar.
			return true;
		}

		/**
		 * Every column except the last takes the model's preferred width, and the last takes what
		 * is left of the parent's width: a 500-pixel parent with columns of 40 and 80 leaves 380
		 * for the third.
		 */
		private void resizeColumnWidth() {
			int sumWidth = 0;
			for (int c = 0; c < getColumnCount(); c++) {
				TableColumn column = columnModel.getColumn(c);

				if (c < getColumnCount() - 1) {
					int width = programTableModel.getColumnPreferredWidth(c);
					column.setPreferredWidth(width);
					sumWidth += width;
				} else {
					column.setPreferredWidth((int) getParent().getSize().getWidth() - sumWidth);
				}
			}
		}
	}

	//Symbol Table
	public class SymbolTable extends JTable {
		
		protected static final int ROW_HEIGTH_PIXELS = 18;
		protected ModuleProcessor.SymbolTableModel symbolTableModel;

		public SymbolTable(ModuleProcessor.SymbolTableModel symTableModel) {
			super(symTableModel);
			// Unlike the program table, columns are rebuilt on each setModel, which is why
			// updateSymbolTable sets their widths again.
			setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

			symbolTableModel = symTableModel;

			symTableModel.setupColumns(this);
			
			setCellSelectionEnabled(false);
			setRowSelectionAllowed(true);

			getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			setIntercellSpacing(new Dimension(0, 0));

			getTableHeader().setReorderingAllowed(false);
			setColumnSelectionAllowed(false);

			setShowGrid(true);
			setRowHeight(realSize(ROW_HEIGTH_PIXELS));
			configureEnclosingScrollPane();
			
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent event) {
					rowAtPoint(event.getPoint());
				}
			});
			
		}

		@Override
		public void changeSelection(int row, int column, boolean toggle, boolean extend) {
			// selections are done programatically only
		}

		/**
		 * Updates all rows of the table.
		 */
		public void refresh() {
			// Sorting and the data event both run on the event thread, in that order, so rows are
			// redrawn in sorted order.
			SwingUtilities.invokeLater(() -> {
				sortSymbolTableBySymbol();
				symbolTableModel.fireTableDataChanged();
			});
		}
		
		public void refresh(int row) {
			SwingUtilities.invokeLater(() -> {
				sortSymbolTableBySymbol();
				symbolTableModel.fireTableRowsUpdated(row, row);
			});
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		public void sortSymbolTableBySymbol() {

			// A new sorter replaces the one created by setAutoCreateRowSorter on every refresh, so
			// any order the user picked from the header is reset to ascending on column 1.
			TableRowSorter<ModuleProcessor.SymbolTableModel> sorter = new TableRowSorter<ModuleProcessor.SymbolTableModel>(symbolTableModel);
			setRowSorter(sorter);
			List<RowSorter.SortKey> sortKeys = new ArrayList<>();

			// Index of the column to sort by (symbol column)
			int columnIndexToSort = 1;
			sortKeys.add(new RowSorter.SortKey(columnIndexToSort, SortOrder.ASCENDING));

			sorter.setSortKeys(sortKeys);
			sorter.sort();
		}
	}

}
