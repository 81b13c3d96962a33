package modules.MicroPepe;

/**
 * A signal evaluated once per clock cycle: get() keeps the value of eval()
 * until reset().
 */
public abstract class CachedValue implements IValue {

	private boolean cached = false;
	private int value;

	protected abstract int eval();

	@Override
	public int get() {
		if (!cached) {
			value = eval();
			cached = true;
		}
		return value;
	}

	public void reset() {
		cached = false;
	}
}
