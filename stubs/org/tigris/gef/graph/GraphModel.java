/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.graph;

/**
 * A graph of nodes, ports and edges, as seen by the editor.
 */
public interface GraphModel {

	void addGraphEventListener(GraphListener listener);

	boolean containsNode(Object node);

	boolean containsEdge(Object edge);

	/**
	 * Creates and adds an edge between two ports, if both ports accept it.
	 *
	 * @return the new edge, or null when no edge was made
	 */
	Object connect(Object sourcePort, Object destPort);
}
