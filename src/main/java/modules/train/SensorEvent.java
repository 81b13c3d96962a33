/*
 * Records which sensor a train passed and whether it was a forward sensor, plus two flags that let
 * the queue hand the same event out twice before dropping it.
 */
package modules.train;

public class SensorEvent {
	private int trainId, sensorId;
	private boolean forwardSensor, shouldRemove, wasRemoved;

	public SensorEvent(int trainId, boolean forwardSensor, int sensorId) {
		this.trainId=trainId;
		this.forwardSensor=forwardSensor;
		this.sensorId=sensorId;
		shouldRemove = false;
	}

	public boolean isForwardSensor() {
		return forwardSensor;
	}

	public int getSensorId() {
		return sensorId;
	}

	public int getTrainId() {
		return trainId;
	}

	public boolean shouldRemove(){
		return shouldRemove;
	}

	/**
	 * Set on the first dequeue, so the next dequeue removes this event from the queue.
	 */
	public void removeNextStep(){
		this.shouldRemove=true;
	}

	public void removed(){
		this.wasRemoved=true;
	}

	public boolean wasRemoved(){
		return this.wasRemoved;
	}

	public String toString(){
		return "Sensor event by train "+trainId+" forwardsensor: "+forwardSensor+" at sensor "+sensorId;
	}
}
