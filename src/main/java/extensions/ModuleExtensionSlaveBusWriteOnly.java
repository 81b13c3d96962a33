package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.EnPin;
import pins.Pin;

/**
 * Module extension to provide a common configuration for the three typical signals in
 * 6502 for non dynamic buses: CS, WR, DB0-32. It is assumed that WR goes low while CS is low
 * and high before CS is set to high. In such case, when WR goes high, the value for addresses
 * for the modules that support this extension is latched
 */
public class ModuleExtensionSlaveBusWriteOnly extends ModuleExtensionAbstractSlaveBus {
    private static final String FIELD_WR_PIN = "wrPin";

    private static final String WRITE_PIN_NAME = "WR";
    
    protected final SlaveBusState WRITE_ONLY_IDLE = new SlaveBusWriteOnlyIdle();
    protected final SlaveBusState WRITE_ONLY_WRITING = new SlaveBusWriteOnlyWriting();

    protected EnPin wrPin;
    
    protected class SlaveBusWriteOnlyIdle extends SlaveBusState {
        protected SlaveBusWriteOnlyIdle() {
        }
        @Override
        public void processState() throws SSignalConflictException {
            if (isCsWr(0, 0))  {
                dataBusPin.setModeInput(0);
                busState = WRITE_ONLY_WRITING;
           }
        }
    }

    protected class SlaveBusWriteOnlyWriting extends SlaveBusState {
        protected SlaveBusWriteOnlyWriting() {
        }
        @Override
        public void processState() throws SSignalConflictException {
            // CS is not checked here (-1), only the rising edge of WR
            if (isCsWr(-1, 1))  {
                receiveValueFromSlaveBus(addressableWords);
                busState = WRITE_ONLY_IDLE;
           }
        }
    }

    /********************** Basic methods *************************/
    
    public ModuleExtensionSlaveBusWriteOnly(Module container, ModuleExtensionAddressableWords addrData,
            Pin.Side side) {
        super(container, addrData, side);
        wrPin = new EnPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
    }

    public ModuleExtensionSlaveBusWriteOnly(Module container, ModuleExtensionAddressableWords addrWords,
            Pin.Side side, JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(container, addrWords, side, jsonObjectValue);
        wrPin = new EnPin(container, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        wrPin.save(jGen, FIELD_WR_PIN);
    }

    @Override
    protected void initSlaveBusState() {
        busState = WRITE_ONLY_IDLE;
    }

    /*********************** Public methods *********************/
    
    public boolean isCsWr(int csPinValue, int wrPinValue) throws SSignalConflictException {
        if (isPin(csPin, csPinValue) && isPin(wrPin, wrPinValue)) {
            return true;
        }
        return false;
    }

}
