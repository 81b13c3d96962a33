/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

/**
 * Identifies the vertex being dragged on a polyline edge.
 */
public class Handle {
	public int index;

	public Handle(int index) {
		this.index = index;
	}
}
