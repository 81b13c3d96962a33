/*
 * Draws a module as a rounded rectangle with a column of pins on each side and its name in a
 * bottom band. Each pin takes the next free slot on its side, counted by numLeftPins and
 * numRightPins. removeFigPin closes the gap that a removed pin leaves. adjustDimensions then sizes
 * the box from the pin name widths, the module name and the taller pin column, and moves the right
 * column with the width. The static ApplicationController must be set before any module is built,
 * because the constructor selects the new figure in the controller's editor. Releasing the mouse
 * writes the box position back to the model module, and a double click opens its properties.
 */
package gef;

import core.AbstractGui;
import core.ApplicationController;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.List;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigRRect;
import org.tigris.gef.presentation.FigText;

import pins.Pin;

/**
 * Module in the graphic editor.
 */
public class FigModule extends FigNode {
    /**
     * Every spacing goes through AbstractGui.realSize, so all layout arithmetic below is in those
     * scaled units.
     */
    private static final int TOP_SPACING = AbstractGui.realSize(10);
    private static final int BOTTOM_SPACING = AbstractGui.realSize(25);
    private static final int PIN_SPACING = AbstractGui.realSize(10);
    private static final int TEXT_SPACING = AbstractGui.realSize(8);
    public static final int MINIMUM_MODULE_WIDTH = AbstractGui.realSize(30);

    private static Font MODULE_NAME_FONT = new Font("helvetica", Font.PLAIN,
            AbstractGui.getRealFontSize(12));
    private static Color MODULE_NAME_COLOR = new Color(50, 50, 250);
    private static String LEFT_JUSTIFICATION = "Left";
    /**
     * Shared by every FigModule; the constructor, isDragConnectable and mouseReleased dereference
     * it, so setApplicationController must run first.
     */
    private static ApplicationController applicationController;

    private GraphModule graphModule;
    private FigRRect graphFigure;
    private FigText moduleNameFigure;

    /**
     * The slot index for the next pin placed on each side; placeFigPin increments it, removeFigPin
     * decrements it, and resetFigPinData zeroes it.
     */
    private int numLeftPins;
    private int numRightPins;

    /**
     * Construct a new module.
     */
    public FigModule(GraphModule graphModule, String moduleName, int x, int y) {
        this.graphModule = graphModule;
        setX(x);
        setY(y);
        setOwner(graphModule);
        setResizable(false);

        // The box starts at the minimum width and the height of an empty module; adjustDimensions
        // grows it as pins and names arrive.
        graphFigure = new FigRRect(x, y, MINIMUM_MODULE_WIDTH, TOP_SPACING + BOTTOM_SPACING);
        graphFigure.setResizable(false);
        addFig(graphFigure);

        resetFigPinData();

        // The name starts at the top of the box; adjustDimensions later moves it into the bottom
        // band.
        moduleNameFigure = new FigText(x + TEXT_SPACING, y, 0, 0, MODULE_NAME_COLOR,
                MODULE_NAME_FONT);
        moduleNameFigure.setText(moduleName);
        moduleNameFigure.setLineWidth(0);
        moduleNameFigure.setJustificationByName(LEFT_JUSTIFICATION);
        addFig(moduleNameFigure);

        // select the component when adding
        applicationController.getEditor().getSelectionManager().select(this);
    }

    /**
     * Only the counters are cleared; figures already placed keep their positions. Call this before
     * placing pins again so they start from slot 0.
     */
    public void resetFigPinData() {
        numLeftPins = 0;
        numRightPins = 0;
    }

    /**
     * @return Returns the simulController.
     */
    public ApplicationController getApplicationController() {
        return applicationController;
    }

    /**
     * @param simulController
     *            The simulController to set.
     */
    public static void setApplicationController(ApplicationController simulController) {
        FigModule.applicationController = simulController;
    }

    /**
     * @return Returns the graphModule.
     */
    public GraphModule getGraphModule() {
        return graphModule;
    }

    /**
     * Add a pin to this module.
     * 
     * @param figPin
     */
    public void addFigPin(final FigPin figPin) {
        // The pin is positioned first, then added to the group along with its separately held name
        // text.
        placeFigPin(figPin);
        addFig(figPin);
        addFig(figPin.getPinNameFigure());
    }

    public void placeFigPin(final FigPin figPin) {
        FigText pinNameFigure = figPin.getPinNameFigure();
        int figPinX;
        int figPinY;
        int pinNameFigureX;

        // Left pins sit just outside the box's left edge. Pin slot n has top y + TOP_SPACING +
        // n*(PIN_HEIGHT+PIN_SPACING), so the third left pin is 2*(PIN_HEIGHT+PIN_SPACING) below
        // the first.
        if (figPin.getGraphPin().getSide() == Pin.Side.LEFT) {
            figPinX = graphFigure.getX() - FigPin.PIN_WIDTH;
            figPinY = graphFigure.getY() + TOP_SPACING
                    + numLeftPins * (FigPin.PIN_HEIGHT + PIN_SPACING);
            pinNameFigureX = graphFigure.getX() + 1;
            numLeftPins++;

        } else { // right
            // Right pins start at the box's right edge; the name is right-aligned 2 pixels inside
            // that edge using its current width.
            figPinX = graphFigure.getX() + graphFigure.getWidth();
            if (figPin.getGraphPin().getShape() == Pin.Shape.CIRCLE) {
                // Circle has different coordinates than rectangle
                // in the pixel which is in/out the rectangle
                figPinX++;
            }
            figPinY = graphFigure.getY() + TOP_SPACING
                    + numRightPins * (FigPin.PIN_HEIGHT + PIN_SPACING);
            pinNameFigureX = graphFigure.getX() + graphFigure.getWidth() - pinNameFigure.getWidth()
                    - 2;
            numRightPins++;
        }
        // Sets pin position
        figPin.setLocation(figPinX, figPinY);
        // Sets pin name position
        int pinNameFigureY = figPinY - 2;
        pinNameFigure.setLocation(pinNameFigureX, pinNameFigureY);
    }

    /**
     * @param figPin pin to remove
     */
    public void removeFigPin(final FigPin figPin) {
        // The removed pin's y is read first, because it decides which pins shift up.
        final int figPinY = figPin.getY();

        final Pin.Side side = figPin.getGraphPin().getSide();
        if (side == Pin.Side.LEFT) {
            numLeftPins--;
        } else { // right
            numRightPins--;
        }
        removeFig(figPin);
        removeFig(figPin.getPinNameFigure());

        // move the pins below the removed one up, on the same side
        for (final Fig fig : getFigs()) {
            if (fig instanceof FigPin) {
                final FigPin otherFigPin = (FigPin) fig;

                if ((otherFigPin.getGraphPin().getSide() == side) && (otherFigPin.getY() > figPinY)) {
                    otherFigPin.setY(otherFigPin.getY() - (FigPin.PIN_HEIGHT + PIN_SPACING));

                    // Also move the name of the other pin
                    FigText pinName = otherFigPin.getPinNameFigure();
                    pinName.setY(pinName.getY() - (FigPin.PIN_HEIGHT + PIN_SPACING));
                }
            }
        }
    }

    public void adjustDimensions() {
        int previousWidth = graphFigure.getWidth();

        // Compute longer pin names on left side and on right side
        int maxLeftPinNameWidth = 0;
        int maxRightPinNameWidth = 0;

        List<GraphPin> graphPins = graphModule.getPorts();
        for (GraphPin graphPin : graphPins) {
            FigPin figPin = graphPin.getFigPin();
            int pinNameWidth = figPin.getPinNameFigure().getWidth();
            if (figPin.getGraphPin().getSide() == Pin.Side.LEFT) {
                if (pinNameWidth > maxLeftPinNameWidth) {
                    maxLeftPinNameWidth = pinNameWidth;
                }
            } else { // right
                if (pinNameWidth > maxRightPinNameWidth) {
                    maxRightPinNameWidth = pinNameWidth;
                }
            }
        }

        // Width = max(minimum, left + right name widths + TEXT_SPACING, module name width +
        // 2*TEXT_SPACING). Example: names 40 and 30 with spacing 8 give 78; a name of 50 gives 66;
        // the result is 78.
        int adjustedWidth = Math.max(MINIMUM_MODULE_WIDTH, Math.max(maxLeftPinNameWidth
                + maxRightPinNameWidth + TEXT_SPACING, moduleNameFigure.getWidth() + 2
                * TEXT_SPACING));

        // The box's x does not change, so only the right pins and their names move, by the width
        // difference, to stay on the right edge.
        if (adjustedWidth != previousWidth) {
            // adjust all the pins at right to the new width.
            for (GraphPin graphPin : graphPins) {
                if (graphPin.getSide() == Pin.Side.RIGHT) {
                    FigPin figPin = graphPin.getFigPin();
                    figPin.setX(figPin.getX() + adjustedWidth - previousWidth);
                    FigText pinName = figPin.getPinNameFigure();
                    pinName.setX(pinName.getX() + adjustedWidth - previousWidth);
                }
            }
            graphFigure.setWidth(adjustedWidth);
        }

        // Height follows the taller column, and the module name is placed at the top of the bottom
        // band.
        int maxNumPins = Math.max(numLeftPins, numRightPins);
        graphFigure.setHeight(TOP_SPACING + BOTTOM_SPACING + maxNumPins
                * (FigPin.PIN_HEIGHT + PIN_SPACING));
        moduleNameFigure.setY(graphFigure.getY() + graphFigure.getHeight() - BOTTOM_SPACING);
        redraw();
    }

    /**
     * Override FigNode and check the current mode
     */
    @Override
    public boolean isDragConnectable() {
        // New connections can be dragged out only in design mode.
        return applicationController.isApplicationModeDesign();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // An event already consumed elsewhere leaves the model untouched.
        if (e.isConsumed()) {
            return;
        }
        // Each unconsumed release stores the box's current corner in the model module, which
        // records where a drag left it.
        getGraphModule().getSModule().setPosition(graphFigure.getX(), graphFigure.getY());
        // A double click is consumed and opens the module's dialog in the current application
        // mode.
        if (e.getClickCount() == 2) {
            e.consume();
            // Show the properties dialog box
            getGraphModule().getSModule().showGui(applicationController.getApplicationMode());
        }
    }

    /**
     * Changes the name of the module
     */
    public void changeName(String name) {
        moduleNameFigure.setText(name);
        // The module name's width is one term of the width formula, so renaming relays the box.
        adjustDimensions();
    }

}
