/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.graph;

import java.util.EventObject;

/**
 * A change of a graph model; the argument is the node or edge concerned.
 */
public class GraphEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final transient Object arg;

	public GraphEvent(Object source, Object arg) {
		super(source);
		this.arg = arg;
	}

	public Object getArg() {
		return arg;
	}
}
