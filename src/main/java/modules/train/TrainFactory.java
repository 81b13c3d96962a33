package modules.train;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The trains of the 2D track: places them at their starting places on the track of buildTrack.txt, moves them on
 * each tick of the controller's timer and draws them.
 */
class TrainFactory {
	// Period of the animation (ms)
	private static final int SLEEP_TIME = 100;
	// Colours of the trains, by train id
	private static final Color[] TRAIN_COLOURS = {Color.red, Color.blue};
	// Starting places of the trains, by train id: the elements of the wagons from the leading one to the last one,
	// then the element behind the last one (elements of data/buildTrack.txt; both trains go clockwise)
	private static final int[][] TRAIN_PLACES = {
		{32, 31, 30, 29},	// left side, going up
		{17, 16, 15, 14}	// right side, going down
	};

	private Train[] trainList;
	private boolean physicsOn = false;

	public TrainFactory(Track track, Controller c) throws Train.VehiclePlacementException {
		trainList = new Train[TRAIN_PLACES.length];
		for (int i = 0; i < trainList.length; i++)
			trainList[i] = new Train(track, i, TRAIN_COLOURS[i], TRAIN_PLACES[i]);
	}

	public int getSleepTime() {
		return SLEEP_TIME;
	}

	/**
	 * Moves every train one tick
	 *
	 * @return true if any train moved
	 */
	public boolean move() throws Train.VehiclePlacementException {
		boolean moved = false;
		for (Train train : trainList)
			moved |= train.move(physicsOn);
		return moved;
	}

	public void draw(Graphics gr) {
		for (Train train : trainList)
			train.draw(gr);
	}

	public void updateSpeed(int trainId, int speed, boolean reverseIntended) {
		if (trainId >= 0 && trainId < trainList.length)
			trainList[trainId].setSpeed(speed, reverseIntended);
	}

	public void togglePhysics(boolean on) {
		physicsOn = on;
	}
}
