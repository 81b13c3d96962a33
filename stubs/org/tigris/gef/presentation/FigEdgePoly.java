/* Stand-in for the Tigris GEF library (org.tigris.gef), written for the Architecture Simulator from its callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * An edge drawn as a polyline. The point array is replaced as a whole on
 * every change, so readers on other threads see a consistent copy.
 */
public class FigEdgePoly extends FigEdge {
	private static final int HIT = 4;

	private volatile Point[] points = new Point[0];

	public FigEdgePoly() {
	}

	public void setPolygon(Polygon polygon) {
		Point[] pts = new Point[polygon.npoints];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new Point(polygon.xpoints[i], polygon.ypoints[i]);
		}
		points = pts;
	}

	public int getNumPoints() {
		return points.length;
	}

	/** @return copies of the points */
	public Point[] getPoints() {
		return copy(points);
	}

	public void setPoints(Point[] pts) {
		points = copy(pts);
	}

	public Point getPoint(int i) {
		return new Point(points[i]);
	}

	public int[] getXs() {
		return coordinates(points, true);
	}

	public int[] getYs() {
		return coordinates(points, false);
	}

	private static Point[] copy(Point[] pts) {
		Point[] copy = new Point[pts.length];
		for (int i = 0; i < pts.length; i++) {
			copy[i] = new Point(pts[i]);
		}
		return copy;
	}

	private static int[] coordinates(Point[] pts, boolean xs) {
		int[] values = new int[pts.length];
		for (int i = 0; i < pts.length; i++) {
			values[i] = xs ? pts[i].x : pts[i].y;
		}
		return values;
	}

	/** Moves vertex h.index to (mx, my). */
	public void moveVertex(Handle h, int mx, int my, boolean cloneOn) {
		Point[] pts = getPoints();
		pts[h.index].setLocation(mx, my);
		setPoints(pts);
	}

	/** @return the index of the inner vertex within tol of the point, or -1 */
	public int vertexAt(int px, int py, int tol) {
		Point[] pts = points;
		for (int i = 1; i < pts.length - 1; i++) {
			if (Math.abs(pts[i].x - px) <= tol && Math.abs(pts[i].y - py) <= tol) {
				return i;
			}
		}
		return -1;
	}

	/** @return the index of the first point of the segment within tol, or -1 */
	public int segmentAt(int px, int py, int tol) {
		Point[] pts = points;
		for (int i = 0; i < pts.length - 1; i++) {
			if (Line2D.ptSegDist(pts[i].x, pts[i].y, pts[i + 1].x, pts[i + 1].y, px, py) <= tol) {
				return i;
			}
		}
		return -1;
	}

	/** Inserts a vertex at the point on the segment within tol; @return its index or -1. */
	public int insertVertex(int px, int py, int tol) {
		int segment = segmentAt(px, py, tol);
		if (segment < 0) {
			return -1;
		}
		Point[] pts = getPoints();
		Point[] more = new Point[pts.length + 1];
		System.arraycopy(pts, 0, more, 0, segment + 1);
		more[segment + 1] = new Point(px, py);
		System.arraycopy(pts, segment + 1, more, segment + 2, pts.length - segment - 1);
		setPoints(more);
		return segment + 1;
	}

	@Override
	public Rectangle getBounds() {
		Point[] pts = points;
		if (pts.length == 0) {
			return new Rectangle();
		}
		Rectangle r = new Rectangle(pts[0]);
		for (Point p : pts) {
			r.add(p);
		}
		return r;
	}

	@Override
	public void translate(int dx, int dy) {
		Point[] pts = getPoints();
		for (Point p : pts) {
			p.translate(dx, dy);
		}
		points = pts;
	}

	@Override
	public boolean contains(int px, int py) {
		return segmentAt(px, py, HIT) >= 0;
	}

	@Override
	public void paint(Graphics g) {
		Point[] pts = points;
		if (pts.length < 2 || !prepareLine(g)) {
			return;
		}
		g.drawPolyline(coordinates(pts, true), coordinates(pts, false), pts.length);
	}
}
