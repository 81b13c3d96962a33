/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.graph.presentation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;

/**
 * Graph model holding NetNodes and NetEdges. All lists are thread-safe and
 * listeners are told in registration order.
 */
public class DefaultGraphModel implements GraphModel {
	private final CopyOnWriteArrayList<Object> nodes = new CopyOnWriteArrayList<>();
	private final CopyOnWriteArrayList<Object> edges = new CopyOnWriteArrayList<>();
	private final List<GraphListener> listeners = new CopyOnWriteArrayList<>();

	public DefaultGraphModel() {
	}

	/** @return the live list of nodes */
	public List<Object> getNodes() {
		return nodes;
	}

	/** @return the live list of edges */
	public List<Object> getEdges() {
		return edges;
	}

	@Override
	public void addGraphEventListener(GraphListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean containsNode(Object node) {
		return nodes.contains(node);
	}

	@Override
	public boolean containsEdge(Object edge) {
		return edges.contains(edge);
	}

	public void addNode(Object node) {
		if (node != null && nodes.addIfAbsent(node)) {
			if (node instanceof NetNode) {
				((NetNode) node).model = this;
			}
			fire(GraphListener::nodeAdded, node);
		}
	}

	public void addEdge(Object edge) {
		if (edge != null && edges.addIfAbsent(edge)) {
			if (edge instanceof NetEdge) {
				((NetEdge) edge).model = this;
			}
			fire(GraphListener::edgeAdded, edge);
		}
	}

	public void removeNode(Object node) {
		if (nodes.remove(node)) {
			fire(GraphListener::nodeRemoved, node);
		}
	}

	public void removeEdge(Object edge) {
		if (edges.remove(edge)) {
			fire(GraphListener::edgeRemoved, edge);
		}
	}

	/**
	 * Both ports must accept each other; the edge class comes from the
	 * source port. If the edge refuses to connect it is quietly detached
	 * and dropped (never deleted from the model).
	 */
	@Override
	public Object connect(Object sourcePort, Object destPort) {
		if (!(sourcePort instanceof NetPort) || !(destPort instanceof NetPort)) {
			return null;
		}
		NetPort source = (NetPort) sourcePort;
		NetPort dest = (NetPort) destPort;
		if (!source.canConnectTo(this, dest) || !dest.canConnectTo(this, source)) {
			return null;
		}
		Class<?> edgeClass = source.defaultEdgeClass(dest);
		if (edgeClass == null) {
			return null;
		}
		NetEdge edge;
		try {
			edge = (NetEdge) edgeClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create an edge of " + edgeClass, e);
		}
		if (!edge.connect(this, source, dest)) {
			edge.detach();
			return null;
		}
		addEdge(edge);
		return edge;
	}

	private void fire(BiConsumer<GraphListener, GraphEvent> call, Object arg) {
		GraphEvent event = new GraphEvent(this, arg);
		for (GraphListener listener : listeners) {
			call.accept(listener, event);
		}
	}
}
