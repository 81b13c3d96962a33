/*
 * Connection subclass whose update always starts from one constant SSignal, with reset behaviour
 * inherited unchanged from Connection.
 */
package connections;

import core.SSignal;

import exceptions.SException;

public final class ZeroConnection extends Connection {

  public ZeroConnection(ConnectionSegment sConnectionSegment) {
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
		// Unlike OneConnection, this signal uses literal arguments only and does not call
		// maxValueNBits().
		updateStartingWithSignal(new SSignal(2, 0,-1));
	} // update()

}
