package modules.MicroPepe;

/**
 * A clocked register: write() computes the next value, update() commits it.
 */
public interface IRegister {

	public void write();

	public void update();
}
