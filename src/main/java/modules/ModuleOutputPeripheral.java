package modules;

import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiOutputPeripheral;

import core.ModuleNOutputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.ModuleExtensionOutputPorts;
import extensions.ModuleExtensionSlaveBusWriteOnly;

import java.io.IOException;

import pins.Pin;

public class ModuleOutputPeripheral extends ModuleNOutputs {

	private static final String MODULE_OUTPUT_PERIPHERAL_NAME = "Output peripheral";

	private static final String OUTPUT_PORT_NAME_PREFIX = "OUT_PORT";
	
	private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
	
	private static final Pin.Side DATA_BUS_SIDE = Pin.Side.LEFT;
	
	private static final int MIN_PORT_WORD_PART_WIDTH = 1;
	
	
	protected ModuleExtensionSlaveBusWriteOnly busInterface;
	protected ModuleExtensionOutputPorts addressablePorts;
	
	
	/* methods */
	
	public ModuleOutputPeripheral(String name, int dataNBits, int addrNBits, int nParts, String endian) {
		super(name, dataNBits, Pin.Side.RIGHT, 1 << addrNBits, dataNBits);

		// create addressable ports (destination)
		addressablePorts = new ModuleExtensionOutputPorts(this, null, addrNBits, HAS_SUBWORD_ADDRESSING_SUPPORT, nParts, MIN_PORT_WORD_PART_WIDTH, endian);
		
		// create Slave Bus
		busInterface = new ModuleExtensionSlaveBusWriteOnly(this, addressablePorts, DATA_BUS_SIDE);
		
		// set Slave Bus in addressable ports
		addressablePorts.setSlaveBus(busInterface);
	}

	
	public ModuleOutputPeripheral() {
		this(MODULE_OUTPUT_PERIPHERAL_NAME, 8, 0, 1, "Big-Endian"); 
	}


	/* JSON methods */

	public ModuleOutputPeripheral(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		
		// create addressable ports and read JSON data
		addressablePorts = new ModuleExtensionOutputPorts(this, jsonObjectValue.getObjectFieldValue("addressable data"), HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_PORT_WORD_PART_WIDTH);
		
		// create Slave Bus and read JSON data
		busInterface = new ModuleExtensionSlaveBusWriteOnly(this, addressablePorts, DATA_BUS_SIDE, jsonObjectValue.getObjectFieldValue("bus interface"));
		
		// set Slave Bus in addressable ports
		addressablePorts.setSlaveBus(busInterface);
	}

	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		
		// save extensions JSON data
		addressablePorts.save(jGen, "addressable data");
		busInterface.save(jGen, "bus interface");
	}
	
	@Override
	public String getOutPinNamePrefix() {
		return OUTPUT_PORT_NAME_PREFIX;
	}
	
	@Override
	public boolean getPolicyIndexNamePin0() {
		return false;
	}

	@Override
	protected ConfGuiOutputPeripheral getNewConfigGui() {
		return new ConfGuiOutputPeripheral(this);
	}
	
	@Override
	public ConfGuiOutputPeripheral getConfigGui() {
		return (ConfGuiOutputPeripheral)super.getConfigGui();
	}


	/**
	 * Change the number of bits of the output ports.
	 * @param nBits the new number of bits.
	 */
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);

		// modify output pins
		for (int i = 0; i < getNOutputs(); i++)
			nOutputPinsArray[i].changeElementNBits(nBits);

		addressablePorts.changeElementNBits(nBits);
	}
	
	
	/* methods for extended interface */
	
	@Override
	public void changeNOutputs(int newNOutputs) {
		if (newNOutputs != nOutputs) {
			super.changeNOutputs(newNOutputs);

			addressablePorts.changeAddressNBits(Globals.log2floor(newNOutputs*addressablePorts.getNWordParts()));
		}
	}

	
	/* methods for aSimModule interface */
	
	/**
	 * Update the state of a ModuleOutputPeripheral.
	 * 
	 * The state of the module is calculated taking into account the value of the inputs,
	 * and setting the outputs after the delay specified by the user.
	 */
	@Override
	public void update() throws SException {
		
		// update the Slave Bus
		busInterface.updateBus();		
	}
}
