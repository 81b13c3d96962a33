package core;

/*
 Waits a delay of real time (in milliseconds) in a thread of its own,
 then executes its target.
 */
public class Alarm extends Thread {
	private final int delay;
	private final IAlarmable target;

	public Alarm(int delay, IAlarmable target) {
		this.delay = delay;
		this.target = target;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			return;
		}
		target.execute();
	}
}
