/*
 * Draws one connection segment as a polyline in the GEF editor, between the anchor points of two
 * GraphPin ports. computeRouteImpl rebuilds the route from the pins' anchors and keeps any
 * interior bends. It snaps the first and last legs to horizontal or vertical when they are within
 * 6 pixels of it. moveVertex lets the user drag an interior bend, and drops a bend that comes
 * within 6 pixels of a neighbour. toString describes the connection's last signal in hex, masked
 * to the bits both pins use, with a bit-range prefix when the pins do not map full width from bit
 * 0.
 */
package gef;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;

import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.Handle;

import pins.Pin;

/**
 * A line between ports.
 */
public class FigConnectionSegment extends FigEdgePoly {
    /**
     * Model edge behind this figure: it gives the source and destination ports, the application
     * controller and the underlying SConnectionSegment.
     */
    private GraphConnectionSegment graphConnectionSegment;

    public FigConnectionSegment(GraphConnectionSegment connection) {
        this.graphConnectionSegment = connection;
    }

    public FigConnectionSegment(GraphConnectionSegment connection, int[] xs, int ys[],
            int npoints) {
        this(connection);
        // Polygon takes only the first npoints entries of xs and ys.
        Polygon p = new Polygon(xs, ys, npoints);
        setPolygon(p);
    }

    public GraphConnectionSegment getGraphConnectionSegment() {
        return graphConnectionSegment;
    }

    @Override
    public void moveVertex(Handle h, int mX, int mY, boolean cloneOn) {
        // The endpoints stay fixed to the pins, so handles on the first or last point are ignored.
        if (h.index == 0 || h.index == getNumPoints() - 1) {
            return;
        }

        Point[] points = getPoints();
        // This tests the vertex's current position, not the new mX,mY; both neighbours exist
        // because the index is interior.
        if (points[h.index].distance(points[h.index - 1]) < 6
                || points[h.index].distance(points[h.index + 1]) < 6) {
            // It's too close to another vertex; delete this point
            Point[] newPoints = new Point[points.length - 1];
            // i fills newPoints and j walks the old points; when j reaches the dragged index, i is
            // stepped back so the next point lands in the same slot. With 4 points and handle 1,
            // the result is p0, p2, p3.
            for (int i = 0, j = 0; i < points.length - 1; i++, j++) {
                if (j == h.index) {
                    i--;
                } else {
                    newPoints[i] = points[j];
                }
            }
            setPoints(newPoints);
            return;
        }

        points[h.index].x = mX;
        points[h.index].y = mY;
        setPoints(points);

        // Mark the circuit as changed
        graphConnectionSegment.getApplicationController().markCircuitChanged();
    }

    @Override
    public void computeRouteImpl() {
        // The route is rebuilt from scratch each time: the source anchor, then the current
        // interior bends, then the destination anchor. The ends therefore follow the pins when a
        // module moves.
        Polygon points = new Polygon();
        GraphPin srcPin = (GraphPin) graphConnectionSegment.getSourcePort();
        GraphPin destPin = (GraphPin) graphConnectionSegment.getDestPort();
        Point srcAnchorPoint = srcPin.getFigPin().getAnchorPoint();
        Point destAnchorPoint = destPin.getFigPin().getAnchorPoint();

        // Preserve the first and/or last points by default
        points.addPoint(srcAnchorPoint.x, srcAnchorPoint.y);

        // With two points or fewer there are no interior bends to keep.
        if (getNumPoints() > 2) {
            for (int i = 1; i < getNumPoints() - 1; i++) {
                points.addPoint(getPoint(i).x, getPoint(i).y);
            }
        }

        points.addPoint(destAnchorPoint.x, destAnchorPoint.y);

        // src pin align
        if (Math.abs(points.ypoints[0] - points.ypoints[1]) < 6) {
            points.ypoints[1] = points.ypoints[0];
        } else if (Math.abs(points.xpoints[0] - points.xpoints[1]) < 6) {
            points.xpoints[1] = points.xpoints[0];
        }

        // dest pin align
        if (Math.abs(points.ypoints[points.npoints - 1] - points.ypoints[points.npoints - 2]) < 6) {
            points.ypoints[points.npoints - 2] = points.ypoints[points.npoints - 1];
        } else if (Math.abs(points.xpoints[points.npoints - 1]
                - points.xpoints[points.npoints - 2]) < 6) {
            points.xpoints[points.npoints - 2] = points.xpoints[points.npoints - 1];
        }

        setPolygon(points);
    }

    /**
     * Empty body, so this method does no layout of its own; the shape comes from computeRouteImpl.
     */
    @Override
    protected void layoutEdge() {
    }

    public void setColor(Color color) {
        setLineColor(color);
    }

    /**
     * Return description for signals in this node
     */
    @Override
    public String toString() {
        String signalValue = "";
        // A segment with no SConnection describes as an empty string.
        if (getGraphConnectionSegment().getSConnectionSegment().getSConnection() == null) {
            return signalValue;
        }
        String preambulo = getEdgeConnection();
        signalValue += preambulo;
        int lastSignal = getGraphConnectionSegment().getSConnectionSegment().getSConnection()
                .getLastSignal();
        // A last signal of -1 is shown as Z instead of a hex value.
        if (lastSignal == -1) {
            signalValue += "Z";
        } else {
            signalValue += getValueForSegment(lastSignal);
        }
        return signalValue;
    }

    public String getValueForSegment(int lastSignal) {
        GraphConnectionSegment thisConn = getGraphConnectionSegment();
        Pin srcPin = ((GraphPin) thisConn.getSourcePort()).getSPin();
        Pin dstPin = ((GraphPin) thisConn.getDestPort()).getSPin();
        // mask in connection bits that can be used (in both ends, allows for spliting)
        int srcMask = srcPin.getPinToConnMask();
        int dstMask = dstPin.getPinToConnMask();
        // Only bits that both ends map can carry the value. Example: srcMask 0xFF and dstMask 0x0F
        // give 0x0F, so a signal of 0x3A prints as A.
        int connMask = srcMask & dstMask;
        return Integer.toHexString(lastSignal & connMask).toUpperCase();
    }

    public String getEdgeConnection() {
        GraphConnectionSegment thisConn = getGraphConnectionSegment();
        Pin srcPin = ((GraphPin) thisConn.getSourcePort()).getSPin();
        Pin dstPin = ((GraphPin) thisConn.getDestPort()).getSPin();
        // A plain full-width link, where both pins start at bit 0 on both sides and have equal
        // element widths, gets no prefix.
        if ((srcPin.getStartBit() == 0) && (srcPin.getStartConnectionBit() == 0)
                && (dstPin.getStartBit() == 0) && (dstPin.getStartConnectionBit() == 0)
                && (srcPin.getElementNBits() == dstPin.getElementNBits())) {
            return "";
        }
        // mask in connection bits that can be used (in both ends, allows for spliting)
        int srcMask = srcPin.getPinToConnMask();
        int dstMask = dstPin.getPinToConnMask();
        int connMask = srcMask & dstMask;
        String edgeConnDesc = " ";
        // Within one module, pin names tell the ends apart; between modules, module names are used
        // instead. The result looks like " A(0..3)<-> B(4..7)==".
        if (srcPin.getContainerModule().sameAs(dstPin.getContainerModule())) {
            edgeConnDesc += (srcPin.getName() + printBits(srcPin, connMask) + "<-> "
                    + dstPin.getName() + printBits(dstPin, connMask) + "==");
        } else {
            edgeConnDesc += (srcPin.getContainerModule().getName() + printBits(srcPin, connMask)
                    + "<-> " + dstPin.getContainerModule().getName() + printBits(dstPin, connMask)
                    + "==");
        }
        return edgeConnDesc;
    }

    String printBits(Pin pin, int connMask) {
        // Maps the shared connection mask into this pin's own bit positions before reading off the
        // range.
        int mask = pin.getConnToPinValue(connMask);
        int startBit = getFirstBit(mask);
        int lastBit = getLastBit(mask);
        return "(" + startBit + ".." + lastBit + ")";
    }

    /**
     * Returns the index of the lowest set bit, or 32 for a zero mask. Example: 0x0C gives 2.
     */
    int getFirstBit(int mask) {
        for (int i = 0; i < 32; i++) {
            if ((mask & 0x1) != 0) {
                return i;
            }
            mask = mask >>> 1;
        }
        return 32;
    }

    /**
     * Returns the top index of the lowest run of set bits: 0x0C gives 3, and 0x0D gives 0 because
     * bit 1 ends the first run. The unsigned shift keeps a top-bit mask from filling with ones.
     */
    int getLastBit(int mask) {
        boolean start = false;
        for (int i = 0; i < 32; i++) {
            if ((mask & 0x1) != 0) {
                start = true;
            }
            if (start && ((mask & 0x1) == 0)) {
                return i - 1;
            }
            mask = mask >>> 1;
        }
        // the run of set bits reaches the top bit
        return start ? 31 : 0;
    }
}
