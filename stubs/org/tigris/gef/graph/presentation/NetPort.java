/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.gef.graph.GraphModel;

/**
 * A port of a node, where edges end. The constructor does not add the port
 * to its node: the node's owner builds the port list.
 */
public class NetPort {
	private final Object parent;
	private final CopyOnWriteArrayList<NetEdge> edges = new CopyOnWriteArrayList<>();

	public NetPort(Object parent) {
		this.parent = parent;
	}

	public Object getParent() {
		return parent;
	}

	/** The class of the edges dragged from this port to another one. */
	@SuppressWarnings("rawtypes")
	protected Class defaultEdgeClass(NetPort otherPort) {
		return null;
	}

	public boolean canConnectTo(GraphModel gm, Object otherPort) {
		return true;
	}

	void addEdge(NetEdge edge) {
		edges.addIfAbsent(edge);
	}

	void removeEdge(NetEdge edge) {
		edges.remove(edge);
	}

	List<NetEdge> edgeSnapshot() {
		return new ArrayList<>(edges);
	}

	/** Deletes the attached edges and leaves the parent's port list. */
	public void deleteFromModel() {
		for (NetEdge edge : edgeSnapshot()) {
			edge.deleteFromModel();
		}
		if (parent instanceof NetNode) {
			((NetNode) parent).getPorts().remove(this);
		}
	}
}
