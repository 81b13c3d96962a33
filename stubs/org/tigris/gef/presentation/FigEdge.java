/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

/**
 * The presentation of a graph edge, attached to the figures of its two end
 * nodes so that moving them reroutes it.
 */
public abstract class FigEdge extends Fig {
	private volatile FigNode sourceNode;
	private volatile FigNode destNode;

	/** Attaches this edge to the figures of its end nodes. */
	public void attachNodes(FigNode source, FigNode dest) {
		detachNodes();
		sourceNode = source;
		destNode = dest;
		source.addEdgeFig(this);
		dest.addEdgeFig(this);
	}

	/** Detaches this edge from its end nodes. */
	public void detachNodes() {
		if (sourceNode != null) {
			sourceNode.removeEdgeFig(this);
		}
		if (destNode != null) {
			destNode.removeEdgeFig(this);
		}
		sourceNode = null;
		destNode = null;
	}

	/** Recomputes the route, lays it out and repaints. */
	public void computeRoute() {
		computeRouteImpl();
		layoutEdge();
		redraw();
	}

	public void computeRouteImpl() {
	}

	protected void layoutEdge() {
	}
}
