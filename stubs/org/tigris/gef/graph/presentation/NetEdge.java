/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.graph.presentation;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.FigEdge;

/**
 * A graph edge between two ports.
 */
public abstract class NetEdge {
	private volatile Object sourcePort;
	private volatile Object destPort;

	/* The model this edge was added to, set by DefaultGraphModel.addEdge. */
	volatile DefaultGraphModel model;

	public NetEdge() {
	}

	/** Stores both ports and attaches this edge to them; no checks are made. */
	public boolean connect(GraphModel gm, Object source, Object dest) {
		sourcePort = source;
		destPort = dest;
		if (source instanceof NetPort) {
			((NetPort) source).addEdge(this);
		}
		if (dest instanceof NetPort) {
			((NetPort) dest).addEdge(this);
		}
		return true;
	}

	public Object getSourcePort() {
		return sourcePort;
	}

	public Object getDestPort() {
		return destPort;
	}

	public abstract FigEdge makePresentation(Layer layer);

	public abstract String getId();

	/** Detaches from both ports and removes this edge from the model. */
	public void deleteFromModel() {
		detach();
		if (model != null) {
			model.removeEdge(this);
		}
	}

	void detach() {
		if (sourcePort instanceof NetPort) {
			((NetPort) sourcePort).removeEdge(this);
		}
		if (destPort instanceof NetPort) {
			((NetPort) destPort).removeEdge(this);
		}
	}
}
