package confguis;

import modules.ModuleInputPeripheral;

/**
 * The configuration-GUI of the {@link modules.ModuleInputPeripheral ModuleInputPeripheral}: the ports are
 * addressed through the address bus, so their number is a power of two.
 */
public class ConfGuiInputPeripheral extends ConfGuiModuleNInputs {

	private static final int MAX_PORTS_EXPONENT = 5;		// 32 ports

	public ConfGuiInputPeripheral(ModuleInputPeripheral module) { super(module); }

	@Override
	public String getInputNameQualifier() { return "port"; }

	/**
	 * Port counts are powers of two with exponents from 0 to 5, that is 1 up to 32 ports.
	 */
	@Override
	public Integer[] getIntegerNInputs() { return getIntegerPowerOf2Array(0, MAX_PORTS_EXPONENT); }
}
