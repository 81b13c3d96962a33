/*
 * Track element for a crossing of two straight lines, A-B and C-D. adjacentElements holds the
 * neighbours at A, B, C and D in indices 0 to 3, with -1 for an unlinked point. Both draw and
 * getNextElement use the pairs 0-1 and 2-3 to find which line a train's entry element belongs to.
 */
package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A diamond crossing: the line A-B crosses the line C-D.
 */
public class SimpleIntersection extends TrainTrackElement {
	protected int[] pointC = new int[2];
	protected int[] pointD = new int[2];
	private int[] adjacentElements = {-1, -1, -1, -1};

	/**
	 * Constructor
	 *
	 * @param ints {ax, ay, bx, by, cx, cy, dx, dy}
	 */
	public SimpleIntersection(ApplicationController sim, int id, int[] ints) {
		super(sim, id, ints);
		pointC[0] = ints[4];
		pointC[1] = ints[5];
		pointD[0] = ints[6];
		pointD[1] = ints[7];
	}

	public int[] getPointC() {
		return pointC;
	}

	public int[] getPointD() {
		return pointD;
	}

	@Override
	public int[] getAdjacentElements() {
		return adjacentElements;
	}

	@Override
	public void setAdjacentElements(int element, int point) {
		adjacentElements[point] = element;
	}

	@Override
	public void draw(Graphics gr, int entryElement, Color colour) {
		gr.setColor(colour);
		// An entry of -1 draws both lines; a wagon draws only its own line.
		if (entryElement == -1 || entryElement == adjacentElements[0] || entryElement == adjacentElements[1])
			gr.drawLine(pointA[0], pointA[1], pointB[0], pointB[1]);
		if (entryElement == -1 || entryElement == adjacentElements[2] || entryElement == adjacentElements[3])
			gr.drawLine(pointC[0], pointC[1], pointD[0], pointD[1]);
	}

	// A train goes straight through: A-B or C-D
	@Override
	public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {
		for (int i = 0; i < 4; i++)
			if (entryElement == adjacentElements[i])
				return reversing ? entryElement : adjacentElements[i ^ 1];
		simulator.getApplicationGui().printSimulationMessage("OOPS in TrainTrackElement id: "+idElement+" the entryElement was: "+entryElement);
		return -1;
	}
}
