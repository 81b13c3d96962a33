package modules.train;

import core.ApplicationController;

/**
 * A crossing of the lines A-B and C-D, as a {@link SimpleIntersection}, that is told apart from it on the track.
 */
public class MultipleIntersection extends SimpleIntersection {

	public MultipleIntersection(ApplicationController sim, int id, int[] ints) {
		super(sim, id, ints);
	}
}
