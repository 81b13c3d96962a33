/*
 * Splits the read-write slave bus into two chip selects, CS_DATA for addressableWords and CS_CTRL
 * for addressableControl, and runs a six-state machine over CS_DATA, CS_CTRL, RD and WR. From
 * idle, one chip select at 0 with the other at 1 chooses the target, and RD or WR at 0 chooses a
 * read or a write. Reads send immediately. Writes set the data bus to input and receive the value
 * when the pins return to a release pattern. In idle, both chip selects or both strobes at 0 lead
 * to invalid, which holds the data bus as input until (-1, -1, 1, 1). The address bus width is
 * always the larger of the two targets' widths.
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

public class ModuleExtensionSlaveBusReadWriteDataControl extends ModuleExtensionSlaveBusReadWrite {

  private static final String FIELD_CS_CONTROL_PIN = "csControlPin";
  private static final String CS_DATA_PIN_NAME = "CS_DATA";
  private static final String CS_CONTROL_PIN_NAME = "CS_CTRL";

  protected final SlaveBusState RWDC_INVALID = new SlaveBusRWDCInvalid();
  protected final SlaveBusState RWDC_IDLE = new SlaveBusRWDCIdle();
  protected final SlaveBusState RWDC_READING_DATA = new SlaveBusRWDCReadingData();
  protected final SlaveBusState RWDC_WRITING_DATA = new SlaveBusRWDCWritingData();
  protected final SlaveBusState RWDC_READING_CONTROL = new SlaveBusRWDCReadingControl();
  protected final SlaveBusState RWDC_WRITING_CONTROL = new SlaveBusRWDCWritingingControl();

  protected EnPin csControlPin;
  /**
   * Assigned only after the super constructor returns, so any code run during super construction
   * sees it as null.
   */
  protected ModuleExtensionAddressableCommands addressableControl;

  public ModuleExtensionSlaveBusReadWriteDataControl(Module container,
      ModuleExtensionAddressableWords addrData,
      ModuleExtensionAddressableCommands addrControl, Pin.Side side) {
    super(container, addrData, side);

    addressableControl = addrControl;
    // The override below ignores its argument and recomputes the same maximum. For example, data
    // at 8 bits and control at 3 bits passes 8 to the parent.
    changeAddressBusNBits(Math.max(addrData.getAddressNBits(), addrControl.getAddressNBits()));

    // The inherited CS pin is renamed CS_DATA and serves as the data chip select in every pattern
    // below.
    csPin.setName(CS_DATA_PIN_NAME);
    csControlPin = new EnPin(container, CS_CONTROL_PIN_NAME, 1, Pin.Shape.CIRCLE);
  }

  public ModuleExtensionSlaveBusReadWriteDataControl(Module container,
      ModuleExtensionAddressableWords addrData,
      ModuleExtensionAddressableCommands addrControl, Pin.Side side,
      JsonObjectValue jsonObjectValue) throws SJsonParserException {
    super(container, addrData, side, jsonObjectValue);

    addressableControl = addrControl;
    changeAddressBusNBits(0); // the address bus serves the wider of data and control
    csControlPin = new EnPin(container, jsonObjectValue.getObjectFieldValue(FIELD_CS_CONTROL_PIN));
  }

  @Override
  public void savePersistentData(JsonGenerator jGen) throws IOException {
    super.savePersistentData(jGen);
    csControlPin.save(jGen, FIELD_CS_CONTROL_PIN);
  }

  @Override
  protected void initSlaveBusState() {
    busState = RWDC_INVALID;
  }

  @Override
  public void changeAddressBusNBits(int nBits) {
    // Ignores nBits, so both targets stay addressable. For example, a request of 4 with widths 6
    // and 10 still passes 10.
    super.changeAddressBusNBits(
        Math.max(addressableWords.getAddressNBits(), addressableControl.getAddressNBits()));
  }

  public boolean isCsdCscRdWr(int csdPinValue, int cscPinValue, int rdPinValue, int wrPinValue)
      throws SSignalConflictException {
    // Checks CS_DATA, RD and WR through isCsRdWr before CS_CTRL, and && stops at the first
    // mismatch.
    if (isCsRdWr(csdPinValue, rdPinValue, wrPinValue) && isPin(csControlPin, cscPinValue)) {
      return true;
    }

    return false;
  }

  protected class SlaveBusRWDCInvalid extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      dataBusPin.setModeInput(0);
      if (isCsdCscRdWr(-1, -1, 1, 1)) {
        busState = RWDC_IDLE;
      }
    }
  }

  protected class SlaveBusRWDCIdle extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      // Branches are tried in order and the first match wins. Each of the four transfer branches
      // needs exactly one chip select at 0 and the other at 1.
      if (isCsdCscRdWr(0, 1, 0, 1)) {
        sendValueToSlaveBus(addressableWords);
        busState = RWDC_READING_DATA;
      } else if (isCsdCscRdWr(0, 1, 1, 0)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_WRITING_DATA;
      } else if (isCsdCscRdWr(1, 0, 0, 1)) {
        // A control read sends from addressableControl instead of addressableWords, and the rest
        // of the cycle mirrors the data read.
        sendValueToSlaveBus(addressableControl);
        busState = RWDC_READING_CONTROL;
      } else if (isCsdCscRdWr(1, 0, 1, 0)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_WRITING_CONTROL;
      } else if (isCsdCscRdWr(-1, -1, 0, 0) || isCsdCscRdWr(0, 0, -1, -1)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_INVALID;
      }
    }
  }

  protected class SlaveBusRWDCReadingData extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      // Ends the data read either with CS_CTRL, RD and WR at 1, or when CS_DATA goes to 1 while RD
      // is still at 0.
      if (isCsdCscRdWr(-1, 1, 1, 1) || isCsdCscRdWr(1, 1, 0, 1)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_IDLE;
      } else if (isCsdCscRdWr(-1, -1, -1, 0) || isCsdCscRdWr(-1, 0, -1, -1)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_INVALID;
      }
    }
  }

  protected class SlaveBusRWDCWritingData extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      if (isCsdCscRdWr(-1, 1, 1, 1)) {
        // Takes the written value into the data target on the (-1, 1, 1, 1) release pattern. The
        // data bus was already made an input on entry from idle.
        receiveValueFromSlaveBus(addressableWords);
        busState = RWDC_IDLE;
      } else if (isCsdCscRdWr(-1, -1, 0, -1) || isCsdCscRdWr(-1, 0, -1, -1)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_INVALID;
      }
    }
  }

  protected class SlaveBusRWDCReadingControl extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      // Mirrors the data read with the chip selects swapped: CS_DATA must be at 1 on release, and
      // the abort pattern (0, -1, -1, -1) checks CS_DATA instead of CS_CTRL.
      if (isCsdCscRdWr(1, -1, 1, 1) || isCsdCscRdWr(1, 1, 0, 1)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_IDLE;
      } else if (isCsdCscRdWr(-1, -1, -1, 0) || isCsdCscRdWr(0, -1, -1, -1)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_INVALID;
      }
    }
  }

  protected class SlaveBusRWDCWritingingControl extends SlaveBusState {

    @Override
    public void processState() throws SSignalConflictException {
      if (isCsdCscRdWr(1, -1, 1, 1)) {
        // Stores into addressableControl rather than the data target, then returns to idle.
        receiveValueFromSlaveBus(addressableControl);
        busState = RWDC_IDLE;
      } else if (isCsdCscRdWr(-1, -1, 0, -1) || isCsdCscRdWr(0, -1, -1, -1)) {
        dataBusPin.setModeInput(0);
        busState = RWDC_INVALID;
      }
    }
  }
}
