/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.presentation.Fig;

/**
 * The selected figures. Every change is told to the listeners, in
 * registration order, and repaints the editor.
 */
public class SelectionManager {
	private final Editor editor;
	private final List<Fig> selected = new CopyOnWriteArrayList<>();
	private final List<GraphSelectionListener> listeners = new CopyOnWriteArrayList<>();

	SelectionManager(Editor editor) {
		this.editor = editor;
	}

	/** Replaces the selection with fig. */
	public void select(Fig fig) {
		synchronized (this) {
			selected.clear();
			if (fig != null) {
				selected.add(fig);
			}
		}
		fireChanged();
	}

	public void deselectAll() {
		if (!selected.isEmpty()) {
			selected.clear();
			fireChanged();
		}
	}

	void selectAll(List<Fig> figs) {
		synchronized (this) {
			selected.clear();
			selected.addAll(figs);
		}
		fireChanged();
	}

	/** Adds fig to the selection, or takes it out if it is there. */
	void toggle(Fig fig) {
		synchronized (this) {
			if (!selected.remove(fig)) {
				selected.add(fig);
			}
		}
		fireChanged();
	}

	void deselect(Fig fig) {
		if (selected.remove(fig)) {
			fireChanged();
		}
	}

	boolean isSelected(Fig fig) {
		return selected.contains(fig);
	}

	/** @return a copy of the selection */
	List<Fig> getSelectedFigs() {
		return new ArrayList<>(selected);
	}

	void addGraphSelectionListener(GraphSelectionListener listener) {
		listeners.add(listener);
	}

	private void fireChanged() {
		GraphSelectionEvent event = new GraphSelectionEvent(editor, getSelectedFigs());
		for (GraphSelectionListener listener : listeners) {
			listener.selectionChanged(event);
		}
		editor.damageAll();
	}
}
