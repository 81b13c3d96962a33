/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.FontRenderContext;

/**
 * A single line of text in its rectangle, not editable by the user. Its size
 * follows the text: width = text width + margins, height = line height.
 */
public class FigText extends FigRect {
	public static final int JUSTIFY_LEFT = 0;
	public static final int JUSTIFY_RIGHT = 1;

	/* Measuring without a screen, so it also works headless. */
	private static final FontRenderContext MEASURE = new FontRenderContext(null, true, false);

	private final Color textColor;
	private final Font font;
	private volatile String text = "";
	private int justification = JUSTIFY_LEFT;
	private int leftMargin;
	private int rightMargin;

	public FigText(int x, int y, int w, int h, Color textColor, Font font) {
		super(x, y, w, h, false);
		this.textColor = textColor;
		this.font = font;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = (text == null) ? "" : text;
		autoSize();
	}

	public void setJustification(int justification) {
		this.justification = justification;
	}

	/** "Right" justifies right, anything else left. */
	public void setJustificationByName(String name) {
		// Unlike GEF, which also centres on "Center", every name except "Right" gives left
		// justification here.
		justification = "Right".equalsIgnoreCase(name) ? JUSTIFY_RIGHT : JUSTIFY_LEFT;
	}

	public void setLeftMargin(int margin) {
		leftMargin = margin;
		autoSize();
	}

	public void setRightMargin(int margin) {
		rightMargin = margin;
		autoSize();
	}

	private int textWidth() {
		return (int) Math.ceil(font.getStringBounds(text, MEASURE).getWidth());
	}

	private void autoSize() {
		w = textWidth() + leftMargin + rightMargin;
		h = (int) Math.ceil(font.getLineMetrics("Xg", MEASURE).getHeight());
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(font);
		g.setColor(textColor);
		int textX = (justification == JUSTIFY_RIGHT) ? x + w - rightMargin - textWidth() : x + leftMargin;
		g.drawString(text, textX, y + g.getFontMetrics().getAscent());
	}
}
