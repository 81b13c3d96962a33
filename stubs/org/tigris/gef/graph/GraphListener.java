/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.graph;

import java.util.EventListener;

/**
 * Told about nodes and edges added to or removed from a graph model.
 */
public interface GraphListener extends EventListener {

	void nodeAdded(GraphEvent e);

	void edgeAdded(GraphEvent e);

	void nodeRemoved(GraphEvent e);

	void edgeRemoved(GraphEvent e);

	void graphChanged(GraphEvent e);
}
