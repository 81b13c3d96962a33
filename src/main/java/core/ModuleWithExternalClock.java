/*
 * Extends the toolbar module with a flag telling whether the clock comes from outside the module.
 * The flag is saved and loaded under its own JSON key, and the configuration window is narrowed to
 * the type that can edit it.
 */
package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import confguis.ConfGuiModuleWithExternalClock;

import exceptions.SJsonParserException;

import java.io.IOException;

public abstract class ModuleWithExternalClock extends ModuleWithToolBar {
    private static final String FIELD_CLOCK_EXTERNAL = "clockIsExternal";

    protected boolean clockIsExternal;

    public ModuleWithExternalClock(String name, int nBits, boolean autoSimulation, boolean master, int period, boolean clockIsExternal) {
        super(name, nBits, autoSimulation, master, period);
        this.clockIsExternal = clockIsExternal;
    }

    public ModuleWithExternalClock(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        // Files without this field load with the flag set to false.
        clockIsExternal = jsonObjectValue.getBooleanFieldValue(FIELD_CLOCK_EXTERNAL, false);
    }

    @Override
    public void savePersistentData(JsonGenerator jgen) throws IOException {
        super.savePersistentData(jgen);
        // Written after all the superclass fields into the same JSON object.
        jgen.writeBooleanField(FIELD_CLOCK_EXTERNAL, clockIsExternal);
    }

    //************************************************************************

    @Override
    protected ConfGuiModuleWithExternalClock getNewConfigGui() {
        // Module.getConfigGui calls this once to create the window that the narrowed getConfigGui
        // below returns.
        return new ConfGuiModuleWithExternalClock(this);
    }
    @Override
    public ConfGuiModuleWithExternalClock getConfigGui() {
        // The cast holds as long as getNewConfigGui returns this type, because the stored window
        // is only ever created through that method.
        return (ConfGuiModuleWithExternalClock) super.getConfigGui();
    }

    public boolean isClockExternal() {
        return clockIsExternal;
    }
    public void setClockExternal(boolean enable) {
        // Unlike Module.setPosition, changing the flag does not mark the circuit as changed.
        clockIsExternal = enable;
    }

}
