package modules.train;

import core.ApplicationController;

/**
 * A three way switch: from the common point A a train goes to B (A-B state), else to C or D (B-C state).
 */
public class TripleRouter extends DoubleRouter {
	public int[] pointD = new int[2];
	boolean dirBC = false;

	/**
	 * Constructor
	 *
	 * @param ints {ax, ay, bx, by, cx, cy, dx, dy}
	 */
	public TripleRouter(ApplicationController sim, int id, int[] ints) {
		super(sim, id, ints);
		pointD[0] = ints[6];
		pointD[1] = ints[7];
		adjacentElements = new int[]{-1, -1, -1, -1};
	}

	public int[] getPointD() {
		return pointD;
	}

	/**
	 * Sets the route taken when the A-B route is not set: true goes to C, false to D
	 */
	public void setStateBtoC(boolean BtoC) {
		dirBC = BtoC;
	}

	@Override
	public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {
		if (!reversing && !getStateAtoB() && !dirBC && (entryElement == adjacentElements[0] || entryElement == idElement))
			return adjacentElements[3];
		if (entryElement == adjacentElements[3])
			return reversing ? entryElement : adjacentElements[0];
		return super.getNextElement(entryElement, reversing, ABDirection);
	}
}
