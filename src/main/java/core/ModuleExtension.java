/*
 * Supplies the abstract base for extra parts attached to a Module, with default hooks for the
 * configuration window that do nothing, report no changes and accept all data. Setting the
 * container module also registers the extension in that module's extension list.
 */
package core;

import JSON.JsonObjectValue;

import confguis.ConfGuiModule;

import exceptions.SJsonParserException;

public abstract class ModuleExtension extends ModuleComponent {
    public static final String LITTLE_ENDIAN = "Little-Endian", BIG_ENDIAN = "Big-Endian";

    public ModuleExtension(Module containerModule, int elementNBits) {
        // The name is passed as null here.
        super(containerModule, null, elementNBits);
    }

    public ModuleExtension(Module containerModule, JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(containerModule, jsonObjectValue);
        // When loaded from JSON, the name is replaced by getDefaultName after the superclass has
        // read the object.
        setName(getDefaultName());
    }

    public void setContainerModule(Module containerModule) {
        super.setContainerModule(containerModule);
        // addExtension refuses the same object a second time, so repeated calls leave one entry.
        containerModule.addExtension(this);
    }

    public void selectedNumberOfBitsHasChanged(int newNumberOfSelectedBits) {}

    public void initExtensionComponents(ConfGuiModule containerConfGui) {}

    public void updateGui() {}
    public boolean updateExtensionData() {
        return true;
    }

    public void checkChanges() {}
    public boolean areThereChanges() {
        // Returns false if there have been no edit actions
        return false;
    }

    public boolean areChangesValid() {
        // Returns false if there are changes and they are invalid
        return true;
    }
}
