/*
 * Drives the simulator through its Swing components and controller, as a user would. The tests
 * cover the palette's drag export, connection rules, the Delete key binding, mouse dragging and
 * Ctrl+wheel zoom on the canvas, saving and reopening a circuit file, and simulating a sample
 * circuit. Each test starts from a new circuit, so node and edge counts include only what that
 * test dropped. Work on Swing components runs inside onEventThread, which hands back the lambda's
 * result.
 */
package modules;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import application.ApplicationGui;

import core.ApplicationController;
import core.Module;

import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import gef.FigConnectionSegment;
import gef.FigModule;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The palette's "Logic circuits" group: design jobs and simulation. */
class LogicCircuitsTest {

	/**
	 * Gives every test an empty circuit, so counts and positions below start from nothing.
	 */
	@BeforeEach
	void newCircuitInDesignMode() throws Exception {
		newCircuit();
	}

	@Test
	void everyNodeOfTheGroupDropsItsModuleWhereItIsDropped() throws Exception {
		ApplicationGui gui = start();
		JTree tree = (JTree) findTree(gui);
		// The root's first child is taken as the group, and the next assertion confirms that it is
		// "Logic circuits".
		DefaultMutableTreeNode group = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
		assertEquals("Logic circuits", group.toString());

		for (int i = 0; i < group.getChildCount(); i++) {
			TreePath leaf = new TreePath(((DefaultMutableTreeNode) group.getChildAt(i)).getPath());
			// Exporting the selected leaf into a private Clipboard yields the same string a drag
			// would carry, with no real drag gesture; that string is the class name the dropped
			// module must have.
			String className = onEventThread(() -> {
				tree.setSelectionPath(leaf);
				Clipboard clipboard = new Clipboard("drag");
				tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
				return (String) clipboard.getData(DataFlavor.stringFlavor);
			});
			// Places five modules per row, 150 px apart, with rows 200 px apart: i = 7 gives x =
			// 20 + 150·2 = 320 and y = 20 + 200·1 = 220.
			int x = 20 + 150 * (i % 5), y = 20 + 200 * (i / 5);
			Module module = drop(className, x, y);

			assertEquals(className, module.getClass().getSimpleName());
			assertEquals(x, module.getPositionX(), className);
			assertEquals(y, module.getPositionY(), className);
			assertTrue(module.getPinCount() >= 2, className);
			// Each pin of the module must have exactly one port on its graph module.
			assertEquals(module.getPinCount(), module.getGraphModule().getPorts().size(), className);
		}
		// Each drop adds one node, so 15 nodes means the group holds exactly 15 leaves.
		assertEquals(15, controller().getGraphModel().getNodes().size());
	}

	/**
	 * Searches nested containers depth first and returns the first JTree it meets, or null if
	 * there is none.
	 */
	private static java.awt.Component findTree(java.awt.Container container) {
		for (java.awt.Component component : container.getComponents()) {
			if (component instanceof JTree) return component;
			if (component instanceof java.awt.Container) {
				java.awt.Component tree = findTree((java.awt.Container) component);
				if (tree != null) return tree;
			}
		}
		return null;
	}

	@Test
	void aConnectionJoinsTwoFreePinsOnlyOnce() throws Exception {
		Module and = drop("ModuleAND", 20, 20), not = drop("ModuleNOT", 200, 20), buffer = drop("ModuleBuffer", 20, 200);

		assertTrue(connect(and, "OUT", not, "IN"));
		// Once OUT and IN are joined, repeating the connection fails in either order.
		assertFalse(connect(and, "OUT", not, "IN"));
		assertFalse(connect(not, "IN", and, "OUT"));
		// A pin fixed to a constant refuses a connection from either side.
		fix(and, "IN0", "1");
		assertFalse(connect(buffer, "OUT", and, "IN0"));
		assertFalse(connect(and, "IN0", buffer, "OUT"));

		// Only the first connect made an edge, and both of its pins hold that same connection
		// object.
		assertEquals(1, controller().getGraphModel().getEdges().size());
		assertSame(and.getPinByName("OUT").getSConnection(), not.getPinByName("IN").getSConnection());
		assertNull(and.getPinByName("IN0").getSConnection());
	}

	@Test
	void theDeleteKeyRemovesTheSelectedModuleAndItsConnections() throws Exception {
		ApplicationController controller = controller();
		Module and = drop("ModuleAND", 20, 20), not = drop("ModuleNOT", 200, 20);
		connect(and, "OUT", not, "IN");

		onEventThread(() -> {
			// Selects the figure, then fires the action bound to Delete without modifiers in the
			// controller's focused-window input map, with no real key event.
			controller.getEditor().getSelectionManager().select(and.getGraphModule().getFigModule());
			Object key = controller.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
			controller.getActionMap().get(key).actionPerformed(new ActionEvent(controller, ActionEvent.ACTION_PERFORMED, null));
			return null;
		});

		assertEquals(1, controller.getGraphModel().getNodes().size());
		assertEquals(0, controller.getGraphModel().getEdges().size());
		assertNull(not.getPinByName("IN").getSConnection());
	}

	@Test
	void theMouseMovesAModuleWithItsConnectionAndCtrlWheelZooms() throws Exception {
		ApplicationController controller = controller();
		Module and = drop("ModuleAND", 100, 100), not = drop("ModuleNOT", 300, 100);
		connect(and, "OUT", not, "IN");
		FigModule figure = and.getGraphModule().getFigModule();
		FigConnectionSegment line = not.getPinByName("IN").getSConnection().getSegments()[0].getGraphConnectionSegment().getFigConnectionSegment();
		int lineStartX = line.getPoint(0).x;
		JComponent canvas = controller.getEditor().getJComponent();
		// The press point is centred horizontally and 5 px above the figure's bottom edge, so it
		// lands inside the figure.
		int x = figure.getX() + figure.getWidth() / 2, y = figure.getY() + figure.getHeight() - 5;

		onEventThread(() -> {
			// A press, four drags of (10, 5) each, and a release at (+40, +20) move the module
			// from (100, 100) to (140, 120).
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			for (int step = 1; step <= 4; step++)
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x + 10 * step, y + 5 * step, 0, false, MouseEvent.BUTTON1));
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x + 40, y + 20, 0, false, MouseEvent.BUTTON1));
			// A wheel rotation of -1 with Ctrl held is expected to change the zoom scale to 105
			// instead of scrolling.
			canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, InputEvent.CTRL_DOWN_MASK, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
			return null;
		});

		assertEquals(140, and.getPositionX());
		assertEquals(120, and.getPositionY());
		// The connection's first point must follow the module by the same 40 px.
		assertEquals(lineStartX + 40, line.getPoint(0).x);
		assertEquals(105, controller.getZoomScale());
	}

	@Test
	void aSavedCircuitComesBackWhole() throws Exception {
		open("logic.cir");
		File copy = File.createTempFile("copy", ".cir");
		String saved = saveAndRead(copy);
		// Clearing the circuit first ensures that the next open rebuilds everything from the copy
		// alone.
		newCircuit();
		assertEquals(0, controller().getGraphModel().getNodes().size());

		open(copy);

		// Saving the reopened circuit must give identical text, so the round trip loses nothing.
		assertEquals(saved, saveAndRead(copy));
		assertTrue(saved.contains("\"pinFixedTo\" : \"1\""));
		assertEquals(4, module("NOT").getPinByName("OUT").getSConnection().getSegments()[0]
				.getGraphConnectionSegment().getFigConnectionSegment().getNumPoints());

		newCircuit();
		// (?s) lets .*? run across newlines. The lazy match removes only the first "points" array,
		// from its leading comma to the first closing bracket.
		Files.writeString(copy.toPath(), Files.readString(copy.toPath()).replaceFirst("(?s),\\s*\"points\" : \\[.*?\\]", ""));  // a segment without points is drawn straight
		open(copy);
		assertEquals(2, module("NOT").getPinByName("OUT").getSConnection().getSegments()[0]
				.getGraphConnectionSegment().getFigConnectionSegment().getNumPoints());
	}

	/**
	 * Saves the circuit, then deletes the value of "savedWithSimulatorBuildOn" ([^"]* stops at its
	 * closing quote), so the text no longer depends on which build saved it.
	 */
	private static String saveAndRead(File file) throws Exception {
		save(file);
		return Files.readString(file.toPath()).replaceAll("\"savedWithSimulatorBuildOn\" : \"[^\"]*\"", "");
	}

	@Test
	void theCircuitSimulatesWithItsDelaysAndColoursItsConnections() throws Exception {
		open("logic.cir");
		simulate();

		// An OUT value of 2 needs at least two bits, so the adder here is wider than one bit.
		assertEquals(0, pin("NOT", "OUT"));
		assertEquals(1, pin("Adder", "CARRY_OUT"));
		assertEquals(2, pin("Adder", "OUT"));
		assertEquals(Color.BLACK, color(module("NOT"), "OUT"));
		assertEquals(Color.RED, color(module("Adder"), "OUT"));
		assertEquals(Color.GREEN, color(module("Buffer tristate"), "OUT"));
		// Reached only if every assertion passed, because a failure throws first.
		design();
	}

	/**
	 * Follows the pin to its connection's first segment and then to the drawn figure; an
	 * unconnected pin would end in a NullPointerException.
	 */
	private static Color color(Module module, String pinName) {
		return module.getPinByName(pinName).getSConnection().getSegments()[0].getGraphConnectionSegment().getFigConnectionSegment().getLineColor();
	}
}
