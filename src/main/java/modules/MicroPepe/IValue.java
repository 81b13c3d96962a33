package modules.MicroPepe;

/**
 * A signal of the micro-programmed processor, read once per clock cycle.
 */
public interface IValue {

	public int get();
}
