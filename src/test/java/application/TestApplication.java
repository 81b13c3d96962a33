package application;

import core.ApplicationController;
import core.Module;
import core.SSignal;
import core.SimulationStatusInformation.SimulationStatus;

import events.SimulationEvent;

import gef.GraphModule;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import pins.Pin;

/**
 * Test helper: the main window, built once for all the tests as the program's start builds it,
 * with a home folder of its own (the last circuit is kept there).
 */
public final class TestApplication {

	private static ApplicationGui applicationGui;

	private TestApplication() {}

	public static synchronized ApplicationGui start() throws Exception {
		if (applicationGui == null) {
			// Set before the window is built so its configuration file goes to the temporary
			// folder, not the real home.
			System.setProperty("user.home", Files.createTempDirectory("simulator-home").toString());
			SwingUtilities.invokeAndWait(() -> {
				applicationGui = new ApplicationGui();
				applicationGui.setVisible(true);
			});
			// One more round trip lets the tasks queued while building the window run first.
			onEventThread(() -> null);
		}
		return applicationGui;
	}

	public static ApplicationController controller() throws Exception {
		return start().getApplicationController();
	}

	/** Runs the call on the event dispatch thread and returns its result. */
	public static <T> T onEventThread(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		// Checked and unchecked exceptions from the call are caught and rethrown on the calling
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) throw failure[0];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Opens a circuit file of the test resources as the Open button does, and waits until it is shown. */
	public static void open(String resourceName) throws Exception {
		open(new File(TestApplication.class.getResource("/" + resourceName).toURI()));
	}

	public static void open(File file) throws Exception {
		ApplicationGui gui = start();
		// Stops any running simulation before loading a circuit.
		design();
		onEventThread(() -> {
			gui.activateDesign();
			gui.applicationTabbedPane.setSelectedIndex(gui.applicationTabbedPane.indexOfTab("Design"));
			gui.loadCircuit(file);
			return null;
		});
		String title = "[" + file.getName().replaceFirst("\\.cir$", "") + "]";
		// The title ends with the file name minus ".cir" once loading is done.
		waitUntil(() -> gui.getTitle().endsWith(title));
		// A few more round trips run the tasks queued by the loading.
		for (int i = 0; i < 3; i++) onEventThread(() -> null);
	}

	/** Switches to the Simulation tab: the simulation starts by itself. */
	public static void startSimulation() throws Exception {
		ApplicationGui gui = start();
		onEventThread(() -> {
			gui.applicationTabbedPane.setSelectedIndex(gui.applicationTabbedPane.indexOfTab("Simulation"));
			return null;
		});
	}

	/** Switches to the Simulation tab and waits until the simulation settles. */
	public static void simulate() throws Exception {
		startSimulation();
		settle();
	}

	/**
	 * Waits until no simulation event is scheduled, no element is left to update and the simulation thread is not
	 * in the middle of a cycle (it is RUNNING from the start of a run, or from new work, until it finds nothing more to do
	 * and WAITING; on a busy machine it may not have taken the first work yet when both queues look empty).
	 */
	public static void settle() throws Exception {
		ApplicationController controller = controller();
		long end = System.currentTimeMillis() + 20000;
		// Five quiet checks in a row, about 20 ms apart, with a 20 second limit.
		for (int quiet = 0; quiet < 5; ) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the simulation does not settle");
			// Lets queued window tasks run before the queues are checked.
			onEventThread(() -> null);
			Thread.sleep(20);
			quiet = (controller.scheduledEventsExist() || controller.existElementsModified()
					|| controller.getSimulationStatus() == SimulationStatus.RUNNING) ? 0 : quiet + 1;
		}
	}

	/** Returns to the Design tab, stopping the simulation. */
	public static void design() throws Exception {
		ApplicationGui gui = start();
		onEventThread(() -> {
			gui.applicationTabbedPane.setSelectedIndex(gui.applicationTabbedPane.indexOfTab("Design"));
			return null;
		});
		waitUntil(() -> !gui.getApplicationController().isSimulationRunning() && !simulationThreadAlive());
	}

	// The simulation thread of a stopped run ends a little after the run is marked stopped, and clears the events and the
	// elements to update as it ends: the next run must not start before it has ended.
	private static boolean simulationThreadAlive() {
		// Any thread whose stack holds ApplicationController.simulate counts as the simulation
		// thread.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(ApplicationController.class.getName()) && frame.getMethodName().equals("simulate")) return true;
		return false;
	}

	/** Returns the module of the circuit with that name. */
	public static Module module(String name) throws Exception {
		for (Object node : controller().getGraphModel().getNodes()) {
			Module module = ((GraphModule) node).getSModule();
			if (module.getName().equals(name)) return module;
		}
		throw new AssertionError("no module " + name);
	}

	/** Returns the last value of a pin of a module (-1 when undefined). */
	public static int pin(String moduleName, String pinName) throws Exception {
		Pin pin = module(moduleName).getPinByName(pinName);
		return pin.getLastSignal();
	}

	/** Saves the circuit in an existing file, as the Save button does for the circuit of that file. */
	public static void save(File file) throws Exception {
		ApplicationGui gui = start();
		onEventThread(() -> {
			gui.circuitFilePathName = file.getAbsolutePath();
			return gui.saveCircuit();
		});
	}

	/** Starts a new circuit, as the New button does. */
	public static void newCircuit() throws Exception {
		design();
		onEventThread(() -> { start().newCircuit(); return null; });
	}

	/** Drops a module of that class on the circuit area at (x, y), as dragging a palette node does, and returns it. */
	public static Module drop(String moduleClassName, int x, int y) throws Exception {
		ApplicationController controller = controller();
		return onEventThread(() -> {
			controller.createModuleFromDragAndDrop(moduleClassName, new Point(x, y));
			List<Object> nodes = controller.getGraphModel().getNodes();
			// The dropped module is taken to be the last node of the graph.
			return ((GraphModule) nodes.get(nodes.size() - 1)).getSModule();
		});
	}

	/** Fixes an input pin to "0", "1" or "-" (free), as the configuration dialog's Apply does. */
	public static void fix(Module module, String pinName, String fixedTo) throws Exception {
		onEventThread(() -> {
			Pin pin = module.getPinByName(pinName);
			pin.updatePinData(pin.getStartBit(), pin.getStartConnectionBit(), fixedTo);
			return null;
		});
	}

	/** Draws a connection from a pin to another, as releasing the mouse on the second pin does. */
	public static boolean connect(Module source, String sourcePin, Module target, String targetPin) throws Exception {
		ApplicationController controller = controller();
		return onEventThread(() -> controller.getGraphModel().connect(
				source.getPinByName(sourcePin).getGraphPin(), target.getPinByName(targetPin).getGraphPin()) != null);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 20 ms for up to 20 seconds. An exception from the condition ends the wait.
	 */
	public static void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits for a message dialog with that title, closes it and returns its message. */
	public static String closeMessage(String title) throws Exception {
		javax.swing.JDialog[] dialog = new javax.swing.JDialog[1];
		waitUntil(() -> onEventThread(() -> {
			for (java.awt.Window window : java.awt.Window.getWindows())
				if (window instanceof javax.swing.JDialog && window.isShowing() && title.equals(((javax.swing.JDialog) window).getTitle()))
					dialog[0] = (javax.swing.JDialog) window;
			return dialog[0] != null;
		}));
		return onEventThread(() -> {
			// The option pane is taken to be the first component of the dialog.
			javax.swing.JOptionPane pane = (javax.swing.JOptionPane) dialog[0].getContentPane().getComponent(0);
			dialog[0].dispose();
			return pane.getMessage().toString();
		});
	}

	/** Returns the first component of that class inside a window or panel. */
	public static <T> T find(java.awt.Container container, Class<T> type) {
		// Depth first: a match is returned before its children are searched.
		for (java.awt.Component component : container.getComponents()) {
			if (type.isInstance(component)) return type.cast(component);
			if (component instanceof java.awt.Container) {
				T found = find((java.awt.Container) component, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Drives a pin of a module with a value, as a connection from another module does, and waits until the simulation settles. */
	public static void drive(Module module, String pinName, int value) throws Exception {
		Pin pin = module.getPinByName(pinName);
		// Due one time unit from now. It sets the pin's value and its signal together.
		controller().addEvent(new SimulationEvent(pin, 1) {
			@Override
			public void execute() {
				pin.forceDelayedSignalValue(value, 0);
				pin.updateSignal(new SSignal(SSignal.STRONG, pin.getPinToConnValue(value), pin.getPinToConnMask()));
			}
		});
		settle();
	}

	/** Drives an output pin of a module to a value (one time unit from now), as the module itself would. */
	public static void drive(String moduleName, String pinName, int value) throws Exception {
		module(moduleName).getPinByName(pinName).forceDelayedSignalValue(value, 1);
	}

	/** Returns every component of that class inside a window or panel, in the order they were added. */
	public static <T> List<T> findAll(java.awt.Container container, Class<T> type) {
		List<T> found = new java.util.ArrayList<>();
		for (java.awt.Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof java.awt.Container) found.addAll(findAll((java.awt.Container) component, type));
		}
		return found;
	}
}
