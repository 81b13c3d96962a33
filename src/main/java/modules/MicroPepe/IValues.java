package modules.MicroPepe;

/**
 * A set of signals, indexed by (family << 4) | field.
 */
public interface IValues {

	public int get(int index);
}
