package simguis;

import core.AbstractGui;
import core.ModuleWithSimGui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Simulation window of a {@link ModuleWithSimGui}: a non modal dialog shown only in simulation mode.
 * <p>
 * Remark: {@link AbstractGui}'s constructor calls {@link #initComponents()} before the fields of the
 * subclasses are initialised, so neither the constructors nor initComponents() may call updateGui() or resetGui().
 */
public abstract class SimGuiModule extends AbstractGui {

	/**
	 * Creates the simulation window of a module, centred in both directions.
	 *
	 * @param module module shown by this window
	 */
	public SimGuiModule(ModuleWithSimGui module) {
		this(module, true, true);
	}


	/**
	 * Creates the simulation window of a module.
	 *
	 * @param module module shown by this window
	 * @param horizontallyCentered true: the contents are centred horizontally
	 * @param verticallyCentered true: the contents are centred vertically
	 */
	public SimGuiModule(ModuleWithSimGui module, boolean horizontallyCentered, boolean verticallyCentered) {
		super(module, false, horizontallyCentered, verticallyCentered);
	}


	/**
	 * The cast holds because both constructors accept only a ModuleWithSimGui.
	 */
	public ModuleWithSimGui getBaseModule() {
		return (ModuleWithSimGui) getBaseElement();
	}


	@Override
	protected void initComponents() {
		super.initComponents();
		// a window closed by the user stays closed in the next simulations (not so a second window of the module)
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				if (getApplicationController().isApplicationModeSimulation()
						&& getBaseModule().getTrueSimGui() == SimGuiModule.this)
					getBaseModule().setSimGuiVisibleInSimulation(false);
			}
		});
	}


	@Override
	public void updateGui() {
		// The title follows the module name on every update, so a renamed module shows its new
		// name.
		setTitle(getBaseModule().getName());
		super.updateGui();
	}


	/**
	 * Brings the window to its initial state (the module has been reset).
	 */
	public void resetGui() {
	}


	/**
	 * Hides the window when leaving simulation mode, keeping it to be shown again in the next simulation.
	 */
	public void closeSimGui() {
		// Hides the window without disposing it, so the same instance and its state are shown
		// again by the next simulation.
		setVisible(false);
	}

}
