/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.Handle;

/**
 * Mouse editing on the canvas: select, move the selection, drag a new edge
 * from a port, drag or insert vertices of a selected edge. Releases and
 * clicks are passed on to the node figures (in every mode, even locked).
 */
class EditorMouse extends MouseAdapter {
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int CONNECT = 2;
	private static final int VERTEX = 3;
	/* Screen pixels the mouse must travel before a press becomes a drag. */
	private static final int DRAG_SLOP = 3;
	/* Screen pixels around a vertex or a segment that still hit it. */
	private static final int TOLERANCE = 4;
	/* Vertex index states: insertion waits for the first drag step; drag ended. */
	private static final int INSERT_PENDING = -1;
	private static final int VERTEX_DONE = -2;

	private final Editor editor;
	private final JComponent canvas;

	private int mode = NONE;
	private Point pressScreen;
	private Point press;
	private boolean dragged;
	private FigNode pressNode;
	private final List<Fig> moving = new ArrayList<>();
	private final Set<FigNode> moved = new LinkedHashSet<>();
	private int appliedDx;
	private int appliedDy;
	private Object sourcePort;
	private Point bandStart;
	private Point bandEnd;
	private FigEdgePoly vertexEdge;
	private int vertexIndex;

	EditorMouse(Editor editor, JComponent canvas) {
		this.editor = editor;
		this.canvas = canvas;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		reset();
		canvas.requestFocusInWindow();
		pressScreen = e.getPoint();
		press = toModel(e);
		Fig top = editor.getLayerManager().getActiveLayer().hit(press.x, press.y);
		pressNode = (top instanceof FigNode) ? (FigNode) top : null;
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		SelectionManager selection = editor.getSelectionManager();
		boolean selectable = editor.isElementsSelectable();
		if (selectable && !e.isShiftDown() && startVertexDrag(selection, top)) {
			return;
		}
		if (pressNode != null && !pressNode.isLocked() && pressNode.isDragConnectable()) {
			Object port = pressNode.portAt(press.x, press.y);
			if (port != null) {
				Rectangle r = pressNode.getPortFig(port).getBounds();
				sourcePort = port;
				bandStart = new Point((int) r.getCenterX(), (int) r.getCenterY());
				mode = CONNECT;
				return;
			}
		}
		if (top == null) {
			if (!e.isShiftDown()) {
				selection.deselectAll();
			}
			return;
		}
		if (!selectable || top.isLocked()) {
			return;
		}
		if (e.isShiftDown()) {
			selection.toggle(top);
		} else if (!selection.isSelected(top)) {
			selection.select(top);
		}
		if (selection.isSelected(top)) {
			for (Fig fig : selection.getSelectedFigs()) {
				if (!fig.isLocked() && !(fig instanceof FigEdge)) {
					moving.add(fig);
				}
			}
			mode = MOVE;
		}
	}

	/** A press on a vertex of a selected edge, or on a segment of the selected edge on top. */
	private boolean startVertexDrag(SelectionManager selection, Fig top) {
		int tolerance = tolerance();
		for (Fig fig : selection.getSelectedFigs()) {
			if (fig instanceof FigEdgePoly && !fig.isLocked()) {
				FigEdgePoly edge = (FigEdgePoly) fig;
				int index = edge.vertexAt(press.x, press.y, tolerance);
				if (index >= 0 || (fig == top && edge.segmentAt(press.x, press.y, tolerance) >= 0)) {
					vertexEdge = edge;
					vertexIndex = (index >= 0) ? index : INSERT_PENDING;
					mode = VERTEX;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (press == null || (!dragged && pressScreen.distance(e.getPoint()) < DRAG_SLOP)) {
			return;
		}
		dragged = true;
		canvas.scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
		Point p = toModel(e);
		if (mode == MOVE) {
			moveBy(p.x - press.x, p.y - press.y);
		} else if (mode == CONNECT) {
			bandEnd = p;
			canvas.repaint();
		} else if (mode == VERTEX) {
			dragVertex(p);
		}
	}

	/** Moves the figures being dragged to (dx, dy) from where they started, not past 0. */
	private void moveBy(int dx, int dy) {
		for (Fig fig : moving) {
			dx = Math.max(dx, appliedDx - fig.getX());
			dy = Math.max(dy, appliedDy - fig.getY());
		}
		int stepX = dx - appliedDx;
		int stepY = dy - appliedDy;
		if (stepX == 0 && stepY == 0) {
			return;
		}
		for (Fig fig : moving) {
			fig.translate(stepX, stepY);
			if (fig instanceof FigNode) {
				moved.add((FigNode) fig);
			}
		}
		appliedDx = dx;
		appliedDy = dy;
		editor.damageAll();
	}

	private void dragVertex(Point p) {
		if (vertexIndex == INSERT_PENDING) {
			int index = vertexEdge.insertVertex(press.x, press.y, tolerance());
			vertexIndex = (index >= 0) ? index : VERTEX_DONE;
		}
		if (vertexIndex < 0) {
			return;
		}
		int count = vertexEdge.getNumPoints();
		vertexEdge.moveVertex(new Handle(vertexIndex), p.x, p.y, false);
		if (vertexEdge.getNumPoints() < count) {
			vertexIndex = VERTEX_DONE;
		}
		editor.damageAll();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (press == null) {
			return;
		}
		Point p = toModel(e);
		Set<FigNode> targets = new LinkedHashSet<>(moved);
		if (mode == CONNECT && dragged) {
			connectTo(p);
		}
		if (pressNode != null && !(dragged && (mode == CONNECT || mode == VERTEX))) {
			targets.add(pressNode);
		}
		if (mode == VERTEX && vertexIndex != INSERT_PENDING) {
			vertexEdge.computeRoute();
		}
		reset();
		canvas.repaint();
		for (FigNode node : targets) {
			node.mouseReleased(toModelEvent(e, p));
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Point p = toModel(e);
		Fig top = editor.getLayerManager().getActiveLayer().hit(p.x, p.y);
		if (top instanceof FigNode) {
			((FigNode) top).mouseClicked(toModelEvent(e, p));
		}
	}

	/** Ends a rubber band over a port: the graph model makes the edge. */
	private void connectTo(Point p) {
		Fig top = editor.getLayerManager().getActiveLayer().hit(p.x, p.y);
		if (top instanceof FigNode) {
			Object destPort = ((FigNode) top).portAt(p.x, p.y);
			if (destPort != null) {
				editor.getGraphModel().connect(sourcePort, destPort);
			}
		}
	}

	void paintFeedback(Graphics2D g) {
		Point start = bandStart;
		Point end = bandEnd;
		if (start != null && end != null) {
			g.setColor(Color.GRAY);
			g.drawLine(start.x, start.y, end.x, end.y);
		}
	}

	private void reset() {
		mode = NONE;
		press = null;
		dragged = false;
		pressNode = null;
		moving.clear();
		moved.clear();
		appliedDx = 0;
		appliedDy = 0;
		sourcePort = null;
		bandStart = null;
		bandEnd = null;
		vertexEdge = null;
	}

	private int tolerance() {
		return Math.max(1, (int) Math.ceil(TOLERANCE / editor.getScale()));
	}

	private Point toModel(MouseEvent e) {
		double scale = editor.getScale();
		return new Point((int) Math.floor(e.getX() / scale), (int) Math.floor(e.getY() / scale));
	}

	/** A copy of e in model coordinates, not consumed, for a node figure. */
	private MouseEvent toModelEvent(MouseEvent e, Point p) {
		return new MouseEvent(canvas, e.getID(), e.getWhen(), e.getModifiersEx(), p.x, p.y,
				e.getClickCount(), e.isPopupTrigger(), e.getButton());
	}
}
