package core;

import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;

import javax.swing.SwingUtilities;

import simguis.SimGuiModule;

/** This abstract class extends super.Module to add a simulation-gui (simGui). <p>
 * A module with a simGui needs to extend this class and implement the following method:
 *  <li> getNewSimGui, to return a new instance of the module simGui.
 * <p>
 * All modules with graphical interface to be set in simulation mode must extend this class.
 * <p>
 * The simulation-gui (simGui) of a module is a window which is shown when the user sets the application in simulation mode, to allow
 * manipulating, displaying or monitoring the status and logic of the module in simulation mode.
 * <p>
 * See {@link simguis.SimGuiModule SimGuiModule} for more details.
 */
public abstract class ModuleWithSimGui extends Module {

	// ...........................................................................................
	// SIM_GUI_VISIBLE_IN_SIMULATION
	private static final String FIELD_SIM_GUI_VISIBLE_IN_SIMULATION = "simGuiVisibleInSimulation";
 	protected boolean simGuiVisibleInSimulation;						/**<code>true</code> if the simulation gui has to be shown when switching to simulation mode.*/

 	// ...........................................................................................
	// SIM_GUI_X_RELATIVE FIELD, simGui x-position relative to the designGui
	private static final String FIELD_SIM_GUI_X_RELATIVE = "simGuiXRelative";
	/** Offset in pixels from the left side of the designGui where the simGui of the module is located. */
 	protected int simGuiXRelative;							/**<Relative x-position of the simulation-gui of the module. */
	// SIM_GUI_Y_RELATIVE FIELD, simGui y-position relative to the designGui
 	private static final String FIELD_SIM_GUI_Y_RELATIVE = "simGuiYRelative";
	/** Offset in pixels from the top of the designGui where the simGui of the module is located. */
 	protected int simGuiYRelative;							/**<Relative y-position of the simulation-gui of the module. */

 	// ...........................................................................................
 	// SIM_GUI_WIDTH FIELD, simGui width
 	private static final String FIELD_SIM_GUI_WIDTH = "simGuiWidth";
 	/** Width of the simulation window shown for this module when simulating. */
 	protected int simGuiWidth;
 	/** Standard width of all module simulation GUI's. */
 	private static final int DEFAULT_SIM_GUI_WIDTH = 200;
 	// SIM_GUI_HEIGHT FIELD, simGui height
 	private static final String FIELD_SIM_GUI_HEIGHT = "simGuiHeight";
 	/** Height of the simulation window shown for this module when simulating. */
 	protected int simGuiHeight;
 	/** Standard height of all module simulation GUI's. */
 	private static final int DEFAULT_SIM_GUI_HEIGHT = 100;

 	// ...........................................................................................
 	/** Y-step in pixels used between two consecutive new modules so they do not appear on top of each other. */
 	private static final int Y_STEP = 30;

 	// ...........................................................................................
 	/** Graphical interface of the module active only when in simulation mode.*/
 	private SimGuiModule simGui;
	
 	/** Accumulator of all subsequent modules being added so a new simGui can be located depending on how
 	 * many other ones have been already located. 
 	 */
	private static int newSimGuiY = 0;

	// ==================================================================================================
	// CONSTRUCTORS and INITIALIZATION METHODS
	
	// CONSTRUCTOR with nBits
	public ModuleWithSimGui(String name, int nBits) {
		super(name, nBits);
		simGuiVisibleInSimulation = false;
		// -1 in both offsets means no position has been chosen yet. getSimGui treats this pair as
		// a request for automatic placement when it first builds the window.
		simGuiXRelative = -1;
		simGuiYRelative = -1;
		// The default size passes through AbstractGui.realSize here. Sizes read from JSON pass
		// through the controller's getSizeCorrection instead.
		simGuiWidth = AbstractGui.realSize(DEFAULT_SIM_GUI_WIDTH);
		simGuiHeight = AbstractGui.realSize(DEFAULT_SIM_GUI_HEIGHT);
	}

	// CONSTRUCTOR from JSON Object Value
	public ModuleWithSimGui(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		// Create the new ModuleWithSimGui instance using the Module constructor.
		super(jsonObjectValue);
		// Geometry is read only when the flag is true. Otherwise any stored offsets and size are
		// ignored, and the window gets automatic placement and the default size.
		simGuiVisibleInSimulation = jsonObjectValue.getBooleanFieldValue(FIELD_SIM_GUI_VISIBLE_IN_SIMULATION, false);
		if (simGuiVisibleInSimulation) {
			// If a visible module has no stored offsets, they become 0 rather than -1. getSimGui
			// then skips automatic placement and puts the window at offset 0,0 from the designGui.
			simGuiXRelative = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_X_RELATIVE, 0));
			simGuiYRelative = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_Y_RELATIVE, 0));
			simGuiWidth = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_WIDTH, DEFAULT_SIM_GUI_WIDTH));
			simGuiHeight = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_HEIGHT, DEFAULT_SIM_GUI_HEIGHT));
		} else {
			// These are the same sentinel and defaults as the nBits constructor, so a hidden
			// module is placed like a new one.
			simGuiXRelative = -1;
			simGuiYRelative = -1;
			simGuiWidth = AbstractGui.realSize(DEFAULT_SIM_GUI_WIDTH);
			simGuiHeight = AbstractGui.realSize(DEFAULT_SIM_GUI_HEIGHT);
		}
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		// Save the Module data of a extended class ModuleWithSimGui instance.
		super.savePersistentData(jGen);
		jGen.writeBooleanField(FIELD_SIM_GUI_VISIBLE_IN_SIMULATION, simGuiVisibleInSimulation);
		// Geometry is written only when the flag is set, matching the JSON constructor that reads
		// it only in that case. If a window exists, its live position and size overwrite the
		// fields first, so the file matches the screen.
		if (simGuiVisibleInSimulation) {
			// When is necessary save simulation GUI information.
			if (simGui != null) {
				// Take the simGui position and size from the current window.
				simGuiXRelative = AbstractGui.getXRelative(simGui);
				simGuiYRelative = AbstractGui.getYRelative(simGui);
				simGuiWidth = simGui.getWidth();
				simGuiHeight = simGui.getHeight();
			}
			jGen.writeNumberField(FIELD_SIM_GUI_X_RELATIVE, simGuiXRelative);
			jGen.writeNumberField(FIELD_SIM_GUI_Y_RELATIVE, simGuiYRelative);
			jGen.writeNumberField(FIELD_SIM_GUI_WIDTH, simGuiWidth);
			jGen.writeNumberField(FIELD_SIM_GUI_HEIGHT, simGuiHeight);
		}
	}
	
 	@Override
	protected void initTransientData() {
		super.initTransientData();
		// The window is never restored from saved data. getSimGui creates it lazily on first use.
		simGui = null;
 	}

 	// ==================================================================================================
	// SIMULATION METHODS

	@Override
	public void resetElement() {
		super.resetElement();
		// getTrueSimGui is checked so that a reset never builds a window that was never opened.
		// getSimGui would create one.
		if (getTrueSimGui()!=null) {
			getSimGui().resetGui();
		}
	}
	
	/** This method is redefined specifically for modules with simGui. <br>
	 * <code>prepareAndStartElement</code> prepares the element depending on whether the simGui is visible. When
	 * the simGui is not visible this simply invokes the prepareAndStartElement method on Module. When the simGui
	 * is visible then this first shows it before calling the Module method.
	 */
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {

		// Show the simGui if necessary
		if (simGuiVisibleInSimulation) {
			// Make the simGui visible, executing the code in the AWT Thread.
			SwingUtilities.invokeLater(() -> getSimGui().setVisible(true));
		}
		// The window is shown later on the event thread, so the inherited preparation normally
		// runs before it is visible. getSimGui may also create the window on that thread.
		super.prepareAndStartElement(startWhenPrepared);
	}
	
	@Override
	public void showGui(Globals.ApplicationMode applicationMode) {
		switch (applicationMode) {
		case DESIGN:
			break;
		// Unlike setSimGuiVisibleInSimulation, this sets the flag without marking the circuit
		// changed. It also shows the window on the calling thread, creating it if needed.
		case SIMULATION:
			// activate the simGUI
			getSimGui().setVisible(true);
			simGuiVisibleInSimulation = true;
			break;
		case HELP:
			break;
		default:
			break;
		}
		super.showGui(applicationMode);
	}
	
	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {	
		switch (newApplicationMode) {
		// Leaving simulation only hides an open window through closeSimGui. The instance and its
		// tracked geometry are kept for the next switch back, and isSimGuiVisible never creates a
		// window.
		case DESIGN:
			// disable the visibility of the simGUI without getting rid of it
			if (this.isSimGuiVisible()) {
				this.getSimGui().closeSimGui();
			}
			break;
		case SIMULATION:
			// activate the simGUI
			if (simGuiVisibleInSimulation) {
				// Only windows flagged for simulation reappear. getSimGui builds one if it was
				// invalidated or never created.
				this.getSimGui().setVisible(true);
			}
			break;
		case HELP:
			// disable the visibility of the simGUI without getting rid of it
			if (this.isSimGuiVisible()) {
				this.getSimGui().closeSimGui();
			}
			break;
		default:
			break;
		}
		super.applicationModeChanged(newApplicationMode);
	}
	
	// ==================================================================================================
	// GRAPHICAL USER INTERFACE METHODS
	
	// ...........................................................................................
	// GETTERS and SETTERS

	/** Abstract method that any subclass has to implement to create an appropriate simGui for that class.
	 * 
	 * @return
	 * A new instance of simGui for the respective element.
	 */
	protected abstract SimGuiModule getNewSimGui();
	
	/** Obtains the class simGui of this ModuleWithSimGui object. When it still does not exist, it is created
	 * 
	 * @return
	 * The class simGui
	 */
	public SimGuiModule getSimGui() {
		if (simGui == null) {
			// If no position is set yet, place the simGui right of the application gui,
			// one step lower than the previously placed one.
			if ((simGuiXRelative == -1) && (simGuiYRelative == -1)) {
				// Automatic placement applies only when both offsets are -1. x is the right edge
				// of the application gui. y comes from the static newSimGuiY shared by all
				// modules, which advances one step per placed window. With a step of 30 and a
				// screen height of 1080, windows go to y 0, 30, 60 and so on, and the counter
				// never exceeds 1050. Nothing in this class resets it.
				simGuiXRelative = AbstractGui.getXRelative(
								applicationController
								.getApplicationGui()) + applicationController.getApplicationGui().getWidth();
				simGuiYRelative = newSimGuiY;
				newSimGuiY += AbstractGui.realSize(Y_STEP);
				newSimGuiY = Math.min(newSimGuiY,
						(int) applicationController.getApplicationGui().getApplicationGuiScreenBounds().getHeight()-AbstractGui.realSize(Y_STEP));
			}
			simGui = getNewSimGui();
			// These listeners keep the offset and size fields in step with user moves and resizes.
			// Saving and screen changes therefore use the latest geometry.
			simGui.addComponentListener(new ComponentAdapter() {
			    public void componentMoved(ComponentEvent e) {
			    	simGuiXRelative = AbstractGui.getXRelative(simGui);
			    	simGuiYRelative = AbstractGui.getYRelative(simGui);
			    }
			});
			simGui.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
			    	simGuiXRelative = AbstractGui.getXRelative(simGui);
			    	simGuiYRelative = AbstractGui.getYRelative(simGui);
			    	simGuiWidth = simGui.getWidth();
			    	simGuiHeight = simGui.getHeight();
				}
			});
			// At creation the placement is applied with false. applicationScreenHasChanged
			// reapplies the same stored offsets with true.
			simGui.setAbsoluteLocation(simGuiXRelative, simGuiYRelative, false);
		}
		return simGui;
	}

	/** Gets the true simGui independently of its state.
	 * 
	 * @return the module true simulation gui.
	 */
	public final SimGuiModule getTrueSimGui() {
		return simGui;
	}

	/** Obtains if the simulation window of the module is currently visible or not.
	 * 
	 * @return
	 * <code>true</code> if the simulation window is currently visible.
	 */
	public boolean isSimGuiVisible() {
		// This reports only an existing, shown window and never creates one.
		if (simGui != null && simGui.isVisible()) {
			return true;
		}
		return false;
	}
	
	/** Sets the visibility of the simulation window to the received value. */
	public void setSimGuiVisibleInSimulation(boolean simVisible) {
		// The circuit is marked changed only on a real change, so repeated calls with the same
		// value leave it unmarked.
		if (simVisible != simGuiVisibleInSimulation) {
			simGuiVisibleInSimulation = simVisible;
			applicationController.markCircuitChanged();
		}
	}
	
	/** Invalidates the simulation gui of the module with the goal of updating its contents
	 * 
	 */
	public final void invalidateSimGui() {
		// Only the reference is dropped; the old window is not closed and its listeners stay
		// attached. The next getSimGui builds a new window at the last tracked offsets, so
		// newSimGuiY advances only if both offsets are still -1.
		simGui = null;
	}

	/** Gets the current x-position of simGui relative to the designGui.
	 * 
	 * @return the current x-position (left border) of simGui relative to the design Gui.
	 */
	public int getSimGuiXRelative() {
		return simGuiXRelative;
	}

	/** Gets the current y-position of simGui relative to the designGui.
	 * 
	 * @return the current y-position (upper border) of simGui relative to the design Gui.
	 */
	public int getSimGuiYRelative() {
		return simGuiYRelative;
	}

	/** This method tells the simGui that the computer screen configuration is changing. 
	 * <p>
	 * It uses the previously stored simGui global position to compute the new position given
	 * the new screen size configuration. 
	 */
	@Override
	public void applicationScreenHasChanged() {
		if (simGui != null) {
			// Without a window nothing happens. Otherwise the offsets kept by the listeners are
			// reapplied to the existing window.
			simGui.setAbsoluteLocation(simGuiXRelative, simGuiYRelative, true);
		}
	}
	
	@Override
	public boolean canChangeModuleDelay() {
		// Modules with a simGui never allow their module delay to be changed.
		return false;
	}
	
	@Override
	public void simulationHasStopped () {
		super.simulationHasStopped();
	}
	
}
