package modules;

import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiInputPeripheral;

import core.ModuleNInputs;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import extensions.ModuleExtensionInputPorts;
import extensions.ModuleExtensionSlaveBusReadOnly;

import java.io.IOException;

import pins.Pin;

/**
 * Module to implement an input peripheral.
 * <p>
 * It provides a certain number of inputs that can be read as a memory-mapped peripheral through a
 * single data bus.
 * <p>
 * Optionally, the inputs can grouped in words of several bits to provide a certain amount of
 * addressable inputs through the data bus, depending on the address size.
 * <p>
 * For that purpose, two extension modules implement the different types of supported inputs and the 
 * bus interface:
 * <ul>
 *   <li> A ModuleExtensionInputPorts object is used to implement the addressable inputs.
 *   <li> A ModuleExtensionSlaveBusReadOnly object is used to provide the functionality related to the bus interface.
 * </ul>
 *
 */
public class ModuleInputPeripheral extends ModuleNInputs {
    
    private static final String MODULE_INPUT_PERIPHERAL_NAME = "Input peripheral";
    
    // Prefix of the names assigned to the input pins
    private static final String INPUT_PORT_NAME_PREFIX = "IN_PORT";

    
    /**
     * Only the JSON constructor uses this constant; the parameter constructor passes true
     * directly.
     */
    private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;
    private static final Pin.Side DATA_BUS_SIDE = Pin.Side.LEFT;
    
    // Minimum width of a part of a word that can be accessed independently, in number of bits.
    // The default value set for this peripheral is 1.
    private static final int MIN_PORT_WORD_PART_WIDTH = 1;
    
    // Data bus interface
    protected ModuleExtensionSlaveBusReadOnly busInterface;
    
    // Addressable input ports
    protected ModuleExtensionInputPorts addressablePorts;
    

    public ModuleInputPeripheral(String name, int dataNBits, int addrNBits, int nParts, String endian) {
        // Creates 1 << addrNBits input ports, each dataNBits wide. addrNBits 2 gives 4 ports, and
        // 0 gives a single port.
        super(name, dataNBits, Pin.Side.RIGHT, 1 << addrNBits, dataNBits);
        
        // The slave bus is passed as null because the bus interface can only be built once the
        // ports exist.
        addressablePorts = new ModuleExtensionInputPorts(
                this,
                null,
                addrNBits,
                true,
                nParts,
                MIN_PORT_WORD_PART_WIDTH,
                endian);
        
        busInterface = new ModuleExtensionSlaveBusReadOnly(this, addressablePorts,
                DATA_BUS_SIDE);
        // The ports and the bus interface refer to each other. This call closes that link, and
        // both constructors must do it.
        addressablePorts.setSlaveBus(busInterface);
    }
    
    public ModuleInputPeripheral() {
        this(MODULE_INPUT_PERIPHERAL_NAME, 8, 0, 1, "Big-Endian");
    }
    
    public ModuleInputPeripheral(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        
        addressablePorts = new ModuleExtensionInputPorts(
                this, jsonObjectValue.getObjectFieldValue("addressable data"), HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_PORT_WORD_PART_WIDTH);
        
        busInterface = new ModuleExtensionSlaveBusReadOnly(
                this, addressablePorts, DATA_BUS_SIDE, jsonObjectValue.getObjectFieldValue("bus interface"));
        addressablePorts.setSlaveBus(busInterface);
    }
    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        
        addressablePorts.save(jGen, "addressable data");
        busInterface.save(jGen, "bus interface");
    }
    
    @Override
    protected void initTransientData() {
        super.initTransientData();
    }
    
    /*----------------------*/
    /* Configuration method */
    /*----------------------*/
    
    @Override
    public String getInPinNamePrefix() {
        return INPUT_PORT_NAME_PREFIX;
    }
    
    @Override
    public boolean getPolicyIndexNamePin0() {
        return false;
    }
    
    @Override
    protected ConfGuiInputPeripheral getNewConfigGui() {
        return new ConfGuiInputPeripheral(this);
    }
    
    @Override
    public ConfGuiInputPeripheral getConfigGui() {
        return (ConfGuiInputPeripheral) super.getConfigGui();
    }
    
    /*------------------------*/
    /* Simulation gui methods */
    /*------------------------*/
    
    @Override
    public void changeElementNBits(int nBits) {
        super.changeElementNBits(nBits);

        // Each input pin is resized along with the word width held by the addressable ports.
        for (int i = 0; i < this.getNInputs(); i++) {
            nInputPinsArray[i].changeElementNBits(nBits);
        }
        
        addressablePorts.changeElementNBits(nBits);
    }
    
    @Override
    public void changeNInputs(int newNInputs) {

        // An unchanged count returns early, so the address width is not recomputed.
        if (newNInputs != nInputs) {
            super.changeNInputs(newNInputs);

            // Address bits cover every part of every input. For example, 4 inputs of 2 parts each
            // give 8 locations, which is 3 address bits.
            addressablePorts.changeAddressNBits(Globals.log2floor(newNInputs * addressablePorts.getNWordParts()));
        }
    }
    
    /*------------------------*/
    /* Simulation and update  */
    /*------------------------*/
    
    @Override
    public void update() throws SSignalConflictException {
        // All reading and driving of the data bus is delegated to the bus interface.
        busInterface.updateBus();
    }
}
