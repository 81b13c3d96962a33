/*
 * Checks the Track model behind a train-track window directly, without the bus. It covers the
 * parsing of track and traffic-light lines, element adjacency, train moves and the sensor event
 * queue. The setup opens traintrack.cir in simulation and takes the Track from the module's
 * Controller frame. The tests then build their own trains on it, with ids 3 and 5 to 12.
 */
package modules.train;

import static application.TestApplication.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the 2D track of a train track in simulation: its files, the adjacency of its elements, the trains'
 * moves and the sensor events (the track's own trains stand still at the left and right sides).
 */
class TrackRulesTest {

	private Track track;

	@BeforeEach
	void simulateTheTrainTrack() throws Exception {
		open("traintrack.cir");
		simulate();
		Object trainTrack = module("Train track");
		// JUnit makes a new instance per test, so track starts null, and the poll ends once the
		// module's Controller frame exists.
		waitUntil(() -> {
			for (Frame frame : Frame.getFrames())
				if (frame instanceof Controller && ((Controller) frame).moduleTrack == trainTrack) track = ((Controller) frame).track;
			return track != null;
		});
	}

	@AfterEach
	void backToDesign() throws Exception {
		design();
	}

	@Test
	void theTrackFileGivesTheElementsTheirPointsNeighboursAndSensors() throws Exception {
		// 39 elements means the valid indices are 0 to 38.
		assertEquals(39, track.wholeTrack.length);
		assertEquals(600, track.getMaxX());
		assertEquals(400, track.getMaxY());
		// Adjacency lists hold neighbour element ids in the order of the element's points, so a
		// switch lists its A, B and C neighbours.
		assertArrayEquals(new int[] {4, 5, 9}, track.wholeTrack[0].getAdjacentElements());	// switch: A, B, C
		assertArrayEquals(new int[] {35, 4}, track.wholeTrack[3].getAdjacentElements());		// corner of the loop
		assertEquals(37, track.wholeTrack[38].getAdjacentElements()[0]);						// end of the siding
		// elementGetSensorId gives -1 for an element without a sensor, such as element 5 and
		// switch 0.
		assertEquals(0, track.elementGetSensorId(6));
		assertEquals(-1, track.elementGetSensorId(5));
		assertEquals(-1, track.elementGetSensorId(0));
		assertTrue(track.wholeTrack[38] instanceof TopElement);

		// A line reads id, type and point coordinates, then an optional sensor keyword and number,
		// matched in either case; without it the sensor id is -1. Type 0 takes points A and B,
		// type 2 adds point C, and type 5 takes A alone. A wrong point count, or type 3, throws
		// TrackParseException.
		assertEquals(-1, track.parseLine("7 0 10 20 30 40").getSensorId());
		assertEquals(9, track.parseLine("7 0 10 20 30 40 SENSOR 9").getSensorId());
		assertArrayEquals(new int[] {30, 40}, track.parseLine("7 0 10 20 30 40 sensor 9").getPointB());
		assertArrayEquals(new int[] {50, 60}, ((DoubleRouter) track.parseLine("7 2 10 20 30 40 50 60")).getPointC());
		assertArrayEquals(new int[] {10, 20}, track.parseLine("7 5 10 20").getPointA());
		for (String wrongLine : new String[] {"7 0 10 20 30", "7 2 10 20 30 40", "7 5 10 20 30 40", "7 3 10 20 30 40"})
			assertThrows(Track.TrackParseException.class, () -> track.parseLine(wrongLine), wrongLine);

		// The traffic-light file gives 10 lights, and a light line of four numbers is rejected.
		assertEquals(10, TrafficLight.parseFile("trafficLights.txt").length);
		assertThrows(TrafficLight.TrafficLightLineParseException.class, () -> TrafficLight.parseLine("1 10 20 30"));
	}

	@Test
	void trainsMoveOneElementAtATimeAlongTheSwitchesStopAtTheEndOfALineAndReverse() throws Exception {
		// Wagon elements are listed front first, and a forward move puts the front on the next
		// adjacent element.
		Train train = new Train(track, 5, Color.green, new int[] {4, 3, 35, 34});	// top left, going right
		train.setSpeed(Train.topSimulatorSpeed, false);
		assertTrue(train.move(false));
		assertArrayEquals(new int[] {0, 4, 3}, train.getWagonElements());
		assertTrue(train.move(false));
		// From 4 the train enters switch 0 by route A and leaves to 9, its C neighbour.
		assertArrayEquals(new int[] {9, 0, 4}, train.getWagonElements());		// the switch goes to its last route
		// freeElement gives 0 for 35, left behind, and -1 for 4, still under the train.
		assertEquals(0, track.freeElement(35, 6));								// the elements left behind are free
		assertEquals(-1, track.freeElement(4, 6));

		// Reversing makes the rear lead: the next move enters 3, behind the last wagon, giving 3,
		// 4, 0.
		train.setSpeed(Train.topSimulatorSpeed, true);
		assertTrue(train.move(false));
		assertArrayEquals(new int[] {3, 4, 0}, train.getWagonElements());		// the last wagon leads back

		Train toTheEnd = new Train(track, 7, Color.pink, new int[] {37, 36, 2, 27});
		toTheEnd.setSpeed(Train.topSimulatorSpeed, false);
		assertTrue(toTheEnd.move(false));
		// Once the front is on 38, the end of the siding, each move returns false and the wagons
		// stay on 38, 37, 36.
		assertFalse(toTheEnd.move(false));										// at the end of the line it stops
		assertFalse(toTheEnd.move(false));
		assertArrayEquals(new int[] {38, 37, 36}, toTheEnd.getWagonElements());

		Train slow = new Train(track, 8, Color.yellow, new int[] {27, 28, 29});
		// At speed 1 the train moves only on the third call in this trace, so lower speeds take
		// more calls per step.
		slow.setSpeed(1, false);
		assertFalse(slow.move(false));
		assertFalse(slow.move(false));
		assertTrue(slow.move(false));
		assertArrayEquals(new int[] {2, 27}, slow.getWagonElements());

		Train heavy = new Train(track, 9, Color.gray, new int[] {21, 20});
		heavy.setSpeed(Train.topSimulatorSpeed, false);
		// With physics the train starts slowly and gains speed over calls, so the first three
		// return false and a move comes within 20.
		for (int tick = 0; tick < 3; tick++)
			assertFalse(heavy.move(true));											// physics: it speeds up step by step
		boolean moved = false;
		for (int tick = 0; tick < 20 && !moved; tick++)
			moved = heavy.move(true);
		assertTrue(moved);
	}

	@Test
	void aTrainCannotBePlacedOnOrRunIntoAnElementHeldByAnotherTrain() throws Exception {
		Train first = new Train(track, 10, Color.red, new int[] {6, 5, 0});
		new Train(track, 11, Color.blue, new int[] {7, 8});
		// Placement throws when an element is held by another train or does not exist, as with 99
		// when there are only 39 elements.
		assertThrows(Train.VehiclePlacementException.class, () -> new Train(track, 12, Color.black, new int[] {7, 8}));
		assertThrows(Train.VehiclePlacementException.class, () -> new Train(track, 12, Color.black, new int[] {99, 1}));
		assertEquals(-1, track.freeElement(7, 10));

		first.setSpeed(Train.topSimulatorSpeed, false);
		// Running into an element held by another train throws from move instead of returning
		// false.
		assertThrows(Train.VehiclePlacementException.class, () -> first.move(false));
	}

	@Test
	void sensorEventsAreQueuedForTheModuleAndEachIsReadInTwoSteps() throws Exception {
		Train train = new Train(track, 3, Color.green, new int[] {5, 0, 4});	// two wagons
		train.setSpeed(Train.topSimulatorSpeed, false);
		// The front wagon, and then the rear, passing sensor 0 on element 6 each queue one event.
		train.move(false);			// front reaches sensor 0
		assertEquals(1, track.sensorEventQueue.getNumberOfEvents());
		train.move(false);			// rear reaches sensor 0
		assertEquals(2, track.sensorEventQueue.getNumberOfEvents());

		SensorEvent front = track.sensorEventQueue.dequeue();
		assertEquals(3, front.getTrainId());
		assertEquals(0, front.getSensorId());
		assertTrue(front.isForwardSensor());
		assertFalse(front.wasRemoved());
		// dequeue returns the same event twice and marks it removed only on the second call, so
		// each event is read in two steps.
		assertSame(front, track.sensorEventQueue.dequeue());
		assertTrue(front.wasRemoved());
		assertFalse(track.sensorEventQueue.dequeue().isForwardSensor());

		// A queue built with 2 holds at most two events: after sensors 0, 1 and 2 it keeps two,
		// and sensor 0 is gone.
		SensorEventQueue queue = new SensorEventQueue(2);
		for (int sensor = 0; sensor < 3; sensor++)
			queue.queueEvent(new SensorEvent(1, true, sensor));
		assertEquals(2, queue.getNumberOfEvents());
		assertEquals(1, queue.dequeue().getSensorId());		// the oldest event is dropped
	}
}
