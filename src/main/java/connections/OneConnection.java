/*
 * Connection subclass whose update always starts from one fixed SSignal, with reset behaviour
 * inherited unchanged from Connection.
 */
package connections;

import core.SSignal;

import exceptions.SException;

public final class OneConnection extends Connection {

  public OneConnection(ConnectionSegment sConnectionSegment) {
    super(sConnectionSegment);
  }

	/**
	 * updates connection after a simulation reset
	 */
	@Override
	public void resetSim() {
		super.resetSim();
	}

	@Override
	public synchronized void update() throws SException {
		// A new SSignal is built on each call, passing maxValueNBits() as both of its last
		// arguments.
		updateStartingWithSignal(new SSignal(2, maxValueNBits(),maxValueNBits()));
	} // update()

}
