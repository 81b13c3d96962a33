/*
 * Connects a ModuleTextScreen to the addressable-command logic of
 * ModuleExtensionAddressableCommands. getRawWord and setRawWord pass each word access straight to
 * the text screen's executeReadCommand and executeWriteCommand. The extension is built either from
 * a bus with an explicit address layout or from a saved JSON object. Saving and transient setup
 * are left entirely to the superclass.
 */
package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModuleTextScreen;

public class ModuleExtensionTextScreen extends ModuleExtensionAddressableCommands {

	/**
	 * Bus-attached form: the address width, split-access support, part count, minimum part width
	 * and endian are passed to the superclass unchanged.
	 */
	public ModuleExtensionTextScreen(ModuleTextScreen container, ModuleExtensionAbstractSlaveBus bus,
			int addrNBits, boolean swaSupport, int nParts, int minPartNBits, String endian) {
		super(container, bus, addrNBits, swaSupport, nParts, minPartNBits, endian);
	}

	public ModuleExtensionTextScreen(ModuleTextScreen container,
			JsonObjectValue jsonObjectValue, int addrNBits, boolean swaSupport, int minPartNBits) throws SJsonParserException {
		// Rebuilds from a JSON object; no part count or endian is given here.
		super(container, jsonObjectValue, addrNBits, swaSupport, minPartNBits);
	}

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Writes exactly what the superclass writes; this class adds no fields of its own to the
        // JSON.
        super.savePersistentData(jGen);
    }
    
    @Override
    protected void initTransientData() {
    	super.initTransientData();
    }

	@Override
	public ModuleTextScreen getContainerModule() {
		// Narrows the container to the type that both constructors require.
		return (ModuleTextScreen) super.getContainerModule();
	}

	@Override
	public int getRawWord(int index) {
		// The index goes to the screen unchanged, so its meaning and valid range are set by
		// ModuleTextScreen.
		return getContainerModule().executeReadCommand(index);
	}

	@Override
	public void setRawWord(int index, int value) {
		getContainerModule().executeWriteCommand(index, value);
	}

}
