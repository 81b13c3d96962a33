/*
 * Gives a module a resizable row of output pins, either created from a count, bit width and side
 * or rebuilt from a saved JSON array. savePersistentData writes the pins back under the same field
 * the JSON constructor reads. When the simulation starts, every output is forced to 0 before the
 * base class starts the element. After that, writeOutput sets a pin's value with the module's
 * delay. changeNOutputs grows or shrinks the row, keeping existing pins and refreshing the
 * graphical module.
 */
package core;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.OutPin;
import pins.Pin;

public abstract class ModuleNOutputs extends Module {
    /**
     * JSON key shared by savePersistentData and the JSON constructor.
     */
    private static final String FIELD_N_OUTPUT_PINS_ARRAY = "nOutputPinsArray";

    protected OutPin[] nOutputPinsArray;
    /**
     * Kept equal to the array length by the constructors and changeNOutputs; writeOutput
     * bounds-checks against it.
     */
    protected int nOutputs;

    //**********************************************************************************************

    public ModuleNOutputs(String name, int inputNBits, Pin.Side side, int numberOfOutputs, int outputsNBits) {

        // The first width goes to the Module base, while outputsNBits sets each pin's width.
        super(name, inputNBits);

        nOutputs = numberOfOutputs;
        nOutputPinsArray = new OutPin[nOutputs];

        // numberOfOutputs must be at least 1, since the else branch writes index 0;
        // getOutPinNamePrefix runs before subclass fields are set, so it must not depend on them.
        if (nOutputs > 1) {
            for (int i = 0; i < nOutputs; i += 1) {
                nOutputPinsArray[i] = new OutPin(this, getOutPinNamePrefix() + i, outputsNBits, side);
            }
        } else {
            // A lone pin is named prefix plus "0" when the policy returns true, otherwise just the
            // prefix.
            nOutputPinsArray[0] = new OutPin(this, getOutPinNamePrefix() + (getPolicyIndexNamePin0()? "0" : ""), outputsNBits, side);
        }
    }

    public ModuleNOutputs(String name, int outputNBits, Pin.Side side, int numberOfOutputs) {
        // The same width is used for the module and for every pin.
        this(name, outputNBits, side, numberOfOutputs, outputNBits);
    }

    public ModuleNOutputs(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        nOutputPinsArray = null;

        // A missing field returns null, and an empty array is skipped too, so in both cases the
        // pin array stays null.
        JsonArrayValue outputPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_N_OUTPUT_PINS_ARRAY, null);

        if (outputPinsArray != null) {

            nOutputs = outputPinsArray.getSize();

            if (nOutputs > 0) {
                nOutputPinsArray = new OutPin[nOutputs];
                for (int i = 0; i < nOutputs; i += 1) {
                    // Pins are rebuilt in saved order, so indices survive a save and reload.
                    nOutputPinsArray[i] = new OutPin(this, outputPinsArray.getObjectItemValue(i));
                }
            }
        }
    }

    public abstract String getOutPinNamePrefix();

    //**********************************************************************************************

    @Override
    public void savePersistentData(JsonGenerator jgen) throws IOException {
        super.savePersistentData(jgen);
        jgen.writeFieldName(FIELD_N_OUTPUT_PINS_ARRAY);
        jgen.writeStartArray();
        for (int i = 0; i < nOutputPinsArray.length; i += 1) {
            nOutputPinsArray[i].save(jgen);
        }
        jgen.writeEndArray();
    }

    //**********************************************************************************************

    @Override
    public void resetSim() {
        // Only delegates; outputs are cleared in prepareAndStartElement instead.
        super.resetSim();
    }

    @Override
    public void prepareAndStartElement(boolean simulationIsPlaying) {

        // Each output is forced to 0 with zero delay before super runs, so the element starts from
        // all-zero outputs.
        for (int i = 0; i < nOutputPinsArray.length; i += 1) {
            nOutputPinsArray[i].forceDelayedSignalValue(0, 0);
        }
        super.prepareAndStartElement(simulationIsPlaying);
    }
    
    public boolean getPolicyIndexNamePin0(){
        // true if index was added to name of pin 0, false otherwise
        return true;
    }
    
    public int getNOutputs() {
        return nOutputs;
    }
    
    /**
     * Example: from 2 to 4 outputs, pins 0 and 1 are kept, pin 0 is renamed prefix plus "0", and
     * prefix plus "2" and "3" are created with pin 0's width and side; from 4 to 2, pins 2 and 3
     * are deleted.
     */
    public void changeNOutputs(int newNumberOfOutputs) {
        if (newNumberOfOutputs != nOutputs) {

            // We create new array of OUTs
            OutPin[] newNOutputPinsArray = new OutPin[newNumberOfOutputs];
            // We keep the references of the previous OUTs that still fit
            for (int i = 0; i < Math.min(nOutputs, newNumberOfOutputs); i += 1) {
                newNOutputPinsArray[i] = nOutputPinsArray[i];
            }

            // First pin can be named OUT or OUT0 depending on outputsNumber <= 1 and index name policy
            nOutputPinsArray[0].setName(getOutPinNamePrefix() + ((newNumberOfOutputs > 1 || getPolicyIndexNamePin0()) ? "0" : ""));

            for (int i = nOutputs; i < newNumberOfOutputs; i += 1) {
                newNOutputPinsArray[i] = new OutPin(this, getOutPinNamePrefix() + i, nOutputPinsArray[0].getElementNBits(), nOutputPinsArray[0].getSide());
            }

            for (int i = newNumberOfOutputs; i < nOutputs; i += 1) {
                nOutputPinsArray[i].delete();
            }

            nOutputPinsArray = newNOutputPinsArray;
            nOutputs = newNumberOfOutputs;

            // Runs after array and count are updated so the refresh sees the new pins.
            getGraphModule().refreshGraphPins();
        }
    }
    
    public void writeOutput(int outputIndex, int signalVector) {
        // Out-of-range indices are ignored and any exception from the pin is swallowed, so a
        // failed write gives no signal to the caller.
        if (outputIndex < 0 || outputIndex > nOutputs - 1) {
            return;
        }
        try {
            // The value is set with getModuleDelay() as its delay, not with zero.
            nOutputPinsArray[outputIndex].forceDelayedSignalValue(signalVector, getModuleDelay());
        } catch (Exception e) { }
    }
}
