package modules.MicroPepe;

/**
 * The configuration of the micro-programmed processor.
 */
public interface IConfiguration {

	// whether the processor runs with a pipeline
	public boolean pipeline();

	// the microcode bank in use (0 or 1)
	public int pipeType();
}
