/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A figure made of child figures. Its bounds are the union of the children;
 * moving the group moves every child.
 */
public class FigGroup extends Fig {
	private final List<Fig> figs = new CopyOnWriteArrayList<>();

	public FigGroup() {
	}

	public void addFig(Fig fig) {
		figs.add(fig);
	}

	public void removeFig(Fig fig) {
		figs.remove(fig);
	}

	/** @return the live (thread-safe) list of children */
	public List<Fig> getFigs() {
		return figs;
	}

	@Override
	public Rectangle getBounds() {
		Rectangle union = null;
		for (Fig fig : figs) {
			union = (union == null) ? fig.getBounds() : union.union(fig.getBounds());
		}
		return (union == null) ? super.getBounds() : union;
	}

	@Override
	public void translate(int dx, int dy) {
		super.translate(dx, dy);
		for (Fig fig : figs) {
			fig.translate(dx, dy);
		}
	}

	@Override
	public void paint(Graphics g) {
		for (Fig fig : figs) {
			fig.paint(g);
		}
	}
}
