package confguis;

import modules.ModuleOutputPeripheral;

/**
 * The configuration-GUI of the {@link modules.ModuleOutputPeripheral ModuleOutputPeripheral}: the ports are
 * addressed through the address bus, so their number is a power of two.
 */
public class ConfGuiOutputPeripheral extends ConfGuiModuleNOutputs {

	/**
	 * Highest exponent of the port counts offered: the list runs from 2^0 = 1 to 2^5 = 32 ports.
	 */
	private static final int MAX_PORTS_EXPONENT = 5;		// 32 ports

	public ConfGuiOutputPeripheral(ModuleOutputPeripheral module) { super(module); }

	@Override
	public String getOutputNameQualifier() { return "port"; }

	/**
	 * Port counts are powers of two because the ports are selected through the address bus.
	 */
	@Override
	public Integer[] getIntegerNOutputs() { return getIntegerPowerOf2Array(0, MAX_PORTS_EXPONENT); }
}
