/*
 * Adds a WR pin to the read-only slave bus and replaces its state machine with four states,
 * starting in invalid. Invalid keeps the data bus as input until CS, RD and WR match (-1, 1, 1),
 * then goes idle. From idle, CS and RD at 0 with WR at 1 sends the addressed word and enters
 * reading. CS and WR at 0 with RD at 1 makes the data bus an input and enters writing, and the
 * value is received only when the pins return to (-1, 1, 1). Other listed patterns, such as RD and
 * WR both at 0 in idle, lead back to invalid. WR is persisted under wrPin after the parent's
 * fields.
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

public class ModuleExtensionSlaveBusReadWrite extends ModuleExtensionSlaveBusReadOnly {

  private static final String FIELD_WR_PIN = "wrPin";
  private static final String WRITE_PIN_NAME = "WR";

  protected final SlaveBusState READ_WRITE_INVALID = new SlaveBusReadWriteInvalid();
  protected final SlaveBusState READ_WRITE_IDLE = new SlaveBusReadWriteIdle();
  protected final SlaveBusState READ_WRITE_READING = new SlaveBusReadWriteReading();
  protected final SlaveBusState READ_WRITE_WRITING = new SlaveBusReadWriteWriting();

  protected EnPin wrPin;

  public ModuleExtensionSlaveBusReadWrite(Module container,
      ModuleExtensionAddressableWords addrData, Pin.Side side) {
    super(container, addrData, side);
    wrPin = new EnPin(container, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
  }

  public ModuleExtensionSlaveBusReadWrite(Module container,
      ModuleExtensionAddressableWords addrWords, Pin.Side side,
      JsonObjectValue jsonObjectValue) throws SJsonParserException {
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
    // Replaces the read-only start state, so this machine first waits for the release pattern in
    // invalid instead of accepting a transfer straight away.
    busState = READ_WRITE_INVALID;
  }

  public boolean isCsRdWr(int csPinValue, int rdPinValue, int wrPinValue)
      throws SSignalConflictException {

    // Reuses isCsRd, so the checks short-circuit in CS, RD, WR order.
    if (isCsRd(csPinValue, rdPinValue) && isPin(wrPin, wrPinValue)) {
      return true;
    }

    return false;
  }

  protected class SlaveBusReadWriteInvalid extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      // The data bus is set to input on every call while invalid, not only when the state is
      // entered.
      dataBusPin.setModeInput(0);
      if (isCsRdWr(-1, 1, 1)) {
        busState = READ_WRITE_IDLE;
      }
    }
  }

  protected class SlaveBusReadWriteIdle extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      // Branches are tried in order, and the first match wins.
      if (isCsRdWr(0, 0, 1)) {
        sendValueToSlaveBus(addressableWords);
        busState = READ_WRITE_READING;
      } else if (isCsRdWr(0, 1, 0)) {
        dataBusPin.setModeInput(0);
        busState = READ_WRITE_WRITING;
      } else if (isCsRdWr(-1, 0, 0)) {
        dataBusPin.setModeInput(0);
        busState = READ_WRITE_INVALID;
      }
    }
  }

  protected class SlaveBusReadWriteReading extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      if (isCsRdWr(-1, 1, 1)) {
        dataBusPin.setModeInput(0);
        busState = READ_WRITE_IDLE;
      } else if (isCsRdWr(-1, -1, 0)) {
        dataBusPin.setModeInput(0);
        busState = READ_WRITE_INVALID;
      }
    }
  }

  protected class SlaveBusReadWriteWriting extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      if (isCsRdWr(-1, 1, 1)) {
        // The value is received on the release pattern at the end of the write, not when writing
        // began; the data bus was already made an input on entry.
        receiveValueFromSlaveBus(addressableWords);
        busState = READ_WRITE_IDLE;
      } else if (isCsRdWr(-1, 0, -1)) {
        dataBusPin.setModeInput(0);
        busState = READ_WRITE_INVALID;
      }
    }
  }
}
