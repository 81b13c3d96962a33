package core;

/*
 Implemented by pins which generate their own events:
 run is invoked when such an event occurs.
 */
public interface IPinRun {
	public void run( int eventID );
}
