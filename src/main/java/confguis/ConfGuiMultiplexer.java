package confguis;

import modules.ModuleMultiplexer;

/**
 * The configuration-GUI of the {@link modules.ModuleMultiplexer ModuleMultiplexer}: one data input per value of the selection inputs.
 */
public class ConfGuiMultiplexer extends ConfGuiModuleNInputs {

	/**
	 * This caps the count combo at 5 selection inputs instead of the base 32, since each selection
	 * input doubles the data inputs (2^5).
	 */
	private static final int MAX_NUMBER_SELECTION_INPUTS = 5;		// 32 data inputs

	public ConfGuiMultiplexer(ModuleMultiplexer module) { super(module); }

	@Override
	public String getInputNameQualifier() { return "selection"; }

	@Override
	public int getMaxNInputs() { return MAX_NUMBER_SELECTION_INPUTS; }
}
