/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.Graphics;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.gef.presentation.Fig;

/**
 * A named, thread-safe list of figures in z-order (first = bottom).
 */
public abstract class Layer {
	private final String name;
	private final List<Fig> contents = new CopyOnWriteArrayList<>();

	protected Layer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** @return the live list of figures, bottom first */
	public List<Fig> getContents() {
		return contents;
	}

	public synchronized void add(Fig fig) {
		if (!contents.contains(fig)) {
			contents.add(fig);
		}
	}

	public synchronized void remove(Fig fig) {
		contents.remove(fig);
	}

	public boolean contains(Fig fig) {
		return contents.contains(fig);
	}

	public void sendToBack(Fig fig) {
		moveTo(fig, 0);
	}

	int indexOf(Fig fig) {
		return contents.indexOf(fig);
	}

	/** Moves fig to the z-position index (clamped). */
	synchronized void moveTo(Fig fig, int index) {
		if (contents.remove(fig)) {
			contents.add(Math.max(0, Math.min(index, contents.size())), fig);
		}
	}

	/** @return the topmost figure containing the point, or null */
	public Fig hit(int x, int y) {
		Object[] figs = contents.toArray();
		for (int i = figs.length - 1; i >= 0; i--) {
			if (((Fig) figs[i]).contains(x, y)) {
				return (Fig) figs[i];
			}
		}
		return null;
	}

	public void paint(Graphics g) {
		for (Fig fig : contents) {
			fig.paint(g);
		}
	}
}
