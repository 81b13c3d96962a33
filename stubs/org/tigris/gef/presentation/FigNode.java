/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The presentation of a graph node: a group with port figures and the
 * edges attached to it, which are rerouted whenever the node moves.
 */
public class FigNode extends FigGroup {
	private final Map<Object, Fig> portFigs = new ConcurrentHashMap<>();
	private final CopyOnWriteArrayList<FigEdge> edgeFigs = new CopyOnWriteArrayList<>();

	public FigNode() {
	}

	/** Registers portFig as the figure of port. */
	public void bindPort(Object port, Fig portFig) {
		portFigs.put(port, portFig);
	}

	/** @return the figure bound to port, or null */
	public Fig getPortFig(Object port) {
		return portFigs.get(port);
	}

	/** @return the port whose figure contains the point, or null */
	public Object portAt(int px, int py) {
		for (Map.Entry<Object, Fig> entry : portFigs.entrySet()) {
			if (entry.getValue().contains(px, py)) {
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public void removeFig(Fig fig) {
		super.removeFig(fig);
		portFigs.values().remove(fig);
	}

	void addEdgeFig(FigEdge edge) {
		edgeFigs.addIfAbsent(edge);
	}

	void removeEdgeFig(FigEdge edge) {
		edgeFigs.remove(edge);
	}

	/** Whether dragging from a port starts a new edge. */
	public boolean isDragConnectable() {
		return true;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void translate(int dx, int dy) {
		super.translate(dx, dy);
		rerouteEdges();
	}

	@Override
	public void redraw() {
		rerouteEdges();
		super.redraw();
	}

	private void rerouteEdges() {
		for (FigEdge edge : edgeFigs) {
			edge.computeRoute();
		}
	}
}
