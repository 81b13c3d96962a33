/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * A rectangle.
 */
public class FigRect extends Fig {

	public FigRect(int x, int y, int w, int h, boolean filled) {
		super(x, y, w, h, filled);
	}

	@Override
	public void paint(Graphics g) {
		if (isFilled()) {
			g.setColor(getFillColor());
			g.fillRect(x, y, w, h);
		}
		if (prepareLine(g)) {
			g.drawRect(x, y, w, h);
		}
	}
}
