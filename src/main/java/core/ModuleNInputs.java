/*
 * Gives a module a resizable row of input pins, either created from a count, bit width and side or
 * rebuilt from a saved JSON array. Pin names come from the subclass prefix plus an index, and
 * getPolicyIndexNamePin0 decides whether a lone pin 0 keeps its index. savePersistentData writes
 * the pins under the same field the JSON constructor reads. changeNInputs grows or shrinks the row
 * while keeping existing pins, and readInput returns a pin's signal as an int.
 */
package core;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.Pin;

public abstract class ModuleNInputs extends Module {

    /**
     * JSON key that savePersistentData writes and the JSON constructor reads, so both stay in
     * step.
     */
    private static final String FIELD_N_INPUT_PINS_ARRAY = "nInputPinsArray";
    protected InPin[] nInputPinsArray;
    /**
     * Kept equal to the array length by the constructors and changeNInputs; readInput
     * bounds-checks against it.
     */
    protected int nInputs;

    //**********************************************************************************************

    public ModuleNInputs(String name, int inputNBits, Pin.Side side, int numberOfInputs, int inputsNBits) {

        super(name, inputNBits);

        nInputs = numberOfInputs;
        nInputPinsArray = new InPin[nInputs];

        // numberOfInputs must be at least 1, since the else branch writes index 0;
        // getInPinNamePrefix runs here before subclass fields are set, so it must not depend on
        // them.
        if (nInputs > 1) {
            for (int i = 0; i < nInputs; i += 1) {
                nInputPinsArray[i] = new InPin(this, getInPinNamePrefix() + i, inputsNBits, side);
            }
        } else {
            // A lone pin is named prefix plus "0" when the policy returns true, otherwise just the
            // prefix.
            nInputPinsArray[0] = new InPin(this, getInPinNamePrefix() + (getPolicyIndexNamePin0()? "0" : ""), inputsNBits, side);
        }
    }

    public ModuleNInputs(String name, int inputsNBits, Pin.Side side, int numberOfInputs) {
        // The same width is used for the module and for every pin.
        this(name, inputsNBits, side, numberOfInputs, inputsNBits);
    }

    public ModuleNInputs(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        nInputPinsArray = null;

        // A missing field returns null, and an empty array is skipped too, so in both cases the
        // pin array stays null.
        JsonArrayValue fieldNInputPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_N_INPUT_PINS_ARRAY, null);

        if (fieldNInputPinsArray != null) {

            nInputs = fieldNInputPinsArray.getSize();

            if (nInputs > 0) {
                nInputPinsArray = new InPin[nInputs];
                for (int i = 0; i < nInputs; i += 1) {
                    // Pins are rebuilt in saved order, so indices survive a save and reload.
                    nInputPinsArray[i] = new InPin(this, fieldNInputPinsArray.getObjectItemValue(i));
                }
            }
        }
    }

    public abstract String getInPinNamePrefix();

    //**********************************************************************************************

    @Override
    public void savePersistentData(JsonGenerator jgen) throws IOException {
        super.savePersistentData(jgen);
        jgen.writeFieldName(FIELD_N_INPUT_PINS_ARRAY);
        jgen.writeStartArray();
        for (int i = 0; i < nInputPinsArray.length; i += 1) {
            nInputPinsArray[i].save(jgen);
        }
        jgen.writeEndArray();
    }

    //**********************************************************************************************

    public boolean getPolicyIndexNamePin0() {
        // true if index was added to name of pin 0, false otherwise
        return true;
    }

    public int getNInputs() {
        return nInputs;
    }

    /**
     * Example: from 1 to 3 inputs, pin 0 is kept and renamed prefix plus "0", and prefix plus "1"
     * and "2" are created with pin 0's width and side; from 3 to 1 with the policy false, pins 1
     * and 2 are deleted and pin 0 takes the bare prefix.
     */
    public void changeNInputs(int newNumberOfInputs) {
        if (newNumberOfInputs != nInputs) {

            // We create new array of INs
            InPin[] newNInputPinsArray = new InPin[newNumberOfInputs];
            // We keep the references of the previous INs that still fit
            for (int i = 0; i < Math.min(nInputs, newNumberOfInputs); i += 1) {
                newNInputPinsArray[i] = nInputPinsArray[i];
            }

            // First pin can be named IN or IN0 depending on inputsNumber <= 1 and index name policy
            nInputPinsArray[0].setName(getInPinNamePrefix() + ((newNumberOfInputs > 1 || getPolicyIndexNamePin0()) ? "0" : ""));

            // Create new INs?
            for (int i = nInputs; i < newNumberOfInputs; i += 1) {
                newNInputPinsArray[i] = new InPin(this, getInPinNamePrefix() + i, nInputPinsArray[0].getElementNBits(), nInputPinsArray[0].getSide());
            }

            // Delete elements of the previous array that no longer fit in the new INs array
            for (int i = newNumberOfInputs; i < nInputs; i += 1) {
                nInputPinsArray[i].delete();
            }

            nInputPinsArray = newNInputPinsArray;
            nInputs = newNumberOfInputs;

            // Runs after array and count are updated so the refresh sees the new pins.
            getGraphModule().refreshGraphPins();
        }
    }

    public int readInput(int inputIndex) {
        int signalVector;
        // Out-of-range indices and any exception from the pin both yield 0, so a caller cannot
        // tell a real 0 signal from a failed read.
        if (inputIndex < 0 || inputIndex > nInputs - 1) {
            return 0;
        }
        try {
            signalVector = nInputPinsArray[inputIndex].getSignalValue();
        } catch (Exception e) {
            signalVector = 0;
        }
        return signalVector;
    }
}
