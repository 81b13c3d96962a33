/*
 * Adds a read-enable pin (RD) to the slave bus inherited from the parent and drives it with a
 * two-state machine held in busState. In idle, CS and RD both at 0 send the addressed word to the
 * bus and move to reading. Reading re-sends while both stay at 0, and on either of two release
 * patterns sets the data bus to input and returns to idle. The RD pin is saved under the rdPin key
 * after the parent's data and read back from that key.
 */
package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Module;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import java.io.IOException;

import pins.EnPin;
import pins.Pin;

public class ModuleExtensionSlaveBusReadOnly extends ModuleExtensionAbstractSlaveBus {

  private static final String FIELD_RD_PIN = "rdPin";
  private static final String READ_PIN_NAME = "RD";

  /**
   * One object per state is created per instance, and transitions assign these objects to busState
   * rather than creating new ones.
   */
  protected final SlaveBusState READ_ONLY_IDLE = new SlaveBusReadOnlyIdle();
  protected final SlaveBusState READ_ONLY_READING = new SlaveBusReadOnlyReading();

  protected EnPin rdPin;

  public ModuleExtensionSlaveBusReadOnly(Module container,
      ModuleExtensionAddressableWords addrData, Pin.Side side) {
    super(container, addrData, side);
    rdPin = new EnPin(container, READ_PIN_NAME, 1, Pin.Shape.CIRCLE);
  }

  public ModuleExtensionSlaveBusReadOnly(Module container,
      ModuleExtensionAddressableWords addrWords, Pin.Side side,
      JsonObjectValue jsonObjectValue) throws SJsonParserException {
    super(container, addrWords, side, jsonObjectValue);
    rdPin = new EnPin(container, jsonObjectValue.getObjectFieldValue(FIELD_RD_PIN));
  }

  @Override
  public void savePersistentData(JsonGenerator jGen) throws IOException {
    super.savePersistentData(jGen);
    rdPin.save(jGen, FIELD_RD_PIN);
  }

  @Override
  protected void initSlaveBusState() {
    busState = READ_ONLY_IDLE;
  }

  /**
   * CS is checked first, and because of && the RD check (and any SSignalConflictException it could
   * throw) is skipped when CS does not match.
   */
  public boolean isCsRd(int csPinValue, int rdPinValue) throws SSignalConflictException {
    if (isPin(csPin, csPinValue) && isPin(rdPin, rdPinValue)) {
      return true;
    }

    return false;
  }

  protected class SlaveBusReadOnlyIdle extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      if (isCsRd(0, 0)) {
        sendValueToSlaveBus(addressableWords);
        busState = READ_ONLY_READING;
      }
    }
  }

  protected class SlaveBusReadOnlyReading extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      // Either release pattern sets the data bus to input before going idle, while a held 0/0
      // re-sends the current value of addressableWords.
      if (isCsRd(-1, 1) || isCsRd(1, 0)) {
        dataBusPin.setModeInput(0);
        busState = READ_ONLY_IDLE;
      } else if (isCsRd(0, 0)) {
        sendValueToSlaveBus(addressableWords);
      }
    }
  }

}
