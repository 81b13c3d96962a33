/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;

/**
 * A filled rectangle with rounded corners.
 */
public class FigRRect extends Fig {
	private static final int ARC = 10;

	public FigRRect(int x, int y, int w, int h) {
		super(x, y, w, h, true);
	}

	@Override
	public void paint(Graphics g) {
		if (isFilled()) {
			g.setColor(getFillColor());
			g.fillRoundRect(x, y, w, h, ARC, ARC);
		}
		if (prepareLine(g)) {
			g.drawRoundRect(x, y, w, h, ARC, ARC);
		}
	}
}
