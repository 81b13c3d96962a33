package core;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import application.ApplicationGui;
import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import connections.Connection;

import core.SimulationStatusInformation.SimulationStatus;

import events.SenderReactionWhenRequestFinishes;
import events.SimulationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SException;
import exceptions.SInternalException;
import exceptions.SJsonParserException;

import gef.FigModule;
import gef.GraphConnectionSegment;
import gef.GraphModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.LayerGrid;
import org.tigris.gef.base.LayerManager;
import org.tigris.gef.base.RemoveFromGraphAction;
import org.tigris.gef.base.SelectAllAction;
import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.graph.presentation.JGraph;
import org.tigris.gef.presentation.FigText;
import org.tigris.gef.undo.UndoableAction;

import simguis.DropTargetStringsFiles;

public class ApplicationController extends JGraph implements Globals,GraphListener, GraphSelectionListener, SimulationStatusEntity {

	private class SimulationWorker extends SwingWorker<Void, Void> {

		@Override
		protected Void doInBackground() throws Exception {
			return simulate();
			}

		@Override
		public void done() {
			// done() runs on the EDT once doInBackground returns or the worker is cancelled. It is
			// the single place where a run is marked stopped and elements are told so.
			setSimulationStatus(SimulationStatus.STOPPED);
			applicationGui.simulationHasStopped();
			simulationIsRunning = false;
			applicationGui.getSimulationToolBar().stopRealTimeTimer();

			// Notify connections and modules that the simulation has stopped.
			if (!circuitConnections.isEmpty()) {
				// toArray gives a snapshot, so callbacks may add or remove elements without
				// disturbing this loop. The same pattern is used for every notification loop in
				// this class.
				Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
				for (int i = 0; i < connections.length; i++) {
					connections[i].simulationHasStopped();
				}
			}
			Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
			for (int i = 0; i < modules.length; i++) {
				modules[i].simulationHasStopped();
			}
			
		}
	}
	
	public class LayerGridSimulator extends LayerGrid {
		private boolean showGrid;
		
		public LayerGridSimulator(boolean show) {
			showGrid = show;
		}
	
		/**
		 * Dots are painted only when the flag is set. The grid layer is replaced, not toggled,
		 * whenever visibility changes.
		 */
		protected void paintDots(Graphics g, boolean paintBackground) {
			if (showGrid) super.paintDots(g, paintBackground);
		}
		
		public void setGridVisible(boolean show) {
			showGrid = show;
		}
	
		public boolean isGridVisible() {
			return showGrid;
		}
	}
	
/**
 * Constants that define the current simulator version and the initial version (the one used to develop the initial circuits)
 */
	public static final String CURRENT_SIMULATOR_VERSION = "2.0.3";
	public static final String INITIAL_SIMULATOR_VERSION = "2.0.0";
	private static final String INITIAL_SIMULATOR_BUILD_DATE_TIME = "2019-11-10  at  20:32:23";

/**
 * Constants that define circuit file fields related with the ApplicationGui
 */
	private static final String FIELD_SIMULATOR_VERSION = "savedWithSimulatorVersion";
	private static final String FIELD_SIMULATOR_DATE_TIME = "savedWithSimulatorBuildOn";
	private static final String FIELD_AUTO_START = "startAutomatically";
	private static final String FIELD_ZOOM_SCALE = "zoomScale";
	private static final String FIELD_GRID_VISIBLE = "gridVisible";
	private static final String FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH = "primary screen width";
	private static final String FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT = "primary screen height";
	private static final String FIELD_APPLICATION_GUI_WINDOW = "window";
	private static final String FIELD_X_ABSOLUTE = "X absolute";
	private static final String FIELD_Y_ABSOLUTE = "Y absolute";
	private static final String FIELD_X_RELATIVE = "X relative";
	private static final String FIELD_Y_RELATIVE = "Y relative";
	private static final String FIELD_WIDTH = "width";
	private static final String FIELD_HEIGHT = "height";
	private static final String FIELD_LEFT_RIGHT_DIVIDER_LOCATION = "leftRightDividerLocation";
	private static final String FIELD_TOP_BOTTOM_DIVIDER_LOCATION = "topBottomDividerLocation";
	private static final String FIELD_CONNECTIONS = "connections";
	private static final String FIELD_MODULES = "modules";
	
/**
 * Constants that define action map entries
 */
	private static final String DELETE_ACTION = "delete";
	private static final String SELECT_ACTION = "select";
	private static final String DESELECT_ACTION = "deselect";
	
/**
 * Constants related with zoom
 */
	private static final int DEFAULT_ZOOM_SCALE = 100;
	private static final int MINIMUM_ZOOM_SCALE = 10;
	private static final int MAXIMUM_ZOOM_SCALE = 500;
	private static final int ZOOM_SCALE_VARIATION = 5;
	
/**
 * Constants with default values
 */
	private static final boolean DEFAULT_AUTO_START = true;
	private static final boolean DEFAULT_GRID_VISIBLE = true;

/**
* Maximum number of events that can be processed in one cycle
 */	
	private static final int MAX_EVENTS_PER_CYCLE = 100;
	
/**
* Ms of time between thread status switching between RUNNING and WAITING
 */	
	private static final int WAITING_STATUS_GUARD_INTERVAL = 100;
	
	
/**
 * Circuit simulator version
 */
	private String circuitSimulatorVersion;
	private String circuitSimulatorBuildDateTime;	

	private boolean autoStart;
	private int zoomScale;
	private boolean gridVisible;
	private Vector<Module> circuitModules;
	private Vector<Connection> circuitConnections;
	
	private ApplicationGui applicationGui;
	private DefaultGraphModel defaultGraphModel;
	private Editor editor;
	private FigText loadingBanner;
	private ApplicationMode applicationMode;
	
/**
 * Flag that indicates that the circuit has changed and needs to be saved
 */
	private boolean circuitChanged;
	
/**
 * Some of the primary screen dimensions that are saved on circuit files [points]  
 */
	private int circuitPrimaryScreenWidth;
	private int circuitPrimaryScreenHeight;
	
/**
 * List of modules with toolbar (simulation toolbar).
 * When changing to simulation mode, this list is converted to an array.
 */
	private Vector<ModuleWithToolBar> circuitModulesWithToolBar;
	private ModuleWithToolBar[] modulesWithToolBar;

	protected ModuleWithToolBar currentMaster;
	
/**
 * List of modules that will receive notice when the master suspends, resumes or stops execution
 */
	private Vector<Module> masterListernerModules;
	
/**
 * Sorted set of scheduled simulation events. 
 */
	
	public Object simulationEventsLock;
	private SortedSet<SimulationEvent> simulationEvents;
	private long simulationTime; //Tempo de simulação, desde o seu início
	
/**
 * Array containing elements that have been modified thus needing to be updated in the current simulation cycle.
 * Always exists a new array to collect the modified elements during an update execution.
 * With the new modifications, never changes the array already sent to be updated.
 */
	public Object modifiedLock;
	private ElementWithPins[] modifiedElementsWithPinsArray;
	private ElementWithPins[] elementsWithPinsToUpdateArray;
	private boolean elementsWithPinsModified;

/**
 * Lock which will make the thread running the simulation wait until there are events or modified elements to process
 */
	public Object workToDoLock;
	
/**
 * Identifier given to the next simulation event
 */
	private long simulationEventID;

/**
 * Simulation execution. Only one simulation can be run at any one time.
 * This worker will perform the time consuming simulation "cycle" while
 * the gui remains responsive. 
 */
	private SimulationWorker worker;
	
	private int numberOfUnansweredStopRequests;
	
	private boolean simulationIsRunning;

	protected SimulationStatus simulationStatus;





/**
* ApplicationController constructor... 
 */	
	public ApplicationController(ApplicationGui appGui) {
		
		//Defines the main objects to handle the simulator
		applicationGui = appGui;
		defaultGraphModel = getGraphModel(); 
		editor = getEditor();
		
		// Primary screen information
		circuitPrimaryScreenWidth  =  Globals.getPrimaryScreenWidth();
		circuitPrimaryScreenHeight =  Globals.getPrimaryScreenHeight();

// Defines and sets the text of the Loading Banner showed during loading
        loadingBanner = new FigText(20, 20, 100, 40, Color.RED, new Font("helvetica", Font.BOLD, AbstractGui.getRealFontSize(48)));
		loadingBanner.setFillColor(new Color(0,0,0,0));
		loadingBanner.setText("Loading...");
		loadingBanner.setLineWidth(0);
		loadingBanner.setJustificationByName("Left");

// Sets the application controller
		FigModule.setApplicationController(this);
		GraphConnectionSegment.setApplicationController(this);
		Element.setApplicationController(this);
		SimulationEvent.setApplicationController(this);
		
// Creates the structures that will hold the circuit elements
		circuitModules = new Vector<Module>();
		circuitModulesWithToolBar = new Vector<ModuleWithToolBar>();
		masterListernerModules = new Vector<Module>();
		circuitConnections = new Vector<Connection>();
		
// Defines listeners for the graphical model
		editor.addGraphSelectionListener(this);
        defaultGraphModel.addGraphEventListener(this);
        
// Keyboard shortcuts for delete, select all and deselect
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DELETE_ACTION);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), DELETE_ACTION);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK), SELECT_ACTION);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), DESELECT_ACTION);

		getActionMap().put(DELETE_ACTION, new DeleteFromModelAction(null)  {
			@Override
		      public void actionPerformed(ActionEvent evt) {
		        super.actionPerformed(evt);
		      }
			});

		
		getActionMap().put(SELECT_ACTION, new UndoableAction((String)null) {
			@Override
		      public void actionPerformed(ActionEvent evt) {
		        super.actionPerformed(evt);
		        new SelectAllAction(null).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String)null){});
		      }
			});

		getActionMap().put(DESELECT_ACTION, new UndoableAction((String)null) {
			@Override
		      public void actionPerformed(ActionEvent evt) {
		        super.actionPerformed(evt);
		        editor.getSelectionManager().deselectAll();
		        editor.damageAll();
		      }
			});

		this.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Circuit Files", "cir")) {
		  
          @Override
          protected synchronized boolean isDragAcceptable(String moduleClassName, Point dropPosition) {
              // Module names dropped on the sheet are accepted only in design mode. Files are
              // always accepted and are rejected in processFile instead, so the user gets an error
              // message.
              if (applicationMode == ApplicationMode.DESIGN) { return true; }
              return false;
              }
          
          @Override
          protected synchronized void processString(String moduleClassName, Point dropPosition) {
              createModuleFromDragAndDrop(moduleClassName, dropPosition);
          }
          
          @Override
          protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
              return true;
              }
          
          @Override
          protected synchronized void processFile(File file, Point dropPosition) {
              if (applicationMode == ApplicationMode.DESIGN) {
                    applicationGui.loadCircuit(file);
              } else {
                    AbstractGui.showErrorMessage("Loading circuits by drag & drop can only be done in Design mode!", "Drag & drop error");
              }
          }
		});
		
// Default values
		zoomScale = DEFAULT_ZOOM_SCALE;

// Configure a MouseWheelListener to help zooming
		editor.getJComponent().addMouseWheelListener(this);
// Shows , by default the grid...	
		setGridVisible(DEFAULT_GRID_VISIBLE);
		applicationMode = ApplicationMode.DESIGN;
		clearCircuitChanged();
		modulesWithToolBar = null;
		currentMaster = null;
		simulationEventsLock = new Object();
		modifiedLock = new Object();
		workToDoLock = new Object();
		modifiedElementsWithPinsArray = null;
		elementsWithPinsToUpdateArray = null;
		elementsWithPinsModified = false;
		simulationTime = 0;
		simulationEventID = 0;
		simulationEvents = new TreeSet<SimulationEvent>(); //Estrutura ordenada que garante altura de log n
		worker = null;
		simulationIsRunning = false;
		autoStart = DEFAULT_AUTO_START;

// Current simulation status	
		setSimulationStatus(SimulationStatus.NOT_READY);

// Configure the default initial simulator version and initial simulator build date and time
		circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
		circuitSimulatorBuildDateTime = applicationGui.getJarBuildDateTime();
		}

/*
 * Reset simulation information, including reset the simulation time and the state of the connections and modules
 */
	public void resetSimulation() {
		resetSimulationRunInformation();

		// Notify connections and modules that the simulation has been reset.
		if (!circuitConnections.isEmpty()) {
			Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
			for (int i = 0; i < connections.length; i++) {
				connections[i].resetSim();
			}
		}
		Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
		for (int i = 0; i < modules.length; i++) {
			modules[i].resetElement();
		}
		setSimulationStatus(SimulationStatus.READY);
		}

/*
 * Save information on a circuit file
 */
	public void save(JsonGenerator jGen) throws IOException {
		jGen.writeStartObject();
		
		// Save simulator version and build date and time, current settings of some features
		jGen.writeStringField(FIELD_SIMULATOR_VERSION, CURRENT_SIMULATOR_VERSION);
		jGen.writeStringField(FIELD_SIMULATOR_DATE_TIME, applicationGui.getJarBuildDateTime());
		jGen.writeBooleanField(FIELD_AUTO_START, autoStart);
		jGen.writeNumberField(FIELD_ZOOM_SCALE, zoomScale);
		jGen.writeBooleanField(FIELD_GRID_VISIBLE, gridVisible);

		// Primary screen information
		jGen.writeNumberField(FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH, Globals.getPrimaryScreenWidth());
		jGen.writeNumberField(FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT, Globals.getPrimaryScreenHeight());
		
		// Save position, size and other current settings in the GUI 
		jGen.writeFieldName(FIELD_APPLICATION_GUI_WINDOW);
		jGen.writeStartObject();
		jGen.writeNumberField(FIELD_X_ABSOLUTE, applicationGui.getX());
		jGen.writeNumberField(FIELD_Y_ABSOLUTE, applicationGui.getY());
		jGen.writeNumberField(FIELD_X_RELATIVE, AbstractGui.getXRelative(applicationGui));
		jGen.writeNumberField(FIELD_Y_RELATIVE, AbstractGui.getYRelative(applicationGui));
		jGen.writeNumberField(FIELD_WIDTH, applicationGui.getWidth());
		jGen.writeNumberField(FIELD_HEIGHT, applicationGui.getHeight());
		jGen.writeNumberField(FIELD_LEFT_RIGHT_DIVIDER_LOCATION, applicationGui.getLeftRightDividerLocation());
		jGen.writeNumberField(FIELD_TOP_BOTTOM_DIVIDER_LOCATION, applicationGui.getTopBottomDividerLocation());
		jGen.writeEndObject();
		
		//Save connections
		if (!circuitConnections.isEmpty()) {
			jGen.writeFieldName(FIELD_CONNECTIONS);
			jGen.writeStartArray();
			Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
			for (int i = 0; i < connections.length; i++) {
					connections[i].save(jGen);
			}
			jGen.writeEndArray();
		}			
				
		//Save modules
		if (!circuitModules.isEmpty()) {
			jGen.writeFieldName(FIELD_MODULES);
			jGen.writeStartArray();			
			Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
			for (int i = 0; i < modules.length; i++) {
				modules[i].save(jGen);
			}
			jGen.writeEndArray();
		}
		jGen.writeEndObject();

		// After saving, the open circuit counts as saved with the running version, so the version
		// warning disappears.
		circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
		clearCircuitChanged();
		}

	/*
	 * Load information from a circuit file
	 */
		public boolean load(JsonObjectValue jsonObjectValue) throws SJsonParserException {
			
			// Load and check the simulator version (also the simulator build date and time) 
			circuitSimulatorVersion = jsonObjectValue.getStringFieldValue(FIELD_SIMULATOR_VERSION, INITIAL_SIMULATOR_VERSION);
			// Versions are compared as plain strings. Only a file whose version sorts after the
			// running one triggers the prompt. Files without the field count as the initial
			// version.
			if(circuitSimulatorVersion.compareTo(CURRENT_SIMULATOR_VERSION) > 0 ) {
				int userChoice = JOptionPane.showConfirmDialog(
						applicationGui,
						"The circuit being loaded was saved with simulator version " + circuitSimulatorVersion +
						" but the running simulator has version " + CURRENT_SIMULATOR_VERSION + ". There may be a version incompatibility issue." +
						" Continue loading?",
						"Warning",JOptionPane.YES_NO_OPTION);
				if(userChoice == JOptionPane.NO_OPTION) {
					// On refusal the version is reset so getCheckVersionMessage shows no warning
					// for the circuit still open, and false tells the caller nothing was loaded.
					circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
					hideLoadingBanner();
					return false;
				}	 
			}
			
			circuitSimulatorBuildDateTime = jsonObjectValue.getStringFieldValue(FIELD_SIMULATOR_DATE_TIME, INITIAL_SIMULATOR_BUILD_DATE_TIME);
			setAutoStart(jsonObjectValue.getBooleanFieldValue(FIELD_AUTO_START, DEFAULT_AUTO_START));
			setZoomScale(jsonObjectValue.getIntFieldValue(FIELD_ZOOM_SCALE, DEFAULT_ZOOM_SCALE));
			setGridVisible(jsonObjectValue.getBooleanFieldValue(FIELD_GRID_VISIBLE, DEFAULT_GRID_VISIBLE));
			
			// Files without screen size fields are treated as saved on a 1920x1080 primary screen.
			// This drives getSizeCorrection below.
			circuitPrimaryScreenWidth = jsonObjectValue.getIntFieldValue(FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH, 1920);
			circuitPrimaryScreenHeight = jsonObjectValue.getIntFieldValue(FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT, 1080);

			// Load GUI settings
			int savedXAbsolute = 0, savedYAbsolute = 0, savedXRelative = 0, savedYRelative = 0, savedWidth = 0, savedHeight = 0;
			int savedLeftRightDividerLocation = 0, savedTopBottomDividerLocation = 0;
			JsonObjectValue guiWindowObject = jsonObjectValue.getObjectFieldValue(FIELD_APPLICATION_GUI_WINDOW, null);
			if (guiWindowObject != null) {
				savedXAbsolute = guiWindowObject.getIntFieldValue(FIELD_X_ABSOLUTE, applicationGui.getX());
				savedYAbsolute = guiWindowObject.getIntFieldValue(FIELD_Y_ABSOLUTE, applicationGui.getY());
				savedXRelative = guiWindowObject.getIntFieldValue(FIELD_X_RELATIVE, AbstractGui.getXRelative(applicationGui));
				savedYRelative = guiWindowObject.getIntFieldValue(FIELD_Y_RELATIVE, AbstractGui.getYRelative(applicationGui));
				savedWidth = guiWindowObject.getIntFieldValue(FIELD_WIDTH, applicationGui.getWidth());
				savedHeight = guiWindowObject.getIntFieldValue(FIELD_HEIGHT, applicationGui.getHeight());
				savedLeftRightDividerLocation = guiWindowObject.getIntFieldValue(FIELD_LEFT_RIGHT_DIVIDER_LOCATION, applicationGui.getLeftRightDividerLocation());
				savedTopBottomDividerLocation = guiWindowObject.getIntFieldValue(FIELD_TOP_BOTTOM_DIVIDER_LOCATION, applicationGui.getTopBottomDividerLocation());
			}

			// Possible correction of some size factors
			final int xAbsolute = getSizeCorrection(savedXAbsolute);
			final int yAbsolute = getSizeCorrection(savedYAbsolute);
			final int xRelative = getSizeCorrection(savedXRelative);
			final int yRelative = getSizeCorrection(savedYRelative);
			final int width = getSizeCorrection(savedWidth);
			final int height = getSizeCorrection(savedHeight);
			final int leftRightDividerLocation = getSizeCorrection(savedLeftRightDividerLocation);
			final int topBottomDividerLocation = getSizeCorrection(savedTopBottomDividerLocation);
			
			// Connections are created before modules, and their segments are rebuilt only later on
			// the EDT, after every module has been added to the model.
			JsonArrayValue connectionsArray = jsonObjectValue.getArrayFieldValue(FIELD_CONNECTIONS, null);
			if (connectionsArray != null) {
				for (int i = 0; i < connectionsArray.getSize(); i++) {
					Connection connection = (Connection) Element.createAndLoad(connectionsArray.getObjectItemValue(i));
					if (connection != null) {
						addConnection(connection);
					}
				}
			}
			JsonArrayValue modulesArray = jsonObjectValue.getArrayFieldValue(FIELD_MODULES, null);
			if (modulesArray != null) {
				for (int i = 0; i < modulesArray.getSize(); i++) {
					Module module = (Module) Element.createAndLoad(modulesArray.getObjectItemValue(i));
					if (module != null) {
						module.addToSimulationModel();
					}
				}
			}
			// Rebuild connection segments and restore the window layout later, on the event dispatch thread
			SwingUtilities.invokeLater( () -> {
			if (!circuitConnections.isEmpty()) {
			Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
				if (connections != null) {
					for (int i = 0; i < connections.length; i++) {
						connections[i].rebuildSegments();
					}
				}
			}
			
			//Set GUI screenBounds
			if (guiWindowObject != null) {
				// The absolute position is used when it lies on an attached screen. Otherwise the
				// relative position is used, so a window saved on a screen that is now missing
				// still opens on a visible one.
				Rectangle savedScreen = AbstractGui.getScreenOf(xAbsolute, yAbsolute);		
				if (savedScreen != null) {
					applicationGui.setBounds(xAbsolute, yAbsolute, width, height);
				} else {
					applicationGui.setBounds(xRelative, yRelative, width, height);
				}
			}
			
			hideLoadingBanner();
			applicationGui.updateTitle();
			// Divider locations are set in a further EDT pass, after the window bounds. The
			// changed flag is cleared last because setZoomScale during loading marked the circuit
			// changed.
			SwingUtilities.invokeLater( () -> {
				applicationGui.setLeftRightDividerLocation(leftRightDividerLocation);
				applicationGui.setTopBottomDividerLocation(topBottomDividerLocation);
				clearCircuitChanged();
				applicationGui.activateDesign();
			});
		});
		return true;
		}
			
	// Scales a size saved with a different primary screen width to the current primary screen width
	public int getSizeCorrection(int originalSize) {
		if (circuitPrimaryScreenWidth == Globals.getPrimaryScreenWidth()) {
			return originalSize;
		} else {
			// Only the width ratio is used, for both axes. Example: saved on 1920 wide, now on
			// 2560 wide, a size of 300 becomes round(300 * 2560 / 1920) = 400.
			return Math.round((float)originalSize * (float)Globals.getPrimaryScreenWidth() / (float)circuitPrimaryScreenWidth);
		}
		
	}

	/*
	 * The circuit loading banner is shown in the beginning of the loading operation and hidden when it ends...
	 */
	public void showLoadingBanner() {
	      editor.add(loadingBanner);
			}
				
		public void hideLoadingBanner() {
			// Removal is deferred to the EDT, after tasks already queued there, such as those
			// posted by load.
			SwingUtilities.invokeLater( () -> editor.remove(loadingBanner));
		}
	
    /*
     * Creates a new module and inserts it in the editor sheet,
     * when a module icon is drag and dropped over the editor sheet
     */
		public void createModuleFromDragAndDrop(String moduleClassName, Point dropPosition) {
		try {
			Module module = Module.createNewModule(moduleClassName);
			double scaleCorrectionFactor = (double)((double)zoomScale / 100.0);
			// The drop point is in screen pixels and is divided by the zoom factor to get model
			// coordinates. Example: at zoom 200, a drop at (400, 300) places the module at (200,
			// 150).
			module.setPosition((int)(dropPosition.getX()/scaleCorrectionFactor),(int)(dropPosition.getY()/scaleCorrectionFactor));
			module.addToSimulationModel();
		} catch (SInternalException exception) {
			AbstractGui.showErrorMessage(exception.toString(), "Exception while creating a new module");
	    	}
		}

	/*
	 * Mark the circuit as changed.
	 */
	public void markCircuitChanged() {
		circuitChanged = true;
		}

	/*
	 * Mark the circuit as unchanged.
	 */
	public void clearCircuitChanged() {
		circuitChanged = false;
		}

	/*
	 * Verify if the circuit has unsaved changes
	 */
	public boolean isCircuitChanged() {
		return circuitChanged;
		}

	/*
	 *  Returns a message to warn the user if the current version of the simulator software
	 *  is different from the saved circuit version
	 */
	public String getCheckVersionMessage() {
		if(circuitSimulatorVersion.compareTo(CURRENT_SIMULATOR_VERSION) != 0) {
			return "The current circuit was saved with simulator version " + circuitSimulatorVersion +
					" and the running simulator has version " +  CURRENT_SIMULATOR_VERSION + ". There may be a version incompatibility issue.";
		}
		return ("");
	}
	
	/*
	 * Returns the current simulator version
	 */
	public String getCurrentSimulatorVersion() {
		return CURRENT_SIMULATOR_VERSION;
	}
	
	/*
	 * Returns the saved circuit simulator version
	 */
	public String getCircuitSimulatorVersion() {
		return circuitSimulatorVersion;
	}
	
	/*
	 * Verifies if the zoom scale value is within the allowed range
	 */
	public boolean isZoomScaleValid(int testZoomScale) {
		if(testZoomScale >= MINIMUM_ZOOM_SCALE && testZoomScale <= MAXIMUM_ZOOM_SCALE) {
			return true;
		}
		return false;
	}
	
	/*
	 * Gets the current zoom scale value
	 */
	public int getZoomScale() {
		return zoomScale;
	}

	/*
	 * Updates the zoom scale in the editor sheet
	 */
	public void updateZoomScale(int newZoomScale) {
		zoomScale = newZoomScale;
		// The editor scale is the percentage divided by 100, so 150 gives 1.5.
		editor.setScale((double)((double)newZoomScale / 100.0));
		markCircuitChanged();
	}
	
	/*
	 * Updates the zoom scale in the editor sheet and also in the design toolbar
	 */
	public void setZoomScale(int newZoomScale) {
		updateZoomScale(newZoomScale);
		applicationGui.getDesignToolBar().updateZoomScale(newZoomScale);
	}
	
	/*
	 * Zooms with Ctrl + mouse wheel; otherwise forwards the event to the enclosing scroll pane
	*/
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
	if(isApplicationModeDesign() || isApplicationModeSimulation()) {
			if(e.isControlDown()) {
				int newZoomScale = zoomScale;
				if(zoomScale % ZOOM_SCALE_VARIATION == 0) {
					newZoomScale = zoomScale - ZOOM_SCALE_VARIATION * e.getWheelRotation();
				} else {
					// Off-grid scales snap to the neighbouring multiple of 5 in the wheel's
					// direction. Example: 103 goes to 105 when the wheel rotation is negative and
					// to 100 when it is positive. On-grid scales move 5 per rotation unit, so 100
					// with rotation 3 gives 85.
					newZoomScale = ZOOM_SCALE_VARIATION * ((int)(newZoomScale / ZOOM_SCALE_VARIATION) + (e.getWheelRotation() > 0 ? 0 : 1));
				}
				if(isZoomScaleValid(newZoomScale)) {
					newZoomScale = ZOOM_SCALE_VARIATION * (int)(newZoomScale / ZOOM_SCALE_VARIATION);;
				} else {
					// Out-of-range results clamp to 10 for positive rotation (zoom out) and to 500
					// otherwise.
					newZoomScale = (e.getWheelRotation() > 0 ? MINIMUM_ZOOM_SCALE : MAXIMUM_ZOOM_SCALE);			
				}
				setZoomScale(newZoomScale);
				e.consume();
			} else {
				Component parent;
				// Without Ctrl, the event is passed to the nearest enclosing JScrollPane so the
				// wheel scrolls the sheet. If there is none, the event is dropped.
				for (parent = ((Component)e.getSource()).getParent(); !(parent instanceof JScrollPane) && parent != null; parent = parent.getParent()) {}
				if (parent != null) parent.dispatchEvent(e);
			}
		}
	}
	
	@Override
	public void establishAlternateMouseWheelListener(MouseWheelListener listener, int mask) {
	}
	
	
	/*
	 * Gets a reference to the GUI instance
	 */
	public ApplicationGui getApplicationGui() {
		return applicationGui;
	}
	
	/*
	 * Gets the auto start setting
	 */
	public boolean isAutoStart() {
		return autoStart;
	}
	
	/*
	 * Sets the auto start setting
	 */
	public void setAutoStart(boolean autoSimul) {
		autoStart = autoSimul;
	}

	/*
	 * Gets the grid visibility to be restored when changing to design mode
	 */
	public boolean getGridVisible() {
		return gridVisible;
	}

	/*
	 * Sets the grid visibility to be restored when changing to design mode
	 */
	public void setGridVisible(boolean newGridVisible) {
		gridVisible = newGridVisible;

		LayerManager layerManager = editor.getLayerManager();
		// gridVisible holds the design-time setting. hideGrid swaps the layer without touching it,
		// which is what lets setDesignMode restore it.
		layerManager.replaceLayer(layerManager.findLayerNamed("Grid"), new LayerGridSimulator(gridVisible));
	}	
	
	/*
	 * Updates the grid visibility and marks the circuit as changed
	 */
	public void updateGridVisible(boolean newGridVisible) {
		setGridVisible(newGridVisible);
		repaint();
		markCircuitChanged();
	}
	
	/*
	 * Shows/hides the grid
	 */
	public void hideGrid(boolean gridHidden) {

		LayerManager layerManager = editor.getLayerManager();
		layerManager.replaceLayer(layerManager.findLayerNamed("Grid"), new LayerGridSimulator(!gridHidden));
		
		repaint();
	}	
	
	/*
     * Adds a new connection between two modules
     */
	public void addConnection(Connection c) {
		circuitConnections.addElement(c);
        applicationGui.updateNumberOfConnections(circuitConnections.size());
		}
	
	
	/*
     * Deletes connection between two modules
     */
	public void deleteConnection(Connection conn) {
		circuitConnections.removeElement(conn);
        applicationGui.updateNumberOfConnections(circuitConnections.size());
   	}
	
	/*
     * Adds a new module to the circuit
     */
	public void addModule(Module module) {
		defaultGraphModel.addNode(new GraphModule(module));
		circuitModules.addElement(module);
        applicationGui.updateNumberOfModules(circuitModules.size());
		}

	/*
     * Adds a new module with toolbar to the circuit
     */
	public void addModuleWithToolBar(ModuleWithToolBar module) {
		circuitModulesWithToolBar.addElement(module);
        applicationGui.updateNumberOfModulesWithToolBar(circuitModulesWithToolBar.size());
		}
	
	/*
     * Deletes a module from the circuit
     */
	public void deleteModule(Module module) {
		circuitModules.removeElement(module);
        applicationGui.updateNumberOfModules(circuitModules.size());
	    }

	/*
     * Deletes a module with toolbar from the circuit
     */
	public void deleteModuleWithToolBar(ModuleWithToolBar module) {
		circuitModulesWithToolBar.removeElement(module);
        applicationGui.updateNumberOfModulesWithToolBar(circuitModulesWithToolBar.size());
	    }

	/*
     * Retrieves a connection from the circuit, given the connection design ID
     */
	 public Connection getConnection(int connectionElementID) {
		Connection conn;
	    for( Enumeration<Connection> e = circuitConnections.elements(); e.hasMoreElements() ; ) {
	        conn = e.nextElement();
	        if(conn.getElementID() == connectionElementID) return conn;
	    }
	    return null;
	 }

	 /*
	     * Deletes all modules, connections and graphical modules and connections
	     */
		public void clear() {
		    // Graph figures are removed through the selection actions before the model lists are
		    // cleared.
		    new SelectAllAction(null).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String)null){});
			new RemoveFromGraphAction(null).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String)null){});

			defaultGraphModel.getNodes().clear();
			defaultGraphModel.getEdges().clear();
			
			circuitModules.clear();
	        applicationGui.updateNumberOfModules(0);
	        circuitModulesWithToolBar.clear();
	        modulesWithToolBar = null;
	        applicationGui.updateNumberOfModulesWithToolBar(0);
			circuitConnections.clear();
	        applicationGui.updateNumberOfConnections(0);

			circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
	        autoStart = DEFAULT_AUTO_START;
			updateZoomScale(DEFAULT_ZOOM_SCALE);
			setGridVisible(DEFAULT_GRID_VISIBLE);

			// Element IDs restart for the next circuit, so IDs never mix between circuits.
			Element.resetLastElementID();
			
			clearCircuitChanged();
	        }

	 
	 /*
	  * Gets a reference to the graph model
	  */
	 public DefaultGraphModel getGraphModel() {
		 return (DefaultGraphModel)super.getGraphModel();
	 }
	
	 /*
	  * Gets the application mode
	  */
	 public ApplicationMode getApplicationMode() {
		 return applicationMode;
	 }
	
	 /*
	  * Verifies if it is the design mode is active
	  */
	 public boolean isApplicationModeDesign() {
		 if (applicationMode == ApplicationMode.DESIGN) {
			 return true;
		 }	return false;
	 }
	
	 /*
	  * Verifies if it is the simulation mode is active
	  */
	 public boolean isApplicationModeSimulation() {
		 if (applicationMode == ApplicationMode.SIMULATION) {
			 return true;
		 }	return false;
	 }

	 /*
	  * Verifies if it is the help mode is active
	  */
	 public boolean isApplicationModeHelp() {
		 if (applicationMode == ApplicationMode.HELP) {
			 return true;
		 }	return false;
	 }
	
	 /*
	  * Sets the design mode
	  */
	 public void setDesignMode() {
		 setApplicationMode(ApplicationMode.DESIGN);
		 editor.getSelectionManager().deselectAll();
		 editor.damageAll();

		 // Restores the grid visibility as it was before activating simulation mode
		 hideGrid(!gridVisible);
		 }
	 
	 /*
	  * Sets the simulation mode and prepares the circuit elements for simulation
	  */
	 public void setSimulationMode() {
		 
		// When simulation mode is already active, the arrays and IDs are rebuilt but auto start is
		// skipped.
		boolean changesCancelled = isApplicationModeSimulation();

/**
 * Create an array containing *ONLY* the modules with toolbar
 */
		modulesWithToolBar = circuitModulesWithToolBar.size() == 0 ? null : 
			circuitModulesWithToolBar.toArray(new ModuleWithToolBar[circuitModulesWithToolBar.size()]);

		// There is one slot per connection and module, plus one spare. Example: 3 connections and
		// 2 modules give length 6, and the IDs handed out below are 0..4. The arrays are
		// reallocated only when this count changes. setModified and removeModified index them by
		// simulation ID, so IDs must stay below this length.
		int numberOfEventModifiableElements = circuitConnections.size() + circuitModules.size()+1;
		if(modifiedElementsWithPinsArray == null || modifiedElementsWithPinsArray.length != numberOfEventModifiableElements)
			modifiedElementsWithPinsArray = new ElementWithPins[numberOfEventModifiableElements];
		if(elementsWithPinsToUpdateArray == null || elementsWithPinsToUpdateArray.length != numberOfEventModifiableElements)
			elementsWithPinsToUpdateArray = new ElementWithPins[numberOfEventModifiableElements];

		// Assign simulation IDs to connections and modules
		int simID = 0;
		if (!circuitConnections.isEmpty()) {
			Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
			for (int i = 0; i < connections.length; i++) {
				connections[i].setSimulationID(simID);
				simID++;
			}
		}
		Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
		for (int i = 0; i < modules.length; i++) {
			modules[i].setSimulationID(simID);
			simID++;
		}
		 // Hides the grid during simulation regardless of its visibility setting during design time
		hideGrid(true);
		editor.getSelectionManager().deselectAll();
		editor.damageAll();

		setApplicationMode(ApplicationMode.SIMULATION);
		setSimulationStatus(SimulationStatus.READY);
		
		if(isAutoStart() && !changesCancelled) startSimulation();
	 }

	 /*
	  * Sets the help mode
	  */
	 public void setHelpMode() {
		 setApplicationMode(ApplicationMode.HELP);
		 editor.getSelectionManager().deselectAll();
		 editor.damageAll();
		 }

	 
	 /*
	  * Sets the application mode and enables/disables the elements in the circuit
	  */
	 public void setApplicationMode(ApplicationMode appMode) {
		 applicationMode = appMode;
	    editor.setElementsSelectable(appMode == ApplicationMode.DESIGN);
	    if (!circuitConnections.isEmpty()) {
	    	Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
			for (int i = 0; i < connections.length; i++) {
				connections[i].applicationModeChanged(applicationMode);
			}
	    }
	    if (!circuitModules.isEmpty()) {
	   		Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
			for (int i = 0; i < modules.length; i++) {
				modules[i].applicationModeChanged(applicationMode);
			}
	    }
	 }

	 
	 /*
	  * Notifies the modules that the application window has changed position or size
	  */
	 public void applicationScreenHasChanged() {
		    if (!circuitModules.isEmpty()) {
		   		Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
				for (int i = 0; i < modules.length; i++) {
					modules[i].applicationScreenHasChanged();
				}
		    }
		 }

	 
	 /**
	   * Handles graphic nodeAdd event. Nothing to do here.
	   *
	   * @param e The graphic nodeAdded event.
	   */
	  public void nodeAdded(GraphEvent e) {
	  }

	  /**
	   * Handles graphic edgeAdd event: sends the new connection segment to the back of the active layer
	   *
	   * @param e The event carrying the edge.
	   */
	  public void edgeAdded(GraphEvent e) {
		 GraphConnectionSegment graphConnectionSegment = (GraphConnectionSegment) e.getArg();

		 // New segments go to the back of the active layer, so they are drawn beneath the figures
		 // already there.
		 editor.getLayerManager().getActiveLayer().sendToBack(graphConnectionSegment.getFigConnectionSegment());
	  }
	  
	  public void nodeRemoved(GraphEvent e) {
	  }
	  
	  public void edgeRemoved(GraphEvent e) {
	  }
	  
	  public void graphChanged(GraphEvent e) {
	  }
	  
	  public void selectionChanged(GraphSelectionEvent gse) {
	    	// Selection-dependent design toolbar buttons are enabled only when at least one figure
	    	// is selected.
	    	boolean componentsSelected = ((gse.getSelections() != null) && (gse.getSelections().size() > 0));
	    	applicationGui.getDesignToolBar().enableSelectedActionButtons(componentsSelected);
	    }
	  
	
/**
* Refreshes the module in the simulation status table panel 
* @param module Module to refresh
*/	  
	public void refreshModule(ModuleWithToolBar module) {
		// The status table is a Swing component, so the refresh is posted to the EDT.
		SwingUtilities.invokeLater(() -> applicationGui.getSimulationStatusTablePanel().refreshModule(module));
		}
	
	
	
	public ModuleWithToolBar[] getModulesWithToolBar() {
		return modulesWithToolBar;
		}
	
	public int getNumberModulesWithToolBar() {
		// Zero until setSimulationMode builds the array, and again after clear.
		return (modulesWithToolBar == null ? 0 : modulesWithToolBar.length); 
		}

	public long getSimulationTime() {
		synchronized (simulationEventsLock){
			return simulationTime;
		}
	}

	/**
	 * Runs one simulation step and returns true only when the thread was interrupted. The event
	 * that sorts first sets the simulation time. Further events run only while their execution
	 * time equals that time, and at most MAX_EVENTS_PER_CYCLE (100) run per call, so a burst of
	 * same-time events is spread over several cycles. The first event always runs, even if its
	 * time differs from the previous cycle.
	 */
	public boolean cycle() {
		boolean eventsScheduledForNow = false;
		SimulationEvent nextEvent = null;
		int allowedNumberOfEvents;
		synchronized (simulationEventsLock) {
			if(!simulationEvents.isEmpty()) {
				nextEvent = simulationEvents.first();
				simulationTime = nextEvent.getExecutionTime();
				eventsScheduledForNow = true;
			}
			allowedNumberOfEvents = ApplicationController.MAX_EVENTS_PER_CYCLE;
		}		
        while(eventsScheduledForNow) {
			// cancel(true) on the worker sets the interrupt flag. It is polled before every event,
			// so a stop request ends the cycle without running the rest of the batch.
			if (Thread.interrupted()) {
				return true;
		}
		// Collect and Execute all events for the current simulation cycle
			synchronized (simulationEventsLock) {
				simulationEvents.remove(nextEvent);
			}
			nextEvent.execute();
			
			allowedNumberOfEvents--;
			synchronized (simulationEventsLock) {
				if(simulationEvents.isEmpty() || allowedNumberOfEvents <= 0) {
					break;
				} else {
					nextEvent = simulationEvents.first();
					eventsScheduledForNow = (nextEvent.getExecutionTime() == simulationTime);
				}
			}
		}

        // Update topological elements that were changed during the current simulation cycle
        while(true) {
        	// The two arrays are swapped under the lock. setModified calls made while elements
        	// update land in the other array and never touch the one being walked. The outer loop
        	// repeats until an update round marks nothing new.
        	synchronized (modifiedLock) {
        		if(!elementsWithPinsModified) break;
        		ElementWithPins[] currentModifiedElementsArray = modifiedElementsWithPinsArray;
        		modifiedElementsWithPinsArray = elementsWithPinsToUpdateArray;
        		elementsWithPinsToUpdateArray = currentModifiedElementsArray;
        		elementsWithPinsModified = false;
        	}
        	// The interruption check is made before each element, so a cancelled worker leaves the
        	// remaining entries unprocessed. resetSimulationRunInformation clears them afterwards.
        	for (int i = 0; i < elementsWithPinsToUpdateArray.length; i++) {
				if (Thread.interrupted()) {
					return true;
				}
            if(elementsWithPinsToUpdateArray[i] == null) {
            } else {
        		try {
        			elementsWithPinsToUpdateArray[i].update();
    				// The slot is cleared only after a successful update.
    				elementsWithPinsToUpdateArray[i] = null;
        		} catch (SException ex) {
        			applicationGui.printSimulationMessage("Exception while updating element " +
        					elementsWithPinsToUpdateArray[i].getName() + ": " + ex.toString());        			
        		}
        	}
        }
	}			
	return false;
}

    /**
     * Runs the simulation cycle routine... 
     */
	private Void simulate() {
        try {
	        boolean threadInterrupted;

	        do {
	        	
	        threadInterrupted = cycle();
				if (!threadInterrupted) {
				// Default status of the worker thread will be WAITING (while no events exist)...
					try {
						// The first wait is a guard interval before WAITING is reported, so pauses
						// shorter than about 100 ms keep the status at RUNNING. Every wait times
						// out after 100 ms, so a notify sent just before wait() delays work by at
						// most that interval.
						if (!scheduledEventsExist() && !existElementsModified()) {
							synchronized (workToDoLock) {
								workToDoLock.wait(WAITING_STATUS_GUARD_INTERVAL);
							}
							while (!scheduledEventsExist() && !existElementsModified()) {
								setSimulationStatus(SimulationStatus.WAITING);
								synchronized (workToDoLock) {
									workToDoLock.wait(WAITING_STATUS_GUARD_INTERVAL);
								}
							}
							setSimulationStatus(SimulationStatus.RUNNING);
						}
						Thread.yield();
					} catch (InterruptedException e) {
						threadInterrupted = true;
					}
				}
	        } while(!threadInterrupted);
		} catch (Exception e) {
            e.printStackTrace();
		}
		// This runs on the worker thread after the loop ends, whether by interrupt or by
		// exception, so events and modified marks never carry over into the next run.
		resetSimulationRunInformation();
    	return null;
    }

	// Lists the active threads on the error output
	public void listActiveThreads(String message) {

	    // Get all threads
	    Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
	                                
	    // Print active thread details
	    System.err.println("Threads activas (" + message + ")");
	    for(Thread t: threadSet) {
	        String name = t.getName();
	        Thread.State state = t.getState();
	        int priority = t.getPriority();
	        String type = t.isDaemon() ? "Daemon" : "Normal";
	        System.err.printf("%-20s \t %s \t %d \t %s\n", name, state, priority, type);
	    }
	}
	/*
	 * Creates a new SimulationWorker if required and runs it
	 */
	public void runSimulation() {
		simulationIsRunning = true;
		
		// The running flag is set even when the existing worker is still active and no new worker
		// is created.
		if( worker != null && !worker.isCancelled() && !worker.isDone()) {
			return;
		}

		//Parallel simulation Thread as Soon as Configuration Finishes...
		worker = new SimulationWorker();
		worker.execute();
		// This check runs after the worker has started, so it only reports the wrong calling
		// thread and does not stop anything.
		if(!SwingUtilities.isEventDispatchThread()) {
			AbstractGui.showErrorMessage("Thread is not the Event Dispatch Thread!!!!", "Error");
		}
		applicationGui.simulationHasStarted();
	}
	
	/**
	 * Stops the simulation thread if it exists.
	 */
	public void stopSimulationThread() {
		if(worker != null) {
			worker.cancel(true);
			worker = null;
		}
	}
	
	/**
	 * Returns an indication of whether or not the simulation is running.
	 */
	public boolean isSimulationRunning() {
		synchronized (simulationEventsLock){
			return simulationIsRunning;
		}
	}

	/**
	 * Run the simulation itself.
	 */
	public void startSimulation() {
		if(isSimulationRunning()) return;
		applicationGui.getSimulationToolBar().startRealTimeTimer();
		// Run information is cleared before the worker starts, so the new run begins at time 0
		// with no pending events.
		resetSimulationRunInformation();
		runSimulation();
		setSimulationStatus(SimulationStatus.RUNNING);

		SwingUtilities.invokeLater(() -> {
			// Notify connections and modules that the simulation has started.
			if (!circuitConnections.isEmpty()) {
				Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
				for (int i = 0; i < connections.length; i++) {
					connections[i].simulationHasStarted();
				}
			}
			Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
			for (int i = 0; i < modules.length; i++) {
				modules[i].simulationHasStarted();
			}
		});
	}

	/**
	 * Stops the simulation itself and invokes a runnable when all modules have stopped
	 * @param actionWhenAllModulesStopped Runnable to run when all modules have stopped
	 */
	public void stopSimulation(Runnable actionWhenAllModulesStopped) {
		if(!isSimulationRunning()) return;
		if (getNumberModulesWithToolBar() > 0) {
			// The simulation thread stops only after every module with a toolbar has answered its
			// StopOperationEvent. The callback runs once, on the last reply, and replies after the
			// count reaches 0 are ignored.
			numberOfUnansweredStopRequests = getNumberModulesWithToolBar();
			SenderReactionWhenRequestFinishes reaction = message -> {
				if (numberOfUnansweredStopRequests > 0) {
				numberOfUnansweredStopRequests--;
				if (numberOfUnansweredStopRequests == 0) {
					stopSimulationThread();
					if(actionWhenAllModulesStopped != null) actionWhenAllModulesStopped.run();
					}
				}
			};
			for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
				addEvent(new StopOperationEvent(modulesWithToolBar[i], reaction));
				}
			} else {

				// No modules to stop, so we stop the simulation thread right away...
				stopSimulationThread();
				if(actionWhenAllModulesStopped != null) actionWhenAllModulesStopped.run();
			}
		}
	
/* Methods related with master operation */

	/**
	 * Adds a module to the masterListernerModules Vector. It is used to notify changes of the master.
	 * @param module Module to add to the masterListernerModules Vector
	 */
	public void addMasterListener(Module module) {
		if (module != null && !masterListernerModules.contains(module)) {
			masterListernerModules.add(module);
			}
		}
	
	/**
	 * Master pauses all modules with pause capability, with the exception of itself...
	 * @param pausedModule Module to be paused by the master
	 */
	public void suspendModulesWithToolBar(ModuleWithToolBar pausedModule) {
		// Suspending requires a running simulation, a module that is the simulation master, and no
		// master already holding the others suspended. The caller becomes currentMaster until a
		// resume or stop.
		if(!isSimulationRunning() || !pausedModule.isCurrentSimulationMaster() || currentMaster != null) return;

		currentMaster = pausedModule;
		for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
			if(modulesWithToolBar[i] != pausedModule) {
				addEvent(new SuspendOperationEvent(modulesWithToolBar[i], null));
				}
			}
		for (Iterator<Module> iterator = masterListernerModules.iterator(); iterator.hasNext();) {
			iterator.next().masterHasSuspended(true);
		}
	}

	/**
	 * Master resumes all modules with pause capability, with the exception of itself...
	 * @param resumedModule Module to be resumed by the master
	 */
	public void resumeModulesWithToolBar(ModuleWithToolBar resumedModule) {
		// Only the module that suspended the others can resume them. Resuming clears
		// currentMaster.
		if(!isSimulationRunning() || !resumedModule.isCurrentSimulationMaster() || currentMaster != resumedModule) return;
		for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
			if(modulesWithToolBar[i] != resumedModule) {
				modulesWithToolBar[i].startElement();
				}
			}
		currentMaster = null;
		for (Iterator<Module> iterator = masterListernerModules.iterator(); iterator.hasNext();) {
			iterator.next().masterHasSuspended(false);
		}
	}
	
	/**
	 * Master restarts all modules with pause capability that are not executing, with the exception of itself
	 * @param startedModule Module to be started/restarted by the master
	 */
	public void startModulesWithToolBar(ModuleWithToolBar startedModule) {
		// Refused while a master holds the others suspended.
		if(!isSimulationRunning() || !startedModule.isCurrentSimulationMaster() || currentMaster != null) return;
		for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
			if(modulesWithToolBar[i] != startedModule) {
				if(!modulesWithToolBar[i].isExecuting()) {
		              modulesWithToolBar[i].restartElement(modulesWithToolBar[i].isAutoStart());
					} 
				}
			}
	}

	/**
	 * Master stops all elements with pause capability, with the exception of itself, 
	 * and notifies the master listeners
	 * @param stoppedModule Module to be stopped by the master
	 */
	public void stopModulesWithToolBar(ModuleWithToolBar stoppedModule) {
		// Allowed when no master is set or when the caller is that master. Executing modules get a
		// stop event, suspended ones are just un-suspended, and currentMaster is cleared.
		if(!isSimulationRunning() || !stoppedModule.isCurrentSimulationMaster() || (currentMaster != null && currentMaster != stoppedModule)) return;

		for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
			if(modulesWithToolBar[i] != stoppedModule) {
				if(modulesWithToolBar[i].isExecuting()) {
					addEvent(new StopOperationEvent(modulesWithToolBar[i], null));
				} else if(modulesWithToolBar[i].isSuspended()) {
					modulesWithToolBar[i].setSuspended(false);
				}
			}
		}
		currentMaster = null;
		for (Iterator<Module> iterator = masterListernerModules.iterator(); iterator.hasNext();) {
			iterator.next().masterHasStopped();
		}
	}

	public void setModified(ElementWithPins elementWithPins) {
		synchronized (modifiedLock) {
			// The slot is keyed by simulation ID, so marking the same element twice before an
			// update just overwrites the slot and it is updated once. setSimulationMode must have
			// allocated the arrays before this is called.
			modifiedElementsWithPinsArray[elementWithPins.getSimulationID()] = elementWithPins;
			elementsWithPinsModified = true;
		}
		// Notifies any running simulation thread that there is work to do
		synchronized (workToDoLock) {
			workToDoLock.notify();
		}
	}

	public boolean isModified(ElementWithPins elementWithPins) {
		synchronized (modifiedLock) {
			// True only when the slot holds this very element, not merely a non-null entry.
			return modifiedElementsWithPinsArray[elementWithPins.getSimulationID()] == elementWithPins;
		}
	}

	public boolean existElementsModified() {
		synchronized (modifiedLock) {
			return elementsWithPinsModified;
		}
	}

/*
 * Removes the element with the given simulation ID from the modified and to-update arrays
 */
	public void removeModified(int simID) {
		// A negative ID means the element has no slot and is ignored.
		if(simID < 0) return;
		synchronized (modifiedLock) {
			modifiedElementsWithPinsArray[simID] = null;
			elementsWithPinsToUpdateArray[simID] = null;
		}
	}

/*
 * Reset simulation run information, which is initialized or later corrected during the simulation run
 */	
	public void resetSimulationRunInformation() {
		synchronized (simulationEventsLock) {
	    	simulationTime = 0;
	    	simulationEventID = 0;
		    numberOfUnansweredStopRequests = 0;

		    simulationEvents.clear();
		    currentMaster = null;
		    // Master listeners are dropped on every reset, so modules must register again for each
		    // run.
		    masterListernerModules.clear();
		}
		synchronized (modifiedLock) {
            if(modifiedElementsWithPinsArray != null) {
	            for(int i = 0; i < modifiedElementsWithPinsArray.length; i++) {
	            	modifiedElementsWithPinsArray[i] = null;
            	}
            }
	    	elementsWithPinsModified = false;
		}

		// Only the worker thread swaps this array into place, and this runs outside modifiedLock.
		if(elementsWithPinsToUpdateArray != null) {
            for(int i = 0; i < elementsWithPinsToUpdateArray.length; i++) {
            	elementsWithPinsToUpdateArray[i] = null;
        	}
        }
	}

	/**
	 * Numbering restarts at 0 after resetSimulationRunInformation.
	 */
	public long getNewSimulationEventID() { return simulationEventID++; }

	// Removes the scheduled events whose target is the element or a component thereof
	public void removeEvents(Element element) {
        synchronized (simulationEventsLock) {
            for( Iterator<SimulationEvent> e = simulationEvents.iterator(); e.hasNext() ; ) {
                SimulationEvent event = e.next();
                // Events aimed at the element or any component of it are removed through the
                // iterator, under the events lock.
                if(event.getTarget().isElementOrComponentThereof(element)) e.remove();
            }
	    }
	}

	public boolean scheduledEventsExist() {
		boolean eventsExist;
		synchronized (simulationEventsLock) {
			eventsExist = !simulationEvents.isEmpty();
			}
		return eventsExist;
		}
	
	public void addEvent(SimulationEvent event) {
		synchronized (simulationEventsLock) {
			// Whether two events are distinct, and in what order they run, follows
			// SimulationEvent's natural ordering in the TreeSet.
			simulationEvents.add(event);
		}

		// Notifies any running simulation thread that there is work to do
		synchronized (workToDoLock) {
			workToDoLock.notify();
		}
	}

	// Methods related with Simulation status
	
	public SimulationStatus getSimulationStatus() {
		return simulationStatus;
		}
	/**
	 * Update Simulation status and notify the GUI
	 */
	public void setSimulationStatus(SimulationStatus status) {
		// The field changes immediately, but the GUI is told later on the EDT. The lambda reads
		// the field when it runs, so it reports the latest status, which may be newer than this
		// one.
		simulationStatus = status;
		SwingUtilities.invokeLater(() -> {
			applicationGui.simulationStatusHasChanged(simulationStatus);
		});
		}
	
	public boolean isReady() {
		if(simulationStatus == SimulationStatus.READY) return true;
		return false;
		}
	
	public boolean isStopped() {
		if(simulationStatus == SimulationStatus.STOPPED) return true;
		return false;
		}
	
	public boolean isReadyOrStopped() {
		if(simulationStatus == SimulationStatus.READY || simulationStatus == SimulationStatus.STOPPED) return true;
		return false;
		}

	public boolean isStandby() {
		if(isReadyOrStopped() || simulationStatus == SimulationStatus.NOT_READY) return true;
		return false;
		}

	/**
	 * Both RUNNING and WAITING count as running, because WAITING only means the worker is idle
	 * between events.
	 */
	public boolean isRunning() {
		if(simulationStatus == SimulationStatus.RUNNING || simulationStatus == SimulationStatus.WAITING) return true;
		return false;
		}
	
	public boolean isExecuting() {
		if(simulationStatus == SimulationStatus.RUNNING || simulationStatus == SimulationStatus.WAITING) return true;
		return false;
		}

}
