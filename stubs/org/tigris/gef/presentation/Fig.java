/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import org.tigris.gef.base.Editor;

/**
 * A figure of the diagram. Coordinates are model (unscaled) coordinates.
 */
public abstract class Fig {
	protected int x;
	protected int y;
	protected int w;
	protected int h;
	private volatile Object owner;
	private volatile boolean locked;
	private volatile boolean filled;
	private volatile int lineWidth = 1;
	private volatile Color lineColor = Color.BLACK;
	private volatile Color fillColor = Color.WHITE;

	protected Fig() {
	}

	protected Fig(int x, int y, int w, int h, boolean filled) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.filled = filled;
	}

	/** Bounds of the figure; groups and polylines compute them. */
	public Rectangle getBounds() {
		return new Rectangle(x, y, w, h);
	}

	public int getX() {
		return getBounds().x;
	}

	public int getY() {
		return getBounds().y;
	}

	public int getWidth() {
		return getBounds().width;
	}

	public int getHeight() {
		return getBounds().height;
	}

	public void setX(int newX) {
		setLocation(newX, getY());
	}

	public void setY(int newY) {
		setLocation(getX(), newY);
	}

	public void setWidth(int newW) {
		// Only stores w, unlike GEF, which goes through setBounds. Here a FigGroup or FigEdgePoly
		// keeps the size it computes from its parts.
		w = newW;
	}

	public void setHeight(int newH) {
		h = newH;
	}

	public void setLocation(int newX, int newY) {
		translate(newX - getX(), newY - getY());
	}

	/** @return a copy of the top-left corner */
	public Point getLocation() {
		Rectangle r = getBounds();
		return new Point(r.x, r.y);
	}

	/** Moves the figure by (dx, dy). */
	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	public boolean contains(int px, int py) {
		Rectangle r = getBounds();
		return px >= r.x && py >= r.y && px <= r.x + r.width && py <= r.y + r.height;
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	/** No resize handles exist, so this is only accepted. */
	public void setResizable(boolean resizable) {
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	/** Setting a fill colour also makes the fill visible. */
	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
		filled = true;
	}

	public boolean isFilled() {
		return filled;
	}

	/** Sets the line colour and width on g; false when no line is drawn. */
	protected boolean prepareLine(Graphics g) {
		if (lineWidth <= 0) {
			return false;
		}
		g.setColor(lineColor);
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setStroke(new BasicStroke(lineWidth));
		}
		return true;
	}

	public abstract void paint(Graphics g);

	/** Asks the current editor to repaint. */
	public void redraw() {
		Editor editor = Editor.current();
		if (editor != null) {
			editor.damageAll();
		}
	}

	/** Ends a change: repaints. */
	public void endTrans() {
		redraw();
	}
}
