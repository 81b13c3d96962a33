/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The background grid, named "Grid". It draws only through paintDots.
 */
public class LayerGrid extends Layer {
	private static final int SPACING = 16;
	private static final Color DOT_COLOR = new Color(180, 180, 180);

	public LayerGrid() {
		super("Grid");
	}

	@Override
	public void paint(Graphics g) {
		paintDots(g, true);
	}

	/** Draws the dots over the clip area, after a white background if asked. */
	protected void paintDots(Graphics g, boolean paintBackground) {
		Rectangle clip = g.getClipBounds();
		if (clip == null) {
			return;
		}
		if (paintBackground) {
			g.setColor(Color.WHITE);
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
		g.setColor(DOT_COLOR);
		int startX = Math.floorDiv(clip.x, SPACING) * SPACING;
		int startY = Math.floorDiv(clip.y, SPACING) * SPACING;
		for (int x = startX; x <= clip.x + clip.width; x += SPACING) {
			for (int y = startY; y <= clip.y + clip.height; y += SPACING) {
				g.fillRect(x, y, 1, 1);
			}
		}
	}
}
