/*
 * Holds sensor events in a bounded first-in first-out list with synchronized access; each event is
 * returned by two dequeue calls, marked on the first and removed on the second.
 */
package modules.train;

import java.util.ArrayList;

public class SensorEventQueue {

	private ArrayList <SensorEvent> events;
	private int size;

	public SensorEventQueue(int size){
		this.size=size;
		events= new ArrayList<SensorEvent>();
	}

	public synchronized void queueEvent(SensorEvent event){
		// When full, the oldest event is dropped to make room.
		if(events.size()==size)
			events.remove(0);
		events.add(event);
	}

	public synchronized SensorEvent dequeue(){

		if (!this.hasElements())
			return null;

		SensorEvent event= events.get(0);
		if (event.shouldRemove()){
			events.remove(0);
			event.removed();
		} else
			event.removeNextStep();

		return event;
	}

	public synchronized boolean hasElements(){
		if (events.size()>0)
			return true;
		else
			return false;
	}

	public synchronized int getNumberOfEvents(){
		return events.size();
	}
}
