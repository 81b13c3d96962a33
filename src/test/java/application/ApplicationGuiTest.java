/*
 * Checks the main window that TestApplication.start builds once and shares among all tests. GUI
 * calls run on the event thread through onEventThread. The second and third tests call newCircuit
 * at their end, so the next test finds an empty, unchanged circuit. The last test drives the
 * controller's event queue directly, one cycle at a time.
 */
package application;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import core.ApplicationController;

import events.ModuleEvent;
import events.RunningEvent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import modules.ModuleAND;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's start: the main window, an empty circuit, its settings and the simulation events. */
class ApplicationGuiTest {

	@TempDir
	Path folder;

	@Test
	void theMainWindowStartsInDesignModeWithThePalette() throws Exception {
		ApplicationGui gui = start();
		onEventThread(() -> { gui.newCircuit(); return null; });

		assertTrue(gui.isVisible());
		// The title holds the program name and version, with Untitled in brackets for a new
		// circuit.
		assertEquals("Architecture Simulator 2.0.3 [Untitled]", gui.getTitle());
		assertTrue(gui.getApplicationController().isApplicationModeDesign());
		// The Simulation tab stays disabled while the application is in design mode.
		assertFalse(gui.applicationTabbedPane.isEnabledAt(gui.applicationTabbedPane.indexOfTab("Simulation")));
		TreeNode root = (TreeNode) gui.moduleTree.getModel().getRoot();
		// The palette tree has five groups; the expected leaf count of each group is checked in
		// order, and a failure names the group.
		assertEquals(5, root.getChildCount());
		int[] leaves = {15, 10, 3, 3, 1};
		for (int group = 0; group < leaves.length; group++)
			assertEquals(leaves[group], root.getChildAt(group).getChildCount(), root.getChildAt(group).toString());
	}

	@Test
	void aSavedCircuitReopensWithItsSettingsAndAtTheNextStart() throws Exception {
		ApplicationGui gui = start();
		ApplicationController controller = gui.getApplicationController();
		File file = Files.createFile(folder.resolve("settings.cir")).toFile();
		onEventThread(() -> {
			gui.newCircuit();
			gui.getDesignToolBar().updateZoomScale(150);
			gui.getDesignToolBar().assumeNewZoomScale();
			controller.updateGridVisible(false);
			gui.getDesignToolBar().getAutoStartCheckBox().doClick();
			// The path is set directly, as TestApplication.save does, so saveCircuit writes to
			// this file.
			gui.circuitFilePathName = file.getAbsolutePath();
			return gui.saveCircuit();
		});
		// A new circuit goes back to zoom 100, so the 150 seen after opening must come from the
		// saved file.
		onEventThread(() -> { gui.newCircuit(); return null; });
		assertEquals(100, controller.getZoomScale());

		open(file);

		assertEquals(150, controller.getZoomScale());
		assertFalse(controller.getGridVisible());
		assertFalse(controller.isAutoStart());
		// start pointed user.home at a temporary folder, so the configuration read here is the
		// test's own.
		String configuration = Files.readString(Path.of(System.getProperty("user.home"), "simulator.cfg"));
		assertTrue(configuration.contains(file.getAbsolutePath()), configuration);
		onEventThread(() -> { gui.newCircuit(); return null; });
	}

	@Test
	void closingTheSaveQuestionAtExitKeepsTheProgramAndTheChangedCircuit() throws Exception {
		ApplicationGui gui = start();
		ApplicationController controller = gui.getApplicationController();
		onEventThread(() -> { gui.newCircuit(); controller.markCircuitChanged(); return null; });
		boolean[] exitReturned = new boolean[1];
		// Posted with invokeLater, not run through onEventThread: exitApp blocks on its question
		// dialog, and waiting for it here would never end before closeMessage could close that
		// dialog.
		SwingUtilities.invokeLater(() -> { gui.exitApp(); exitReturned[0] = true; });

		// The dialog is disposed without any answer, which keeps the program open.
		assertEquals("The circuit or the simulator settings have been changed. Save them?", closeMessage("Warning"));
		waitUntil(() -> onEventThread(() -> exitReturned[0]));
		assertTrue(gui.isVisible() && controller.isCircuitChanged());
		// The changed flag is cleared before newCircuit so the next tests start from an unchanged
		// circuit.
		onEventThread(() -> { controller.clearCircuitChanged(); gui.newCircuit(); return null; });
	}

	@Test
	void eventsDueAtTheSameTimeAllRunInTheOrderTheyWereCreated() throws Exception {
		ApplicationController controller = controller();
		List<String> run = new ArrayList<>();
		ModuleAND module = onEventThread(ModuleAND::new);
		// An event that only records its name when performed, so the run order can be checked.
		class Record extends RunningEvent {
			private final String name;
			Record(String name) { this.name = name; }
			@Override
			protected void perform() { run.add(name); }
		}

		// Added at times 3, 2, 3: the event at time 2 runs first, then the two at time 3 in the
		// order they were added. Two cycles are run, one for each distinct time.
		controller.addEvent(new ModuleEvent(module, 3, new Record("second")));
		controller.addEvent(new ModuleEvent(module, 2, new Record("first")));
		controller.addEvent(new ModuleEvent(module, 3, new Record("third")));
		controller.cycle();
		controller.cycle();

		assertEquals(List.of("first", "second", "third"), run);
		assertFalse(controller.scheduledEventsExist());
	}
}
