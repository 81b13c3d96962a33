package modules.MicroPepe;

/**
 * A latch that stays set once set.
 */
public interface ILatch {

	public void set();
}
