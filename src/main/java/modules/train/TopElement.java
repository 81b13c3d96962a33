package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The end of a line (buffer stop): it has only a point A and no element after it.
 */
public class TopElement extends TrainTrackElement {

	/**
	 * Constructor
	 *
	 * @param ints {x, y}
	 */
	public TopElement(ApplicationController sim, int id, int[] ints) {
		super(sim, id, ints);
	}

	@Override
	public void draw(Graphics gr, int entryElement, Color colour) {
		gr.setColor(entryElement == -1 ? Color.red : colour);
		gr.fillRect(pointA[0]-4, pointA[1]-6, 8, 12);
		gr.setColor(colour);
	}

	// No train goes beyond the end of the line
	@Override
	public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {
		return -1;
	}
}
