/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;

/**
 * The active layer: it shows the presentation of every node and edge of the
 * graph model, and drops it when the node or edge leaves the model.
 */
class DiagramLayer extends Layer implements GraphListener {
	private final Editor editor;

	DiagramLayer(Editor editor) {
		super("Diagram");
		this.editor = editor;
	}

	@Override
	public void nodeAdded(GraphEvent e) {
		if (e.getArg() instanceof NetNode) {
			FigNode fig = ((NetNode) e.getArg()).makePresentation(this);
			if (fig != null) {
				fig.setOwner(e.getArg());
				add(fig);
				editor.damageAll();
			}
		}
	}

	@Override
	public void edgeAdded(GraphEvent e) {
		if (!(e.getArg() instanceof NetEdge)) {
			return;
		}
		NetEdge edge = (NetEdge) e.getArg();
		FigEdge fig = edge.makePresentation(this);
		if (fig == null) {
			return;
		}
		fig.setOwner(edge);
		FigNode source = nodeOfPort(edge.getSourcePort());
		FigNode dest = nodeOfPort(edge.getDestPort());
		if (source != null && dest != null) {
			fig.attachNodes(source, dest);
			fig.computeRoute();
		}
		add(fig);
		editor.damageAll();
	}

	@Override
	public void nodeRemoved(GraphEvent e) {
		removeOwnedBy(e.getArg());
	}

	@Override
	public void edgeRemoved(GraphEvent e) {
		removeOwnedBy(e.getArg());
	}

	@Override
	public void graphChanged(GraphEvent e) {
	}

	/** @return the node figure that has a figure bound to port, or null */
	private FigNode nodeOfPort(Object port) {
		for (Fig fig : getContents()) {
			if (fig instanceof FigNode && ((FigNode) fig).getPortFig(port) != null) {
				return (FigNode) fig;
			}
		}
		return null;
	}

	private void removeOwnedBy(Object owner) {
		for (Fig fig : getContents()) {
			if (fig.getOwner() == owner) {
				editor.remove(fig);
			}
		}
	}
}
