/*
 * Draws one pin as a group holding a circle or rectangle, chosen by the pin's shape, together with
 * a name text that FigModule adds and positions on its own. getAnchorPoint gives the centre of the
 * shape, which FigConnectionSegment uses for the ends of its routes. setColor changes only the
 * shape's fill.
 */
package gef;

import core.AbstractGui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigCircle;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

import pins.Pin;

public class FigPin extends FigGroup {
    /**
     * FigModule uses these sizes for pin slot spacing, and getAnchorPoint uses them for the
     * centre.
     */
    public static final int PIN_WIDTH = AbstractGui.realSize(10);
    public static final int PIN_HEIGHT = AbstractGui.realSize(10);

    private static Color _textColor = new Color(0, 0, 0);
    private static Font _font = new Font("helvetica", Font.PLAIN, AbstractGui.getRealFontSize(10));

    private GraphPin graphPin;
    private Fig pinFigure;
    private FigText pinNameFigure;

    public FigPin(GraphPin graphPin) {
        this.graphPin = graphPin;
        if (graphPin.getShape() == Pin.Shape.CIRCLE) {
            // The custom paint fills, then outlines, an oval over the full bounds, using the fill
            // and line colours.
            pinFigure = new FigCircle(0, 0, PIN_WIDTH, PIN_HEIGHT, false) {
                @Override
                public void paint(Graphics g) {
                    g.setColor(getFillColor());
                    g.fillOval(getX(), getY(), getWidth(), getHeight());
                    g.setColor(getLineColor());
                    g.drawOval(getX(), getY(), getWidth(), getHeight());
                }
            };
        }
        else {
            pinFigure = new FigRect(0, 0, PIN_WIDTH, PIN_HEIGHT, false);
        }

        // Created at the origin with zero size; FigModule sets its final location.
        pinNameFigure = new FigText(0, 0, 0, 0, _textColor, _font);
        pinNameFigure.setLineWidth(0);
        pinNameFigure.setLeftMargin(AbstractGui.getRealFontSize(5));
        pinNameFigure.setRightMargin(AbstractGui.getRealFontSize(5));
        pinNameFigure.setText(graphPin.getName());

        // Left-side names are left-justified and right-side names right-justified, matching
        // FigModule, which places right names against the box's right edge.
        if (graphPin.getSide() == Pin.Side.LEFT)
            pinNameFigure.setJustification(FigText.JUSTIFY_LEFT);
        else
            pinNameFigure.setJustification(FigText.JUSTIFY_RIGHT);

        // Only the shape joins this group; the name figure is added to the module separately by
        // FigModule.addFigPin.
        addFig(pinFigure);
    }

    public FigText getPinNameFigure() {
        // The text is reset from the model on every call, so a renamed pin shows its new name, and
        // the width FigModule reads is current.
        pinNameFigure.setText(graphPin.getName());
        return pinNameFigure;
    }

    public GraphPin getGraphPin() {
        return graphPin;
    }

    public Point getAnchorPoint() {
        // Offsets to the centre with integer division, so an odd size rounds down; a width of 10
        // adds 5.
        Point anchorPoint = pinFigure.getLocation();
        anchorPoint.x += PIN_WIDTH / 2;
        anchorPoint.y += PIN_HEIGHT / 2;
        return anchorPoint;
    }

    public void setColor(Color color) {
        pinFigure.setFillColor(color);
    }
}
