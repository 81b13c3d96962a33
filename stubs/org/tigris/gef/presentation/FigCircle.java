/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * An ellipse inside its bounds.
 */
public class FigCircle extends Fig {

	public FigCircle(int x, int y, int w, int h, boolean filled) {
		super(x, y, w, h, filled);
	}

	@Override
	public void paint(Graphics g) {
		if (isFilled()) {
			g.setColor(getFillColor());
			g.fillOval(x, y, w, h);
		}
		if (prepareLine(g)) {
			g.drawOval(x, y, w, h);
		}
	}
}
