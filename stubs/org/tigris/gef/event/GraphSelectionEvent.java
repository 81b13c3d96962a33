/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.event;

import java.util.EventObject;
import java.util.List;

import org.tigris.gef.presentation.Fig;

/**
 * Carries the figures selected after a selection change.
 */
public class GraphSelectionEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final transient List<Fig> selections;

	public GraphSelectionEvent(Object source, List<Fig> selections) {
		super(source);
		this.selections = selections;
	}

	/** @return the selected figures (a copy) */
	public List<Fig> getSelections() {
		return selections;
	}
}
