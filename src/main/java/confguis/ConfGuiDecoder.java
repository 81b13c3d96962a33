package confguis;

import modules.ModuleDecoder;

/**
 * The configuration-GUI of the {@link modules.ModuleDecoder ModuleDecoder}: one output per value of the address inputs.
 */
public class ConfGuiDecoder extends ConfGuiModuleNInputs {

	/**
	 * Five address inputs give 2^5 = 32 outputs.
	 */
	private static final int MAX_NUMBER_ADDRESS_INPUTS = 5;		// 32 outputs

	public ConfGuiDecoder(ModuleDecoder module) { super(module); }

	@Override
	public String getInputNameQualifier() { return "address"; }

	/**
	 * Caps the input-count choices at five address inputs. The minimum is left to the superclass.
	 */
	@Override
	public int getMaxNInputs() { return MAX_NUMBER_ADDRESS_INPUTS; }
}
