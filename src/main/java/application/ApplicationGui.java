package application;

import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.ApplicationController;
import core.DynamicGroupLayoutPanel;
import core.ModuleWithToolBar;
import core.SimulationStatusInformation;

import exceptions.SJsonParserException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javafx.embed.swing.JFXPanel;

import javax.swing.BorderFactory;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.BasicConfigurator;

import simguis.SimGuiModuleToolBar;

import toolbars.DesignToolBar;
import toolbars.GuiWithSimulationToolBar;
import toolbars.HelpToolBar;
import toolbars.SimulationToolBarApplication;
import toolbars.SimulationToolBarModule;

/**
 * This is the application GUI that includes the controller module and all other
 * GUI elements to edit a new or loaded circuit. It displays the main window of the
 * application. This class is responsible for creating the initial configuration
 * of the application, but most of the tasks are delegated to other classes. This class
 * has the:
 * <ul>
 * <li>Design, simulation, and help tabs.</li>
 * <li> Tool bars.</li>
 * <li> Module tree.</li>
 * <li> State table with the simulation status of all modules.</li>
 * <li> Controller</li>
 * <li> Main simulator menu</li>
 * </ul>
 */

public final class ApplicationGui extends JFrame implements Globals, GuiWithSimulationToolBar {
	////////////////////////////////////////////////////////
	//                                                    //
	//   General attributes:                              //
	//                                                    //
	////////////////////////////////////////////////////////
	
	private static final String FIELD_CIRCUIT_FILE_PATH_NAME = "circuitFilePathName";
	private static final String NEW_CIRCUIT_FILE_TITLE = "Untitled";
	private static final String SIMULATOR_CONFIGURATION_FILE_NAME = "simulator.cfg";
	
	/**
	 * Tab titles also serve as identifiers: indexOfTab and changeApplicationMode look the tabs up
	 * by these strings.
	 */
	private static final String TAB_DESIGN = "Design";
	private static final String TAB_SIMULATION = "Simulation";
	private static final String TAB_HELP = "Help";

	/** Bounds of the screen where the application is displayed */
	protected Rectangle applicationGuiScreenBounds;
	/** Vertical position of the horizontal divider */
	protected int topBottomDividerLocation;
	/** Horizontal position of the vertical divider */
	protected int leftRightDividerLocation;
	/** This field stores the loaded or saved circuit.*/
	protected String circuitFilePathName;
	/** This is the controller of the application.*/
	protected ApplicationController applicationController;
	/** This is the toolbar for the simulation mode.*/
	protected SimulationToolBarApplication simulationToolBar;
	/** This is the toolbar for the design mode.*/
	protected DesignToolBar designToolBar;
	/** This is the toolbar for the help mode.*/
	protected HelpToolBar helpToolBar;
	/** This is the module tree */
	protected ModuleTree moduleTree;
	
	////////////////////////////////////////////////////////
	//                                                    //
	//   Graphic components:                              //
	//                                                    //
	////////////////////////////////////////////////////////
	/** Horizontally-placed split pane: put components above and below it.*/
	protected JSplitPane topBottomSplitPane;
	/** Vertically-placed split pane: put components to the left and to the right.*/
	protected JSplitPane leftRightSplitPane;
	/** Tabbed pane with the design, simulation and help tabs.*/
	protected JTabbedPane applicationTabbedPane;
	/** Panel that contains the application toolbar and the application controller */
	protected JPanel visualizationPanel;
	/** Panel for the help topics */
	protected JPanel helpPanel;
	/** Panel that contains the help toolbar and the circuit help information*/
	protected JPanel circuitHelpPanel;

	/** User interface for the application toolbar */
	protected JPanel applicationToolbar;
	/** Panel that shows information about the circuit.*/
	protected DynamicGroupLayoutPanel circuitInformationPanel;
	/** This label is used to display the loaded file.*/
	protected JLabel loadedCircuitFileLabel;
	/** This label is used to display the number of modules.*/
	protected JLabel numberOfModulesLabel;
	/** This label is used to display the number of modules with toolbar.*/
	protected JLabel numberOfModulesWithToolBarLabel;
	/** This label is used to display the number of connections.*/
	protected JLabel numberOfConnectionsLabel;
	/** This panel shows the table of simulation status of the modules */
	protected SimulationStatusTableScrollPane simStatusTablePanel;
	/** This is just a placeholder panel for the simulation messages.*/
	protected JPanel simulationMessagesPanel;
	/** Scroll pane for the simulation messages.*/
	protected JScrollPane simulationMessagesScrollPane;
	/** Text area to display the simulation messages.*/
	protected JTextArea simulationMessagesTextArea;
	/** Panel to display the additional help information */
	protected DynamicGroupLayoutPanel helpAdditionalInformationPanel;
	
	/** Menu of the application */
	protected JMenu applicationMenu;
	/** About menu item */
	protected JMenuItem aboutMenuItem;
	/** Settings menu item */
	protected JMenuItem settingsMenuItem;
	/** Exit menu item */
	protected JMenuItem exitMenuItem;

	////////////////////////////////////////////////////////
	//                                                    //
	//   Constructor:                                     //
	//                                                    //
	////////////////////////////////////////////////////////
	/**
	 * Class constructor.
	 */
	public ApplicationGui() {
        // Creating a JFXPanel initializes the JavaFX toolkit
        new JFXPanel();
        
        // UI default fonts must be scaled before any Swing component is created, because
        // components take their fonts from UIManager when they are built.
        setRealUIFontSizes();
        
        applicationController = new ApplicationController(this);
        
        // Basic log4j configuration
        BasicConfigurator.configure();
        
        applicationController.setDrawingSize(AbstractGui.realSize(2000), AbstractGui.realSize(2000));
        circuitFilePathName = null;
        moduleTree = new ModuleTree("All modules", "Available modules");
        createModuleTreeNodes();
        AbstractGui.setApplicationGui(this);
        
        initComponents();
        
        SwingUtilities.invokeLater(() ->
        {
	        // This task is queued while main's construction task is still running, so it runs
	        // after setVisible(true). Screen 0 is used as the starting bounds, and the move and
	        // resize listeners correct them afterwards.
	        applicationGuiScreenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDefaultConfiguration().getBounds();
	        applicationTabbedPane.setSelectedIndex(applicationTabbedPane.indexOfTab(TAB_DESIGN));     
	        // Called explicitly because, if Design is already the selected tab, the selection
	        // guard returns early and the change listener never activates it.
	        activateDesign();
	        // When no remembered circuit can be loaded, an empty circuit is started; this also
	        // rewrites the configuration file without a circuit path.
	        if (!loadInitialSimulatorConfiguration()) clearCircuit();
        });
	}
    
	public static void setRealUIFontSizes()
	{	
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource)
			{
				Font font = (Font)value;
				// deriveFont returns a plain Font rather than a FontUIResource, so a repeated call
				// skips keys it has already scaled. A look-and-feel change, however, will not
				// replace them.
				UIManager.put(key, font.deriveFont((float)AbstractGui.getRealFontSize(font.getSize())));
			}
		}
	}
	
	private void createModuleTreeNodes()
	{
		moduleTree.enterLevel("Logic circuits");
		moduleTree.addNode("ModuleAND", "chip.png", "AND gate", "N-bits, P-inputs AND gate");
		moduleTree.addNode("ModuleNAND", "chip.png", "NAND gate", "N-bits, P-inputs NAND gate");
		moduleTree.addNode("ModuleOR", "chip.png", "OR gate", "N-bits, P-inputs OR gate");
		moduleTree.addNode("ModuleNOR", "chip.png", "NOR gate", "N-bits, P-inputs NOR gate");
		moduleTree.addNode("ModuleXOR", "chip.png", "XOR gate", "N-bits, P-inputs XOR gate");
		moduleTree.addNode("ModuleBuffer", "chip.png", "Buffer gate", "N-bits Buffer gate");
		moduleTree.addNode("ModuleBufferTristate", "chip.png", "Buffer gate with tristate", "N-bits Buffer gate with tristate");
		moduleTree.addNode("ModuleNOT", "chip.png", "NOT gate", "N-bits NOT gate");
		moduleTree.addNode("ModuleNOTTri", "chip.png", "NOT gate with tristate", "N-bits NOT gate with tristate");
		moduleTree.addNode("ModuleMultiplexer", "chip.png", "Multiplexer", "N-bits, P-selection inputs multiplexer");
		moduleTree.addNode("ModuleDecoder", "chip.png", "Decoder", "N-bits, P-selection inputs decoder");		
		moduleTree.addNode("ModuleAdder", "chip.png", "Adder", "N-bits, P-inputs adder");
		moduleTree.addNode("ModuleCounter", "chip.png", "Counter", "N-bits counter with parallel load");
		moduleTree.addNode("ModuleLatch", "chip.png", "Latch", "N-bits latch");
		moduleTree.addNode("ModuleFlipFlop", "chip.png", "Flip-Flop", "N-bits, edge-triggered flip-flop");
		moduleTree.exitLevel();

		moduleTree.enterLevel("Simple devices");
		moduleTree.addNode("ModuleHexaDisplays", "chip.png", "Hexadecimal displays", "4-bits display (0 to F)");
		moduleTree.addNode("ModuleSevenSegmentsDisplays", "chip.png", "7-segments displays", "7-bits individual segments display");
		moduleTree.addNode("ModuleHexaInput", "chip.png", "Hexadecimal input", "N-bits hexadecimal number input (each digit 0 to F)");
		moduleTree.addNode("ModuleHexaOutput", "chip.png", "Hexadecimal output", "N-bits hexadecimal number output (each digit 0 to F)");
		moduleTree.addNode("ModuleKeypad", "chip.png", "Keypad", "N-lines, P-columns keypad");
		moduleTree.addNode("ModulePushButtons", "chip.png", "Push buttons", "N-bits push buttons");
		moduleTree.addNode("ModuleToggleButtons", "chip.png", "Toggle buttons", "N-bits toggle buttons");
		moduleTree.addNode("ModuleLeds", "chip.png", "Leds", "N-bits leds");
		moduleTree.addNode("ModuleRealTimeClock", "chip.png", "Real-time clock", "Real-time clock generator");
		moduleTree.addNode("ModuleReset", "chip.png", "Reset", "Impulse reset module");		
		moduleTree.exitLevel();
		
		moduleTree.enterLevel("Peripherals");
		moduleTree.addNode("ModuleInputPeripheral", "chip.png", "Input peripheral", "N-ports input peripheral");
		moduleTree.addNode("ModuleOutputPeripheral", "chip.png", "Output peripheral", "N-ports output peripheral");
		moduleTree.addNode("ModuleMediaCenter", "chip.png", "Media center", "N-lines, P-columns pixel screen, image display, and sound and video player");
		moduleTree.exitLevel();
		
		moduleTree.enterLevel("Memories");
		moduleTree.addNode("ModulePROM", "chip.png", "PROM", "N-data bits, P-address bits PROM");
		moduleTree.addNode("ModuleRAM", "chip.png", "RAM", "N-data bits, P-address bits RAM");
		moduleTree.addNode("ModuleRAMInOut", "chip.png", "RAM (In + Out)", "N-data bits, P-address bits RAM with separate input and output");
		moduleTree.exitLevel();
		
		moduleTree.enterLevel("Processors");
		moduleTree.addNode("ModulePEPE16", "chip.png", "PEPE-16", "16-bits processor with PEPE architecture");
		moduleTree.exitLevel();
		
		// Each enterLevel/exitLevel pair forms one group of the nodes added between them.
		moduleTree.expandTopLevel();
	}

    ////////////////////////////////////////////////////////
    //                                                    //
    //   Gui construction:                                //
    //                                                    //
	////////////////////////////////////////////////////////
	/**
	 * This method initializes the GUI components.
	 */
	protected void initComponents() {
		// Calls the method that closes the window:
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing is left to exitApp, which can ask to save or cancel the close.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				exitApp();
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e)
			{
				updateApplicationGuiScreenBounds();
			}
			
			@Override
			public void componentResized(ComponentEvent e)
			{
				updateApplicationGuiScreenBounds();
			}
		});
		
		// Initializing the split pane:
		topBottomSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// With weight 1.0, all extra height goes to the top component and the bottom panel keeps
		// its height.
		topBottomSplitPane.setResizeWeight(1.0d);
		topBottomSplitPane.setContinuousLayout(true);
		topBottomSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
		new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent pce) {
				// The divider listener also fires for programmatic moves, such as the
				// setDividerLocation calls in the activate methods. Whenever the location actually
				// changes, it updates the stored position and marks the circuit as changed.
				topBottomDividerLocation = topBottomSplitPane.getDividerLocation();
				applicationController.markCircuitChanged();
			}
		});

		leftRightSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		leftRightSplitPane.setContinuousLayout(true);
		leftRightSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
		new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent pce) {
				leftRightDividerLocation = leftRightSplitPane.getDividerLocation();
				applicationController.markCircuitChanged();
			}
		});
		
		// These panels will be placed in the tabbed panel:
		JScrollPane availableModules = new JScrollPane(moduleTree);
		availableModules.setBorder(BorderFactory.createTitledBorder("Available modules"));
		
		simStatusTablePanel = new SimulationStatusTableScrollPane();
		JPanel helpTabPanel = new JPanel(new java.awt.BorderLayout());
		
		// Initializing the tabbed panel:
		UIManager.put("TabbedPane.selected", LIGHT_YELLOW);
		applicationTabbedPane = new JTabbedPane();
		applicationTabbedPane.addTab(TAB_DESIGN, availableModules);
		applicationTabbedPane.addTab(TAB_SIMULATION, simStatusTablePanel);
		applicationTabbedPane.addTab(TAB_HELP, helpTabPanel);
		applicationTabbedPane.setPreferredSize(new AbstractGui.RealDimension(300, 500));
		applicationTabbedPane.setOpaque(true);
		
		// Observers to handle the tab change events:
		applicationTabbedPane.setModel(new DefaultSingleSelectionModel() {
            // Replacing the selection model lets every tab change be checked here first. Both user
            // clicks and setSelectedIndex calls on the tabbed pane come through this method, so a
            // leave-simulation guard cannot be bypassed by selecting a tab in code.
            @Override
            public void setSelectedIndex(int index) {
            	// No selection or the same index that is currently selected has no effect,
            	// no changes take place and the tab panel keeps as it is
                if (index == -1 || getSelectedIndex() == index) return;
                
                // Changing from one tab to another
                if (applicationController.isApplicationModeSimulation() &&
                	index != applicationTabbedPane.indexOfTab(TAB_SIMULATION))
                {
                	// Check if the simulation is running
                	if (applicationController.isSimulationRunning() &&
                			index == applicationTabbedPane.indexOfTab(TAB_HELP))
                	{
	                	// The confirmation is asked only when leaving a running simulation for the
	                	// Help tab; going to Design stops the simulation without asking.
	                	int userChoice = JOptionPane.showConfirmDialog(ApplicationGui.this,
																		"This will stop simulation. Continue?",
																		"Warning",
																		JOptionPane.OK_CANCEL_OPTION);
				        if (userChoice != JOptionPane.OK_OPTION) return;
                	}
                	
                	// Check if the simulation interfaces have unsaved changes
                	if (applicationController.getNumberModulesWithToolBar() > 0)
                	{
                		ModuleWithToolBar[] modulesWithToolBar = applicationController.getModulesWithToolBar();
                		String message = "";
                		for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++)
                		{
                			// Only modules whose simulation GUI already exists are checked for
                			// unapplied changes.
                			if (modulesWithToolBar[i].getTrueSimGui() != null && modulesWithToolBar[i].getSimGui().areThereChanges())
                				message += "--   " + modulesWithToolBar[i].getName() + "\n";
                		}
                		if (!message.isEmpty())
                		{
                		    message = "The simulation interfaces of the following modules have unapplied changes:\n" + message;
                		    message += "Do you want to accept all changes (YES), reject all changes (NO) or return to Simulation (CANCEL)?";
                		    int userChoice = JOptionPane.showConfirmDialog(ApplicationGui.this,
		                												message,
		                												"Warning",
		                												JOptionPane.YES_NO_CANCEL_OPTION);

                		    switch(userChoice)
                		    {
		    					case JOptionPane.YES_OPTION:
		    						// YES applies the data of every module's simulation GUI, not
		    						// just those listed in the message.
		    						for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++)
		    							modulesWithToolBar[i].getSimGui().updateElementData();
		    						break;
		    					case JOptionPane.CANCEL_OPTION:
		    					// Closing the dialog counts as CANCEL. NO falls through to the
		    					// default case: the tab change goes ahead and the listed changes
		    					// stay unapplied in their interfaces.
		    					case JOptionPane.CLOSED_OPTION:
		    						return;
		    					default:
		    						break;
                		    }
                		}	
                	}
                
                	// Stop simulation before going to other tab
                	if (applicationController.isSimulationRunning())
                	{                		
                		// Deferring the change of tab until the simulation has stopped
                		applicationController.stopSimulation(()-> SwingUtilities.invokeLater(() -> super.setSelectedIndex(index)));
                		return;
                	} 	
                }
                
                super.setSelectedIndex(index);
            }
        });
		
		// Observers to handle the tab change events:
		applicationTabbedPane.addChangeListener(event ->
		{
			String tab;
            JTabbedPane tabSource = (JTabbedPane)event.getSource();
            int selectedIndex = tabSource.getSelectedIndex();
            if (selectedIndex == -1) return;
            tab = tabSource.getTitleAt(selectedIndex);
            changeApplicationMode(tab);
        });
		
		leftRightSplitPane.setLeftComponent(applicationTabbedPane);
		
		// Creating the toolbar panel
		simulationToolBar = getNewSimulationToolBar();
		designToolBar = new DesignToolBar(this, false);
		applicationToolbar = new JPanel(new BorderLayout());
		applicationToolbar.add(designToolBar, BorderLayout.PAGE_START);
		// Both toolbars stay in the panel, and the activate methods switch which one is visible.
		applicationToolbar.add(simulationToolBar, BorderLayout.PAGE_END);
		
		// Controller area
		visualizationPanel = new JPanel(new BorderLayout());
		visualizationPanel.setBackground(new Color(51, 51, 0));
		visualizationPanel.setOpaque(false);
		visualizationPanel.add(applicationToolbar, BorderLayout.PAGE_START);
		applicationController.setPreferredSize(new AbstractGui.RealDimension(900, 400));
		applicationController.setBorder(BorderFactory.createTitledBorder("Circuit area"));
		visualizationPanel.add(applicationController, BorderLayout.CENTER);
		
		// Help panel
		helpToolBar = new HelpToolBar(this);
		helpPanel = new JPanel();
		helpPanel.setPreferredSize(new AbstractGui.RealDimension(800, 400));
		helpPanel.setBorder(BorderFactory.createTitledBorder("Help Topics"));
		circuitHelpPanel = new JPanel(new BorderLayout());
		circuitHelpPanel.add(helpToolBar, BorderLayout.PAGE_START);
		circuitHelpPanel.add(helpPanel, BorderLayout.CENTER);
		
		leftRightSplitPane.setRightComponent(visualizationPanel);
		topBottomSplitPane.setLeftComponent(leftRightSplitPane);
		
		// Information panel
		circuitInformationPanel = new DynamicGroupLayoutPanel(false, false, "Circuit information");
		circuitInformationPanel.setPreferredSize(new AbstractGui.RealDimension(1200, 150));
		circuitInformationPanel.addLabel("Circuit file loaded:");
		loadedCircuitFileLabel = new JLabel();
		loadedCircuitFileLabel.setOpaque(true);
		loadedCircuitFileLabel.setBackground(LIGHT_YELLOW);
		circuitInformationPanel.addComponent(loadedCircuitFileLabel);
		circuitInformationPanel.gotoNextLine();
		numberOfModulesLabel = new JLabel();
		numberOfModulesLabel.setOpaque(true);
		numberOfModulesLabel.setBackground(LIGHT_YELLOW);
		numberOfModulesWithToolBarLabel = new JLabel();
		numberOfModulesWithToolBarLabel.setOpaque(true);
		numberOfModulesWithToolBarLabel.setBackground(LIGHT_YELLOW);
		circuitInformationPanel.addLabel("Number of modules:");
		circuitInformationPanel.addComponent(numberOfModulesLabel);
		circuitInformationPanel.addLabel(" (");
		circuitInformationPanel.addHorizontalGap(2);
		circuitInformationPanel.addComponent(numberOfModulesWithToolBarLabel);
		circuitInformationPanel.addLabel("with simulation status)");
		circuitInformationPanel.gotoNextLine();		
		numberOfConnectionsLabel = new JLabel();
		numberOfConnectionsLabel.setOpaque(true);
		numberOfConnectionsLabel.setBackground(LIGHT_YELLOW);
		circuitInformationPanel.addLabel("Number of connections:");
		circuitInformationPanel.addComponent(numberOfConnectionsLabel);
		circuitInformationPanel.gotoNextLine();
		
		// Panel for simulation messages
		simulationMessagesPanel = new JPanel(new BorderLayout());
		simulationMessagesPanel.setBorder(BorderFactory.createTitledBorder("Simulation messages"));
		simulationMessagesPanel.setPreferredSize(new AbstractGui.RealDimension(1200, 150));
		simulationMessagesScrollPane = new JScrollPane();
		simulationMessagesTextArea = new JTextArea();
		simulationMessagesTextArea.setEditable(false);
		simulationMessagesScrollPane.setViewportView(simulationMessagesTextArea);
		simulationMessagesPanel.add(simulationMessagesScrollPane, BorderLayout.CENTER);
		
		// Panel for help information
		helpAdditionalInformationPanel = new DynamicGroupLayoutPanel(false, false, "Additional help information");
		helpAdditionalInformationPanel.setPreferredSize(new AbstractGui.RealDimension(1200, 150));

		// The bottom area starts with the circuit information; the activate methods swap it for
		// the messages or help panel.
		topBottomSplitPane.setRightComponent(circuitInformationPanel);
		getContentPane().add(topBottomSplitPane, BorderLayout.CENTER);		
		
        // Application menu
		JMenuBar menuBar = new javax.swing.JMenuBar();
		
		applicationMenu = new JMenu("Application");
		
		settingsMenuItem = new JMenuItem("Settings", AbstractGui.getFileImageIcon("settings-20.png"));
		aboutMenuItem = new JMenuItem("About", AbstractGui.getFileImageIcon("about-20.png"));
		exitMenuItem = new JMenuItem("Exit", AbstractGui.getFileImageIcon("exit-20.png"));
		
		settingsMenuItem.addActionListener(e -> AbstractGui.showInformationMessage("Not implemented yet", "Unimplemented feature"));
		aboutMenuItem.addActionListener(e -> AbstractGui.showInformationMessage("Not implemented yet", "Unimplemented feature"));
		exitMenuItem.addActionListener(e -> exitApp());
		
		applicationMenu.add(settingsMenuItem);
		applicationMenu.add(aboutMenuItem);
		applicationMenu.add(exitMenuItem);
		
		
		menuBar.add(applicationMenu);
		setJMenuBar(menuBar);
        
        // Adjusting the size:
        pack();
	}
	
	private void changeApplicationMode(String tab)
	{
		if (tab.equals(TAB_DESIGN)) activateDesign();
		else if (tab.equals(TAB_SIMULATION)) activateSimulation();
		else if (tab.equals(TAB_HELP)) activateHelp();
	}
	
	////////////////////////////////////////////////////////
	//                                                    //
	//   Configuration load/save commands:                //
	//                                                    //
	////////////////////////////////////////////////////////
	
	private void saveSimulatorConfigurationFile()
	{
		// Stored as simulator.cfg in the user's home directory. Errors are only printed to
		// standard error and are never shown to the user.
		File simulatorConfigurationFile = new File(System.getProperty("user.home") + File.separator + SIMULATOR_CONFIGURATION_FILE_NAME);
		try
		{
			JsonFactory jfactory = new JsonFactory();
			JsonGenerator jGen = jfactory.createGenerator(simulatorConfigurationFile, JsonEncoding.UTF8);
			jGen.useDefaultPrettyPrinter();
			saveSimulatorConfiguration(jGen);
			jGen.close();
		}
		catch (Exception e)
		{
			System.err.println("Error on save on simulator configuration file! " + e);
		}
	}
	
	/**
	 * This method saves the application configuration to a JSON file.
	 * 
	 * @param jGen the JSON generator to be used to create the structures.
	 * @throws IOException exception if there is a problem with an I/O stream.
	 */
	public void saveSimulatorConfiguration(JsonGenerator jGen) throws IOException
	{
		// Start writing the project information
		jGen.writeStartObject();
		
		// The field is left out when there is no circuit, and loading then reads it back as null.
		if (circuitFilePathName != null) jGen.writeStringField(FIELD_CIRCUIT_FILE_PATH_NAME, circuitFilePathName);
		
		// End the JSON object
		jGen.writeEndObject();
	}

	/**
	 * This method load the JSON file that contains the recently loaded circuit.
	 * It is used when the application is first loaded
	 */
	private boolean loadInitialSimulatorConfiguration()
	{
		File simulatorConfigurationFile = new File(System.getProperty("user.home") + File.separator + SIMULATOR_CONFIGURATION_FILE_NAME);
		
		// A missing configuration file, or one with no usable circuit path, returns false so the
		// caller starts an empty circuit.
		if (!simulatorConfigurationFile.exists() || !simulatorConfigurationFile.isFile()) return false;
	
		SJsonParser jParser;
		JsonObjectValue simulatorConfigurationObject;
		
		try
		{
			jParser = new SJsonParser(simulatorConfigurationFile);		
			simulatorConfigurationObject = new JsonObjectValue(jParser);
			circuitFilePathName = simulatorConfigurationObject.getStringFieldValue(FIELD_CIRCUIT_FILE_PATH_NAME, null);
			jParser.close();
		} catch (SJsonParserException exception)
		{
			AbstractGui.showErrorMessage(exception.getMessage(), "Parser error while loading the configuration file");
			return false;
		} catch (IOException exception)
		{
			AbstractGui.showErrorMessage(exception.getMessage(), "File system error while loading the configuration file");
			return false;
		}
		
		if (circuitFilePathName == null) return false;
		
		File circuitFile = new File(circuitFilePathName);
			
		if (!circuitFile.exists() || !circuitFile.isFile()) return false;
		
		loadCircuit(circuitFile);
		return true;
	}
	
	/**
	 * This method saves the current circuit to a file.
	 * 
	 * @param file the file used to store the circuit.
	 * @return true if the save operation was succesful.
	 */
	private boolean saveCircuit(File file)
	{
		// The configuration, with the current path, is written before the circuit, so it is saved
		// even if writing the circuit fails.
		saveSimulatorConfigurationFile();
		
		try
		{
			JsonFactory jfactory = new JsonFactory();
			JsonGenerator jGen = jfactory.createGenerator(file, JsonEncoding.UTF8);
			jGen.useDefaultPrettyPrinter();
			applicationController.save(jGen);
			jGen.close();
			return true;
		} catch (IOException exception)
		{
			AbstractGui.showErrorMessage(exception.getMessage(), "File system error while saving the circuit");
			return false;
		}
	}
	
	public boolean saveCircuit()
	{
		// With no path, or when the file no longer exists, the user is asked for a new file
		// instead.
		if (circuitFilePathName == null) return saveCircuitAs();

		File f = new File(circuitFilePathName);
		if (!f.exists() || !f.isFile()) return saveCircuitAs();

		return saveCircuit(f);
	}

	public boolean saveCircuitAs()
	{
		JFileChooser chooser;

		if (circuitFilePathName == null)
		{
			// No circuit file yet: suggest a new file in the simulator directory
			chooser = new JFileChooser(getSimulatorJarDirectory());
			chooser.setSelectedFile(new File(NEW_CIRCUIT_FILE_TITLE + ".cir"));
		}
		else
		{
			// Preselect the current circuit file if it still exists
			chooser = new JFileChooser(circuitFilePathName);
			File f = new File(circuitFilePathName);
			if (f.exists() && f.isFile()) {
				chooser.setSelectedFile(f);
				chooser.ensureFileIsVisible(f);
			} else
			{
				chooser = new JFileChooser(getSimulatorJarDirectory());
				chooser.setSelectedFile(new File(NEW_CIRCUIT_FILE_TITLE + ".cir"));
			}
		}

		//	Select the filters:
		chooser.setFileFilter(new FileNameExtensionFilter("Circuit Files", "cir"));

		// It displays the file chooser and put the return value to returnVal
		int returnVal = chooser.showSaveDialog(this);

		// Checks if the user selected a file and press the Ok button:
		if (returnVal != JFileChooser.APPROVE_OPTION) return false;

		// Get the selected file
		File file = chooser.getSelectedFile();

		// Check the extension:
		if (file.getName().indexOf('.') == -1)
			file = new File(file.getAbsolutePath() + ".cir");

		// Check if the file already exists:
		if (file.exists() && file.isFile())
		{
			// File already exists
			int userChoice = JOptionPane.showConfirmDialog(this,
					"The circuit file already exists. Overwrite it?",
					"Warning",
					JOptionPane.YES_NO_OPTION);
	
			if (userChoice != JOptionPane.YES_OPTION) return false;
		}
		
		// Store the last selected file path and name:
		circuitFilePathName = file.getAbsolutePath();
		updateTitle();
		
		// Perform the save operation
		return saveCircuit(file);
	}

	/**
	 * This method lets the user choose a circuit file and loads it.
	 */
	public void loadCircuit()
	{
		JFileChooser chooser = circuitFilePathName == null ? new JFileChooser(getSimulatorJarDirectory()) : new JFileChooser(circuitFilePathName);

		//	Select the filters:
		chooser.setFileFilter(new FileNameExtensionFilter("Circuit Files", "cir"));

		// It displays the file chooser and put the return value to returnVal
		int returnVal = chooser.showOpenDialog(this);

		// Checks if the user selected a file and press the Ok button:
		if (returnVal != JFileChooser.APPROVE_OPTION) return;

		loadCircuit(chooser.getSelectedFile());
	}
	
	/**
	 * This method loads a circuit from a file. It is done with a separate thread
	 * to avoid blocking the GUI.
	 */
	public void loadCircuit(File file)
	{
		// Clearing first writes the configuration with no path; it is then rewritten with the new
		// path before parsing starts.
		clearCircuit();
		
		circuitFilePathName = file.getAbsolutePath();
		saveSimulatorConfigurationFile();
		applicationController.showLoadingBanner();
		
		// The parser is run in an independent thread
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SJsonParser jParser = null;
				
				try
				{
					// Parsing, controller.load and the error handling, including clearCircuit, all
					// run on this thread, not on the event thread.
					jParser = new SJsonParser(file);		
					JsonObjectValue circuitObject = new JsonObjectValue(jParser);
					applicationController.load(circuitObject);
				} catch (SJsonParserException exception)
				{
					AbstractGui.showErrorMessage(exception.getMessage(), "Parser error while loading a circuit");
					clearCircuit();
				} catch (IOException exception)
				{
					AbstractGui.showErrorMessage(exception.getMessage(), "File system error while loading the circuit");
					clearCircuit();
				}
				finally 
				{
					try
					{
						// The parser is closed whether or not loading succeeded; jParser is still
						// null when the file could not be opened.
						if (jParser != null) jParser.close();
					}
					catch (IOException exception)
					{
						AbstractGui.showErrorMessage(exception.getMessage(), "Cannot close the parser");
					}
				}
			}
		}).start(); // Run the method in a different thread
	}
	
	public void newCircuit()
	{
		clearCircuit();
		saveSimulatorConfigurationFile();
		activateDesign();
	}
	
	private void clearCircuit()
	{
		// The path is cleared first so that the title and the configuration file both show an
		// empty circuit.
		circuitFilePathName = null;
		updateTitle();
		saveSimulatorConfigurationFile();
		applicationController.clear();
	}
	
	public void updateTitle()
	{
		String title;
		
		if (circuitFilePathName == null)
		{
			updatePaddedLabel(loadedCircuitFileLabel, "New circuit (unsaved)");
			title = NEW_CIRCUIT_FILE_TITLE;
		}
		else
		{
			updatePaddedLabel(loadedCircuitFileLabel, circuitFilePathName);
			// The title is the file name without its last extension: "/home/u/adder.cir" gives
			// "adder".
			int dotIndex = circuitFilePathName.lastIndexOf('.');
			if (dotIndex == -1) title = circuitFilePathName.substring(circuitFilePathName.lastIndexOf(File.separatorChar) + 1);
			else title = circuitFilePathName.substring(circuitFilePathName.lastIndexOf(File.separatorChar) + 1, dotIndex);		
		}
		setTitle("Architecture Simulator " + applicationController.getCurrentSimulatorVersion() + " [" + title + "]");
	}

	public void updateNumberOfModules(int nModules)
	{
		updatePaddedLabel(numberOfModulesLabel, String.valueOf(nModules));
		// The Simulation tab can be selected only while the circuit has at least one module.
		applicationTabbedPane.setEnabledAt(applicationTabbedPane.indexOfTab(TAB_SIMULATION), nModules > 0);
	}

	public void updateNumberOfModulesWithToolBar(int nModules)
	{
		updatePaddedLabel(numberOfModulesWithToolBarLabel, String.valueOf(nModules));
		simStatusTablePanel.setBorderTitle(nModules);
	}
	
	public void updateNumberOfConnections(int nConnections)
	{
		updatePaddedLabel(numberOfConnectionsLabel, String.valueOf(nConnections));
	}
	
	public void updatePaddedLabel(JLabel label, String text)
	{
		label.setText(" " + text + " ");
	}
	
	/**
	 * Returns the complete path and name of the executable JAR of the simulator.
	 * 
	 * @return the complete path and name of the executable JAR of the simulator.
	 */
	public String getSimulatorJarPathName()
	{
		String decodedPath;
		
		try {
			// The code source location is a URL path (a space appears as %20), so it is decoded.
			// null is returned only on UnsupportedEncodingException, which UTF-8 never raises,
			// since every Java platform must support it.
			decodedPath = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return null;
		}
		
		return decodedPath;
	}
	
	/**
	 * Returns the directory where the simulator is located: the directory of the executable JAR,
	 * or the code location itself when not running from a JAR.
	 * 
	 * @return the directory where the simulator is stored.
	 */
	public String getSimulatorJarDirectory()
	{
		String simulatorJarPathName = getSimulatorJarPathName();
		// For a JAR, the leading character and the file name are dropped, so "/C:/sim/app.jar"
		// gives "C:/sim". A class directory is returned unchanged.
		return simulatorJarPathName.endsWith(".jar") ? simulatorJarPathName.substring(1, simulatorJarPathName.lastIndexOf("/")) : simulatorJarPathName;
	}
	
	public String getJarBuildDateTime()
	{
		String simulatorJarPathName = getSimulatorJarPathName();
		Date date;
		
		// The build date and time is taken from the time of the manifest entry of the JAR
		if (simulatorJarPathName.endsWith(".jar"))
		{
			try {
			    JarFile jf = new JarFile(simulatorJarPathName);
			    ZipEntry manifest = jf.getEntry("META-INF/MANIFEST.MF");
			    // The JAR can be closed straight away because the entry's time is already read.
			    // Without a JAR or manifest, the current time is used.
			    jf.close();
			    
			    if (manifest != null) date = new Date(manifest.getTime());
			    else date = new Date();
			} catch (IOException e) {
			    date = new Date();
			}
		}
		else date = new Date();
		
		return new SimpleDateFormat("yyyy-MM-dd ' at ' HH:mm:ss").format(date);
	}
	
	/**
	 * Return the directory of the circuit file
	 * 
	 * @return the directory of the circuit file
	 */
	public String getCircuitFileDirectory()
	{
		// Returns null when no circuit file has been set.
		return circuitFilePathName != null ? Paths.get(circuitFilePathName).getParent().toString() : null;
	}
	
	/**
	 * App exit method
	 */
	public void exitApp()
	{
	    // YES saves the circuit and stays open if the save fails or is cancelled. NO exits without
	    // saving, and closing the dialog counts as CANCEL.
	    if (applicationController.isCircuitChanged())
	    {
			int userChoice = JOptionPane.showConfirmDialog(this,
														  "The circuit or the simulator settings have been changed. Save them?",
														  "Warning",
														  JOptionPane.YES_NO_CANCEL_OPTION);

			switch(userChoice)
			{
				case JOptionPane.YES_OPTION:
					if (!saveCircuit()) return;
					break;
				case JOptionPane.CANCEL_OPTION:
				case JOptionPane.CLOSED_OPTION:
					return;
				default:
					break;
			}     	
	    }
	    
		dispose();
		// Ends the JVM even while other non-daemon threads, such as a circuit loading thread, are
		// still running.
		System.exit(0);
	}

	////////////////////////////////////////////////////////
	//                                                    //
	//   Design and simulation methods:                   //
	//                                                    //
	////////////////////////////////////////////////////////
	/**
	 * This method switches the application to the design mode.
	 */
	public void activateDesign()
	{
		setTabsTextColor();
		applicationController.setDesignMode();
		leftRightSplitPane.setRightComponent(visualizationPanel);
		topBottomSplitPane.setRightComponent(circuitInformationPanel);
		// Swapping components can move a divider, so the stored locations are reapplied and all
		// three modes share one layout.
		leftRightSplitPane.setDividerLocation(leftRightDividerLocation);
		topBottomSplitPane.setDividerLocation(topBottomDividerLocation);
		designToolBar.setVisible(true);
		simulationToolBar.setVisible(false);
		designToolBar.initToolbar(applicationController.getZoomScale(),
								  applicationController.getGridVisible(),
								  applicationController.isAutoStart());
	}

	/**
	 * This method switches the application to the simulation mode.
	 */
	private void activateSimulation()
	{
		setTabsTextColor();
		leftRightSplitPane.setRightComponent(visualizationPanel);
		topBottomSplitPane.setRightComponent(simulationMessagesPanel);
		leftRightSplitPane.setDividerLocation(leftRightDividerLocation);
		topBottomSplitPane.setDividerLocation(topBottomDividerLocation);
		designToolBar.setVisible(false);
		simulationToolBar.setVisible(true);
		simulationToolBar.initToolbar(applicationController.getSimulationStatus(), applicationController.isAutoStart());
		applicationController.setSimulationMode();
		// Queued on the event thread so the table refresh runs after the current mode switch has
		// finished.
		SwingUtilities.invokeLater(() -> simStatusTablePanel.refresh()); // Deferred refresh of the status table
	}

	/**
	 * This method sets the help information.
	 */
	private void activateHelp()
	{
		setTabsTextColor();
		applicationController.setHelpMode();
		leftRightSplitPane.setRightComponent(circuitHelpPanel);
		topBottomSplitPane.setRightComponent(helpAdditionalInformationPanel);
		leftRightSplitPane.setDividerLocation(leftRightDividerLocation);
		topBottomSplitPane.setDividerLocation(topBottomDividerLocation);
		// The design and simulation toolbars need no hiding here, because the panel that holds
		// them has been replaced.
		helpToolBar.setVisible(true);
		helpToolBar.setCircuitSimulatorVersion(getApplicationController().getCircuitSimulatorVersion());
		helpToolBar.initToolbar();
	}
	
	/**
	 * This method sets the tabs text colors for indicating the active tab
	 */
	public void setTabsTextColor()
	{
		int selectedTabIndex = applicationTabbedPane.getSelectedIndex();
		
		for (int i = 0; i < applicationTabbedPane.getTabCount(); i++)
		{
			applicationTabbedPane.setForegroundAt(i, selectedTabIndex == i ? Color.RED : Color.BLACK);
		}
	}
	
	/**
	 * Disables the menu when the simulation starts.
	 */
	public void simulationHasStarted()
	{
		// The menu is disabled while a simulation runs, so Exit cannot be chosen during it.
		applicationMenu.setEnabled(false);
	}
	
	/**
	 * Enables the menu when the simulation stops.
	 */
	public void simulationHasStopped()
	{
		applicationMenu.setEnabled(true);
	}
	
	@Override
	public ApplicationController getApplicationController()
	{
		return applicationController;
	}	
	
	@Override
	public SimulationToolBarApplication getNewSimulationToolBar()
	{
		SimulationToolBarApplication simToolBar = new SimulationToolBarApplication(this);
		simToolBar.initToolBarComponents(applicationController.getSimulationStatus(), applicationController.isAutoStart());
		return simToolBar;
	}	
	
	@Override
	public SimulationToolBarApplication getSimulationToolBar()
	{
		return simulationToolBar;
	}

	public void simulationStatusHasChanged(SimulationStatusInformation.SimulationStatus status)
	{
		simulationToolBar.updateToolBarStatus(status);		
	}

	@Override
	public boolean isStandby()
	{
		return applicationController.isStandby();
	}

	@Override
	public void checkChanges()
	{
		JCheckBox autoStartCheckBox = null;
		
		if (applicationController.isApplicationModeDesign())
		{
			autoStartCheckBox = designToolBar.getAutoStartCheckBox();
		}
		else if (applicationController.isApplicationModeSimulation())
		{
			autoStartCheckBox = simulationToolBar.getAutoStartCheckBox();
		}
		// Only the current mode's checkbox is compared with the controller. In help mode there is
		// no checkbox, and nothing is changed.
		if (autoStartCheckBox != null && autoStartCheckBox.isSelected() != applicationController.isAutoStart())
		{
			applicationController.markCircuitChanged();
			applicationController.setAutoStart(autoStartCheckBox.isSelected());
		}
	}

	@Override
	public void startAction()
	{
		applicationController.startSimulation();    		
	}

	@Override
	public void stopAction(ActionEvent evt)
	{
		// No callback: nothing else is scheduled after the stop.
		applicationController.stopSimulation(null);
	}

	@Override
	public void resetAction(ActionEvent evt)
	{
		applicationController.resetSimulation();
	}
	
	public int getLeftRightDividerLocation()
	{
		// Reads the live divider position, not the stored field.
		return leftRightSplitPane.getDividerLocation();
	}
	
	public void setLeftRightDividerLocation(int location)
	{
		// The field is set here too, although the divider listener also updates it and marks the
		// circuit as changed.
		leftRightDividerLocation = location;
		leftRightSplitPane.setDividerLocation(location);
	}
	
	public int getTopBottomDividerLocation()
	{
		return topBottomSplitPane.getDividerLocation();
	}
	
	public void setTopBottomDividerLocation(int location)
	{
		topBottomDividerLocation = location;
		topBottomSplitPane.setDividerLocation(location);
	}
	
	public void resetDividersLocation()
	{
		leftRightSplitPane.resetToPreferredSizes();
		topBottomSplitPane.resetToPreferredSizes();		
		pack();
	}
	
	public DesignToolBar getDesignToolBar()
	{
		return designToolBar;
	}
	
	public SimulationStatusTableScrollPane getSimulationStatusTablePanel()
	{
		return simStatusTablePanel;
	}
	
	/**
	 * Finds the screen that holds most of the title bar and tells the controller only when that
	 * screen's bounds change. For example, if 600 px of an 800 px title bar lie on screen 1 and
	 * 200 px on screen 0, screen 1 is chosen. If no screen overlaps, screen 0 is used.
	 */
	void updateApplicationGuiScreenBounds()
	{
		GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		Rectangle graphicsDeviceBounds;
		
		// Get the title bar bounds
		Rectangle titlebarRectangle = getBounds();
		// The frame's top inset is the height of the title bar, so the rectangle becomes just the
		// title strip at the top of the frame.
		titlebarRectangle.setSize((int)titlebarRectangle.getWidth(), getInsets().top);
						
		// Now get the intersection with the screen bounds that maximizes the intersection area
		double intersectionArea = 0d;
		Rectangle intersectionRectangle;
		int screenNumber = 0;
		
		for (int i = 0; i < graphicsDevices.length; i++)
		{
			graphicsDeviceBounds = graphicsDevices[i].getDefaultConfiguration().getBounds();
			
			if (graphicsDeviceBounds.intersects(titlebarRectangle))
			{
				intersectionRectangle = graphicsDeviceBounds.intersection(titlebarRectangle);
				double area = intersectionRectangle.getWidth() * intersectionRectangle.getHeight();
				
				if (area > intersectionArea)
				{
					intersectionArea = area;
					screenNumber = i;
				}
			}
		}
		
		// Get the screen bounds where the title bar has the biggest area
		Rectangle newApplicationGuiScreenBounds = graphicsDevices[screenNumber].getDefaultConfiguration().getBounds();
		
		if (!newApplicationGuiScreenBounds.equals(applicationGuiScreenBounds))
		{
			applicationGuiScreenBounds = newApplicationGuiScreenBounds;
			applicationController.applicationScreenHasChanged();
		}
	}

	public Rectangle getApplicationGuiScreenBounds()
	{
		return applicationGuiScreenBounds;
	}
	
	public void printSimulationMessage(String message)
	{
		// The append is queued on the event thread so this can be called from simulation threads.
		// The simulation time is read when the queued task runs, not when this method is called.
		SwingUtilities.invokeLater(() -> simulationMessagesTextArea.append("Simulation time: " + applicationController.getSimulationTime() + " - " + message + "\n"));
	}
	
	////////////////////////////////////////////////////////
	//                                                    //
	//   Simulation status table:                         //
	//                                                    //
	////////////////////////////////////////////////////////
	
	/**
	 * This JScrollPane contains a SimulationStatusTable.
	 */
	public class SimulationStatusTableScrollPane extends JScrollPane
	{
		private SimulationStatusTable simStatusTable;

        public SimulationStatusTableScrollPane() {
            super();
            simStatusTable = new SimulationStatusTable();
            setViewportView(simStatusTable);
            setBorderTitle(0);
        }
        
        public void refresh() {
        	if (simStatusTable != null) simStatusTable.refresh();
        }
        
        public void refreshModule(ModuleWithToolBar moduleWithToolBar)
        {
        	if (simStatusTable != null) simStatusTable.refreshModuleRow(moduleWithToolBar);
        }

        public void setBorderTitle(int nModules)
        {
        	// Zero modules is shown as "None".
        	setBorder(BorderFactory.createTitledBorder("Modules with simulation status (" + (nModules == 0 ? "None" : String.valueOf(nModules)) + ")"));
        }
    }
	
    /**
     * Simulation status of all modules
     */
    private class SimulationStatusTable extends JTable
    {
    	protected final static int DEFAULT_DOUBLE_CLICK_INTERVAL = 400;
    	protected final static int ROW_HEIGTH_PIXELS = 26;
    	protected SimulationStatusTableModel simStatusTableModel;
    	protected int mouseClicks = 0; // Number of mouse clicks pending
    	protected Timer doubleClickTimer = null; // Timer to wait for more clicks
    	protected int double_click_interval = DEFAULT_DOUBLE_CLICK_INTERVAL;
    	
    	public SimulationStatusTable()
    	{
    		super();
    		simStatusTableModel = new SimulationStatusTableModel();
            setModel(simStatusTableModel);
            simStatusTableModel.setupColumns(this);
            // Column widths are not auto-resized. Instead, getScrollableTracksViewportWidth keeps
            // the table as wide as the viewport, and resizeColumnWidth hands all the remaining
            // width to the last column.
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Set after setupColumns so that a structure change in the model cannot rebuild the
            // columns and discard their renderers and widths.
            setAutoCreateColumnsFromModel(false);
            setCellSelectionEnabled(false);
            setRowSelectionAllowed(true);
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setIntercellSpacing(new Dimension(0, 0));
            getTableHeader().setReorderingAllowed(false);
            setColumnSelectionAllowed(false);
            setShowGrid(true);
            setRowHeight(AbstractGui.realSize(ROW_HEIGTH_PIXELS));
            configureEnclosingScrollPane();
            
        	this.addHierarchyBoundsListener(new HierarchyBoundsAdapter()
        	{
    			@Override
    			public void ancestorResized(HierarchyEvent e)
    			{
    				super.ancestorResized(e);
    				resizeColumnWidth();
    			}
        	});
            
            // Mouse behavior:
            addMouseListener(new MouseAdapter()
            {
            	@Override
            	public void mousePressed(final MouseEvent evt)
            	{
            		// Single or double click
            		if (SwingUtilities.isLeftMouseButton(evt))
            		{
	            		if (getSelectedRow() > -1) simStatusTableModel.showSimGuiRow(getSelectedRow());
	            		
	            		mouseClicks++;
	                    
	                    if (mouseClicks == 1)
	                    {
	                        // Click counting: the first press starts a daemon timer of
	                        // double_click_interval milliseconds (400 by default), and a second
	                        // press before it fires counts as a double click. The counter is reset
	                        // from the timer's own thread, not from the event thread. A third
	                        // press within the interval only raises the counter and does nothing
	                        // else.
	                        doubleClickTimer = new Timer("doubleClickTimer", true);
	                        doubleClickTimer.schedule(new TimerTask() {
	                            @Override
	                            public void run() {
	                                // Still a single click when the interval ends, so the row
	                                // under the original press point is shown. A press outside the
	                                // rows gives -1, which showSimGuiRow ignores.
	                                if (mouseClicks == 1) {
	                                	simStatusTableModel.showSimGuiRow(rowAtPoint(evt.getPoint()));
	                                }
	                                mouseClicks = 0;
	                            }
	                        }, double_click_interval);
	                    }
	                    else if (mouseClicks == 2)
	                    {
	                    	// The second press within the interval is passed on with the cell
	                    	// under the pointer, so a double click can toggle the auto-start or
	                    	// master column.
	                    	simStatusTableModel.doubleClickAt(SimulationStatusTable.this, rowAtPoint(evt.getPoint()),columnAtPoint(evt.getPoint()));
	                    }
            		}
            	}
            	
                @Override
                public void mouseEntered(MouseEvent evt)
                {
					// setFocusableWindowState is called on the enclosing frame. While the pointer
					// is over the table, the main window cannot become the focused window; leaving
					// the table makes it focusable again.
					setFocusableWindowState(false);
                }

                @Override
                public void mouseExited(MouseEvent evt)
                {
					setFocusableWindowState(true);
                }
            });
            
            // Keyboard behavior: it shows the SimGuiRow for the selected row
            getSelectionModel().addListSelectionListener(event ->
            {
            	// Also covers keyboard navigation, since every selection change shows the selected
            	// row's GUI.
            	if (getSelectedRow()>-1) simStatusTableModel.showSimGuiRow(getSelectedRow());
            });
    	}
    	
        public void refresh()
        {
        	simStatusTableModel.fireTableDataChanged();
        }
        
        public void refreshModuleRow(ModuleWithToolBar moduleWithToolBar)
        {
        	simStatusTableModel.refreshModule(moduleWithToolBar);
        }
        
        /**
		 * This method is inherited from JTable and asks the JTable automatically
		 * to fit the entire width to the viewport.
		 */
        @Override
		public boolean getScrollableTracksViewportWidth()
		{
			return true;
		}
    	
		/************************************************
         * Sets the preferred column widths; the last column
         * takes the remaining width of the parent
         * *********************************************/
        protected void resizeColumnWidth()
        {
            int cumulativeWidth = 0;
        	
            for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++)
            {
	            TableColumn column = columnModel.getColumn(columnIndex);
	            
	            if (columnIndex < getColumnCount()-1)
	            {
		            int width = simStatusTableModel.getColumnPreferredWidth(columnIndex);
		            column.setPreferredWidth(width);
		            cumulativeWidth += width;
	            }
	            else column.setPreferredWidth((int)getParent().getSize().getWidth()-cumulativeWidth); // The last column uses all the rest of the width
            }
        }
    }
    
    // Static attributes:
    protected static final Color HEADER_COLOR = new Color(220, 220, 220);
	protected static final ImageIcon AUTO_START_ICON = AbstractGui.getFileImageIcon("autostart-24.png");
	protected static final ImageIcon NO_AUTO_START_ICON = AbstractGui.getFileImageIcon("no-autostart-24.png");
	protected static final ImageIcon MASTER_ICON = AbstractGui.getFileImageIcon("master-24.png");
	protected static final ImageIcon SLAVE_ICON = AbstractGui.getFileImageIcon("slave-24.png");
	protected static final int AUTOSTART_WIDTH_PIXELS = AbstractGui.realSize(26);
	protected static final int MASTER_WIDTH_PIXELS = AbstractGui.realSize(26);
	protected static final int STATUS_WIDTH_PIXELS = AbstractGui.realSize(70);
	protected static final int NAME_WIDTH_PIXELS = AbstractGui.realSize(130);
	protected static final int MIN_COLUMN_WIDTH_PIXELS = AbstractGui.realSize(20);

	/**
     * The model for a SimulationStatusTable.
     */
    private class SimulationStatusTableModel extends AbstractTableModel
    {
    	// Constants:
    	private static final int N_COLUMNS = 4;
    	private static final int AUTOSTART_COLUMN_INDEX = 0;
    	private static final int MASTER_COLUMN_INDEX = 1;
    	private static final int STATUS_COLUMN_INDEX = 2;
    	private static final int NAME_COLUMN_INDEX = 3;
    	private static final String AUTOSTART_HEADER = "A";
    	private static final String MASTER_HEADER = "M";
    	private static final String STATUS_HEADER = "Status";
    	private static final String NAME_HEADER = "Name";
    	
    	// Tool tips:
        public static final String NAME_TOOL_TIP = "Module name";

        // Attributes:
    	protected String[] columnNames;
    	protected int[] columnWidths;
    	protected String[] columnToolTips;

        /**
         * Constructs a SimulationStatusTableModel
         */
        public SimulationStatusTableModel()
        {
        	columnNames = new String[N_COLUMNS];
        	columnNames[AUTOSTART_COLUMN_INDEX] = AUTOSTART_HEADER;
        	columnNames[MASTER_COLUMN_INDEX] = MASTER_HEADER;
        	columnNames[STATUS_COLUMN_INDEX] = STATUS_HEADER;
        	columnNames[NAME_COLUMN_INDEX] = NAME_HEADER;

        	columnWidths = new int[N_COLUMNS];
        	columnWidths[AUTOSTART_COLUMN_INDEX] = AUTOSTART_WIDTH_PIXELS;
        	columnWidths[MASTER_COLUMN_INDEX] = MASTER_WIDTH_PIXELS;
        	columnWidths[STATUS_COLUMN_INDEX] = STATUS_WIDTH_PIXELS;
        	columnWidths[NAME_COLUMN_INDEX] = NAME_WIDTH_PIXELS;

        	columnToolTips = new String[N_COLUMNS];
        	columnToolTips[AUTOSTART_COLUMN_INDEX] = "Starts automatically (editable only when in a standby status: Ready, Stopped, or Not Ready)";
        	columnToolTips[MASTER_COLUMN_INDEX] = "Master: starts/pauses/stops the other modules with status (editable only when in a standby status: Ready, Stopped, or Not Ready)";
        	columnToolTips[STATUS_COLUMN_INDEX] = "Simulation status";
        	columnToolTips[NAME_COLUMN_INDEX] = "Module name";
        }

        /**
         * Returns a default name for the column
         * @param col  the column being queried
         * @return a string containing the default name of column
         */
        @Override
        public String getColumnName(int col)
        {
            return columnNames[col];
        }

        /**
         * Returns the number of rows (modules with toolbar).
         * @return the number of modules with toolbar.
         */
        @Override
        public int getRowCount() {
        	return applicationController.getNumberModulesWithToolBar();
        }

        /**
         * Returns the number of columns (4)
         * @return the number of columns
         */
        @Override
        public int getColumnCount() {
            return N_COLUMNS;
        }

        /**
         * Returns no value: the cells are drawn by the renderer.
         *
         * @return null
         */
        @Override
        public Object getValueAt(int row, int col) {return null;}

        /**
         * Shows the SimGui associated with that row.
         */
        public void showSimGuiRow(int row)
        {
        	if (row > -1)
        	{
	        	// row must be less than the controller's number of modules with toolbar.
	        	ModuleWithToolBar module = applicationController.getModulesWithToolBar()[row];
	       		module.getSimGui().setVisible(true);
        	}
        }
        
        /**
         * Method for handling double click.
         */
        public void doubleClickAt(SimulationStatusTable simStatusTable, int row, int col)
        {
        	// Double click outside the rows
        	if (row < 0) return;
        	
        	ModuleWithToolBar module = applicationController.getModulesWithToolBar()[row];
        	SimGuiModuleToolBar simGui = module.getSimGui();
        	SimulationToolBarModule moduleSimulationToolBar = simGui.getSimulationToolBar();
        	simGui.setVisible(true);
            
        	// Toggling is allowed only when the module is in standby and not suspended, matching
        	// the column tooltips. The module's simulation GUI is shown either way.
        	if (!module.isSuspended() && module.isStandby())
			{
				if (col == AUTOSTART_COLUMN_INDEX)
				{
					moduleSimulationToolBar.changeAutoStart(!module.isCurrentAutoStart());
					fireTableCellUpdated(row, col);
				}
				else if (col == MASTER_COLUMN_INDEX)
				{
					moduleSimulationToolBar.changeSimulationMaster(!module.isCurrentSimulationMaster());
					fireTableCellUpdated(row, col);
				}
			}
        }

        /**
         * Creates the cell and header renderers and sets up the columns.
         */
        public void setupColumns(SimulationStatusTable simStatusTable)
        {
        	// Setup the look and feel of the rows:
            DefaultTableCellRenderer simulationStatusTableCellRenderer =
                new DefaultTableCellRenderer()
                {
                    @Override
                    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                    {
                    	// The row index is used directly as an index into the controller's module
                    	// array, since the table has no sorter. getValueAt returns null because
                    	// all the cell content is drawn here from the module.
                    	ModuleWithToolBar module = applicationController.getModulesWithToolBar()[row];
                    	
                    	setToolTipText(columnToolTips[column]);
                    	// Intercell spacing is zero, so each cell draws its own bottom and right
                    	// lines. Only column 0 adds a left line, which avoids doubled borders
                    	// between cells.
                    	setBorder(BorderFactory.createMatteBorder(0, (column == 0 ? 1 : 0), 1, 1, table.getGridColor())); // Left border for first column
                    	
                    	switch (column)
                    	{
                    		case AUTOSTART_COLUMN_INDEX:
                    			boolean autoStart = module.isCurrentAutoStart();
                    			setIcon(autoStart ? AUTO_START_ICON : NO_AUTO_START_ICON);
                    			setText(null);
                    			setHorizontalAlignment(CENTER);
                    			// Red means suspended. In standby the colour marks a current value
                    			// that differs from the stored one (XOR of the two flags). While
                    			// running, the cell gets the header grey to show it cannot be
                    			// edited.
                    			if (module.isSuspended()) setBackground(Color.RED);
                    			else if (module.isStandby()) AbstractGui.checkChangedComponentColors(this, module.isCurrentAutoStart() ^ module.isAutoStart());
                    			else setBackground(HEADER_COLOR);
                    			break;
                    		case MASTER_COLUMN_INDEX:
                    			boolean master = module.isCurrentSimulationMaster();
                    			setIcon(master ? MASTER_ICON : SLAVE_ICON);
                    			setText(null);
                    			setHorizontalAlignment(CENTER);
                    			if (module.isSuspended()) setBackground(Color.RED);
                    			else if (module.isStandby()) AbstractGui.checkChangedComponentColors(this, module.isCurrentSimulationMaster() ^ module.isSimulationMaster());
                    			else setBackground(HEADER_COLOR);
                    			break;
                    		case STATUS_COLUMN_INDEX:
                    			SimulationStatusInformation.SimulationStatus status = module.getSimulationStatus();
                    			setIcon(null);
                    			setText(status.getText());
                    			setHorizontalAlignment(CENTER);
                    			setBackground(status.getColor());
                    			break;
                    		case NAME_COLUMN_INDEX:
                    			setIcon(null);
                    			setText(" " + module.getName());
                    			setHorizontalAlignment(LEADING);
                    			// Only the name column is highlighted for the selected row.
                    			setBackground(isSelected ? AbstractGui.SELECTED_ROW_COLOR : Color.WHITE); // Different color when the row is selected
                    			break;
                    	}
                    	return this;
                    }
                };
            DefaultTableCellRenderer tableCellHeaderRenderer =
                    new DefaultTableCellRenderer()
                    {
                        @Override
                        public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                        {
                        	setText(columnNames[column]);
                        	setFont(getFont().deriveFont(Font.BOLD));
                            setBackground(HEADER_COLOR);
                            setHorizontalAlignment(CENTER);
                            setToolTipText(columnToolTips[column]);
                            setBorder(BorderFactory.createMatteBorder(1, (column == 0 ? 1 : 0), 1, 1, table.getGridColor())); // Top border
                            return this;
                        }
                    };

            // Setup the columns:
            for (int i = 0; i < N_COLUMNS; ++i)
            {
            	TableColumn column = simStatusTable.getColumnModel().getColumn(i);
            	column.setCellRenderer(simulationStatusTableCellRenderer);
            	column.setPreferredWidth(columnWidths[i]);
            	column.setMinWidth(MIN_COLUMN_WIDTH_PIXELS);
            	column.setResizable(false);
            }

            simStatusTable.getTableHeader().setDefaultRenderer(tableCellHeaderRenderer);
        }
        
		public void refreshModule(ModuleWithToolBar moduleWithToolBar)
		{
			ModuleWithToolBar modulesWithToolBar[] = applicationController.getModulesWithToolBar();
			
			for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++)
			{
				// Matches by identity, and only the first matching row is updated.
				if (modulesWithToolBar[i] == moduleWithToolBar)
				{
					fireTableRowsUpdated(i, i);
					break;
				}
			}
		}
		
		public int getColumnPreferredWidth(int column)
        {
            return columnWidths[column];
        }
    }
	
    ////////////////////////////////////////////////////////
    //                                                    //
    //   Main method:                                     //
    //                                                    //
	////////////////////////////////////////////////////////
	/**
	 * Application entry point.
	 */
	public static void main(String args[]) {
		// The frame is built and shown on the event thread.
		SwingUtilities.invokeLater(() -> new ApplicationGui().setVisible(true));
	}
}
