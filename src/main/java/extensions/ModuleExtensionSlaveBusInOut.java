package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.EnPin;
import pins.InPin;
import pins.Pin;

/**
 * Manages the creation and updating of a slave bus that will interface any device bus controller, with separate data
 * in and data out pins and a write pin.<br>
 * <br>
 * It will provide methods to read and write data though this bus when the command, address and data are handled by
 * module variables.
 */
public class ModuleExtensionSlaveBusInOut extends ModuleExtensionAbstractSlaveBus {

    // ----------------
    // Module Field Tags
    // ----------------
    private final static String FIELD_DATA_BUS_IN_PIN = "dataBusInPin";
    private final static String FIELD_WR_PIN = "wrPin";

    // ----------------
    // Bus pin names
    // ----------------
    private final static String DATA_IN_PIN_NAME = "DATA_IN";
    private final static String DATA_OUT_PIN_NAME = "DATA_OUT";
    private final static String WRITE_PIN_NAME = "WR";

    // ------------------
    // attribute members
    // ------------------
    /**
     * States of the slave bus write transaction.
     */
    protected final SlaveBusState IN_OUT_IDLE = new SlaveBusInOutIdle();
    protected final SlaveBusState IN_OUT_WRITING = new SlaveBusInOutWriting();

    // ------------------------------------
    // Slave bus additional hidden sub-pins
    // ------------------------------------
    
    /**
     * Data bus in pin attached to the slave bus as an additional sub-pin.
     */
    protected InPin dataBusInPin;
    
    /**
     * Write pin of the slave bus.
     */
    protected EnPin wrPin;

    // ------------------
    // Module methods
    // ------------------
    public ModuleExtensionSlaveBusInOut(Module container, ModuleExtensionAddressableWords addrData, Pin.Side side) {
        super(container, addrData, side);
        
        dataBusInPin = new InPin(container, DATA_IN_PIN_NAME, getElementNBits());
        dataBusPin.setName(DATA_OUT_PIN_NAME);
        wrPin = new EnPin(container, WRITE_PIN_NAME, 1);
    }

    public ModuleExtensionSlaveBusInOut(Module container, ModuleExtensionAddressableWords addrWords, Pin.Side side, JsonObjectValue jsonObjectValue)
            throws SJsonParserException {

        super(container, addrWords, side, jsonObjectValue);

        dataBusInPin = new InPin(container, jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_IN_PIN));
        dataBusInPin.setElementNBits(addrWords.getElementNBits());
        
        wrPin = new EnPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
    }

    /**
     * Saves the module extension persistent data.
     * 
     * @param jGen JSON file generator. It can be used to add extra data.
     * 
     * @throws IOException JSON data format problems. Communication problems.
     */
    @Override
    public void savePersistentData(final JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        dataBusInPin.save(jGen, FIELD_DATA_BUS_IN_PIN);
        wrPin.save(jGen, FIELD_WR_PIN);
    }

    // ------------------
    // State machine methods
    // ------------------
    @Override
    protected void initSlaveBusState() {
        busState = IN_OUT_IDLE;
    }

    @Override
    public void changeElementNBits(int nBits) {
        super.changeElementNBits(nBits);
        dataBusInPin.changeElementNBits(nBits);
    }

    @Override
    public void updateBus() throws SSignalConflictException {
        super.updateBus();

        sendValueToSlaveBus(addressableWords);
    }

    protected class SlaveBusInOutIdle extends SlaveBusState {

        protected SlaveBusInOutIdle() {
        }

        @Override
        public void processState() throws SSignalConflictException {
            // The write pin at 0 starts a write transaction
            if (isPin(wrPin, 0)) {
                busState = IN_OUT_WRITING;
            }
            
            sendValueToSlaveBus(addressableWords);
        }
    } // End SlaveBusInOutIdle class

    protected class SlaveBusInOutWriting extends SlaveBusState {

        protected SlaveBusInOutWriting() {
        }

        @Override
        public void processState() throws SSignalConflictException {
            // The write pin back at 1 completes the write transaction
            if (isPin(wrPin, 1)) {
                int value = dataBusInPin.getSignalValue();
                int address = (addressBusPin == null) ? 0 : addressBusPin.getSignalValue();
                int nParts = (swaPin == null) ? 1 : (1 << swaPin.getSignalValue());
                addressableWords.setValue(address, nParts, value, false);

                busState = IN_OUT_IDLE;
            }
            
            sendValueToSlaveBus(addressableWords);
        }
    } // End SlaveBusInOutWriting class

} // End class ModuleExtensionSlaveBusInOut
