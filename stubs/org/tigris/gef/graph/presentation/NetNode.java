/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigNode;

/**
 * A graph node with a list of ports.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class NetNode {
	private List ports = new ArrayList();

	/* The model this node was added to, set by DefaultGraphModel.addNode. */
	volatile DefaultGraphModel model;

	/** Both arguments are unused. */
	public NetNode(Object owner, Object args) {
	}

	public abstract void initialize(Hashtable args);

	public abstract FigNode makePresentation(Layer layer);

	public abstract String getId();

	/** @return the list given to setPorts itself (not a copy) */
	public List getPorts() {
		return ports;
	}

	public void setPorts(List ports) {
		this.ports = ports;
	}

	/** Deletes every edge of every port, then removes this node from the model. */
	public void deleteFromModel() {
		for (Object port : new ArrayList(getPorts())) {
			if (port instanceof NetPort) {
				for (NetEdge edge : ((NetPort) port).edgeSnapshot()) {
					edge.deleteFromModel();
				}
			}
		}
		if (model != null) {
			model.removeNode(this);
		}
	}
}
