package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A plain piece of track between a point A and a point B, with an optional sensor.
 * It is also the base of every other track element (routers, intersections and top elements).
 */
public class TrainTrackElement {
	protected ApplicationController simulator;
	protected int idElement;
	protected int[] pointA = new int[2];
	protected int[] pointB = new int[2];
	// elements linked at point A (index 0) and at point B (index 1)
	private int[] adjacentElements = {-1, -1};
	private int sensorId = -1;
	// id of the train holding the element, -1 when free
	private int reservedByTrain = -1;

	/**
	 * Constructor
	 *
	 * @param ints {ax, ay, bx, by[, sensorId]}; subclasses pass their own points after A and B, a top element only A
	 */
	public TrainTrackElement(ApplicationController sim, int id, int[] ints) {
		simulator = sim;
		idElement = id;
		pointA[0] = ints[0];
		pointA[1] = ints[1];
		if (ints.length >= 4) {
			pointB[0] = ints[2];
			pointB[1] = ints[3];
		} else {
			pointB[0] = ints[0];
			pointB[1] = ints[1];
		}
		if (ints.length == 5)
			sensorId = ints[4];
	}

	public int getElementId() {
		return idElement;
	}

	public int[] getPointA() {
		return pointA;
	}

	public int[] getPointB() {
		return pointB;
	}

	public int[] getAdjacentElements() {
		return adjacentElements;
	}

	/**
	 * Sets the adjacent element id
	 *
	 * @param element element id
	 * @param point index of the point of this element (0 = A, 1 = B)
	 */
	public void setAdjacentElements(int element, int point) {
		adjacentElements[point] = element;
	}

	public int getSensorId() {
		return sensorId;
	}

	/**
	 * draw the element to the screen
	 *
	 * @param entryElement id of the element where the train came from, -1 to draw the track itself
	 */
	public void draw(Graphics gr, int entryElement, Color colour) {
		int lineSize = 3;
		int[] x = new int[4];
		int[] y = new int[4];
		if (pointB[0] != pointA[0]) {
			x[0] = pointA[0]; x[1] = pointB[0]; x[2] = pointB[0]; x[3] = pointA[0];
			y[0] = pointA[1]-lineSize; y[1] = pointB[1]-lineSize; y[2] = pointB[1]+lineSize; y[3] = pointA[1]+lineSize;
		} else {
			x[0] = pointA[0]-lineSize; x[1] = pointB[0]-lineSize; x[2] = pointB[0]+lineSize; x[3] = pointA[0]+lineSize;
			y[0] = pointA[1]; y[1] = pointB[1]; y[2] = pointB[1]; y[3] = pointA[1];
		}
		gr.setColor(colour);
		gr.fillPolygon(x, y, 4);
		gr.setColor(Color.black);
		gr.drawPolygon(x, y, 4);
		// a sensor is marked in the middle of the track
		if (sensorId >= 0 && entryElement == -1) {
			gr.setColor(Color.blue);
			gr.fillRect((pointA[0]+pointB[0])/2-2, (pointA[1]+pointB[1])/2-lineSize-3, 4, 2*lineSize+6);
		}
		gr.setColor(colour);
	}

	/**
	 * Returns the id of the next element for a train on this element
	 *
	 * @param entryElement id of the element where the train came from (this element's id when the train starts here)
	 * @param reversing if the train is reversing (it goes back to the element it came from)
	 * @param ABDirection direction of a train starting here
	 * @return id of the next element, -1 when there is none
	 */
	public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {
		int[] adjacent = getAdjacentElements();
		if (entryElement == idElement)
			return ABDirection ? adjacent[1] : adjacent[0];
		if (entryElement != adjacent[0] && entryElement != adjacent[1]) {
			simulator.getApplicationGui().printSimulationMessage("OOPS in TrainTrackElement id: "+idElement+" the entryElement was: "+entryElement);
			return -1;
		}
		if (reversing)
			return entryElement;
		return entryElement == adjacent[0] ? adjacent[1] : adjacent[0];
	}

	/**
	 * Reserves the element for a train
	 *
	 * @return 0 when reserved, -1 when another train holds it
	 */
	public int reserveElement(int entryElement, int trainId) {
		if (reservedByTrain != -1 && reservedByTrain != trainId) {
			simulator.getApplicationGui().printSimulationMessage("TrainTrackElement id: "+idElement+" - Error track already had a train element on it");
			return -1;
		}
		reservedByTrain = trainId;
		return 0;
	}

	/**
	 * Frees the element held by a train
	 *
	 * @return 0 when freed, -1 when another train holds it
	 */
	public int freeElement(int trainId) {
		if (reservedByTrain != trainId && reservedByTrain != -1)
			return -1;
		reservedByTrain = -1;
		return 0;
	}

	// A plain element has no position to change
	public void pullTowardFirst() {
	}

	public void pullTowardLast() {
	}
}
