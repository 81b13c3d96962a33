package modules.train;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A train on the 2D track: a row of wagons, each on one track element, the first one leading in the direction of
 * motion. The train moves one element at a time, reserving the element ahead and freeing the one it leaves, and
 * reports the sensors that its front (leading wagon) and rear (last wagon) reach.
 */
public class Train {
	/** Highest speed of a train in the simulator (elements moved per tick) */
	public static int topSimulatorSpeed = 3;
	// Ticks between each speed step when the physics (inertia) is on
	private static final int ACCELERATION_TICKS = 4;

	/**
	 * Exception raised when a wagon cannot be placed: the element is occupied (collision), missing or unreachable
	 */
	public static class VehiclePlacementException extends Exception {
		public VehiclePlacementException(String reason) {
			super(reason);
		}
	}

	private Track track;
	private int trainId;
	private Color colour;
	// Elements of the wagons (leading wagon first) and the element each wagon came from
	private int[] wagonElements;
	private int[] wagonEntries;
	// Train running backwards (relative to its starting direction), and first move after the direction changed
	private boolean reversed = false;
	private boolean reversing = false;
	private boolean reverseIntended = false;
	private int speed = 0;
	private int targetSpeed = 0;
	private int stepCount = 0;
	private int accelerationCount = 0;

	/**
	 * Places a train on the track
	 *
	 * @param places elements of the wagons from the leading one to the last one, then the element behind the last one
	 */
	public Train(Track track, int trainId, Color colour, int[] places) throws VehiclePlacementException {
		this.track = track;
		this.trainId = trainId;
		this.colour = colour;
		int nWagons = places.length - 1;
		wagonElements = new int[nWagons];
		wagonEntries = new int[nWagons];
		for (int i = 0; i < nWagons; i++) {
			wagonElements[i] = places[i];
			wagonEntries[i] = places[i+1];
			if (places[i] < 0 || places[i] >= track.wholeTrack.length || track.reserveElement(places[i], places[i+1], trainId) != 0)
				throw new VehiclePlacementException("Train " + trainId + " can't be placed on element " + places[i]);
		}
	}

	/**
	 * Sets the speed (0 to topSimulatorSpeed) and the direction the train should take
	 */
	public void setSpeed(int newSpeed, boolean reverse) {
		targetSpeed = Math.max(0, Math.min(topSimulatorSpeed, newSpeed));
		reverseIntended = reverse;
	}

	/**
	 * One tick of the simulation: updates the speed and moves the train when it is its time
	 *
	 * @param physicsOn the speed changes step by step and the direction only changes when the train is stopped
	 * @return true if the train moved
	 */
	public boolean move(boolean physicsOn) throws VehiclePlacementException {
		if (!physicsOn) {
			speed = targetSpeed;
		} else if (++accelerationCount >= ACCELERATION_TICKS) {
			accelerationCount = 0;
			int wantedSpeed = (reverseIntended != reversed) ? 0 : targetSpeed;
			if (speed < wantedSpeed) speed++;
			else if (speed > wantedSpeed) speed--;
		}
		if (reverseIntended != reversed && (!physicsOn || speed == 0))
			changeDirection();
		stepCount += speed;
		if (stepCount < topSimulatorSpeed)
			return false;
		stepCount -= topSimulatorSpeed;
		return moveOneElement();
	}

	// The last wagon leads from now on, going back where it came from
	private void changeDirection() {
		int n = wagonElements.length;
		for (int i = 0; i < n/2; i++) {
			int element = wagonElements[i];
			wagonElements[i] = wagonElements[n-1-i];
			wagonElements[n-1-i] = element;
			int entry = wagonEntries[i];
			wagonEntries[i] = wagonEntries[n-1-i];
			wagonEntries[n-1-i] = entry;
		}
		reversed = !reversed;
		reversing = !reversing;
	}

	private boolean moveOneElement() throws VehiclePlacementException {
		int n = wagonElements.length;
		int head = wagonElements[0];
		int next = track.nextElement(head, wagonEntries[0], reversing, !reversed);
		if (next < 0) {
			// end of the line: the train stops
			speed = targetSpeed = 0;
			return false;
		}
		if (track.reserveElement(next, head, trainId) != 0)
			throw new VehiclePlacementException("Train " + trainId + " collided on element " + next);
		int tail = wagonElements[n-1];
		for (int i = n-1; i > 0; i--) {
			wagonEntries[i] = wagonElements[i];
			wagonElements[i] = wagonElements[i-1];
		}
		wagonEntries[0] = head;
		wagonElements[0] = next;
		reversing = false;
		if (!isOnElement(tail))
			track.freeElement(tail, trainId);
		// sensors reached by the front and by the rear of the train
		if (track.elementGetSensorId(next) >= 0)
			track.newEvent(trainId, track.elementGetSensorId(next), true);
		if (n > 1 && track.elementGetSensorId(wagonElements[n-1]) >= 0)
			track.newEvent(trainId, track.elementGetSensorId(wagonElements[n-1]), false);
		return true;
	}

	private boolean isOnElement(int element) {
		for (int wagonElement : wagonElements)
			if (wagonElement == element)
				return true;
		return false;
	}

	public void draw(Graphics gr) {
		for (int i = wagonElements.length-1; i >= 0; i--)
			track.drawWagon(gr, wagonElements[i], i == 0 ? colour.darker() : colour, wagonEntries[i]);
	}

	public int[] getWagonElements() {
		return wagonElements;
	}
}
