package confguis;

import modules.ModuleGate;

/**
 * The configuration-GUI of the N-bits, P-inputs gates ({@link modules.ModuleGate ModuleGate}) and of the adder.
 */
public class ConfGuiGate extends ConfGuiModuleNInputs {

	/**
	 * Only the minimum is overridden here. The maximum comes from the superclass.
	 */
	public ConfGuiGate(ModuleGate module) { super(module); }

	@Override
	public String getInputNameQualifier() { return "gate"; }

	// A gate has at least two inputs
	@Override
	public int getMinNInputs() { return 2; }
}
