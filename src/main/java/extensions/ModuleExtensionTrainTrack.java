/*
 * Connects a ModuleTrainTrack to the addressable-command logic of
 * ModuleExtensionAddressableCommands. getRawWord and setRawWord forward each word access to the
 * track's executeReadCommand and executeWriteCommand. The extension is built either from a bus
 * with an explicit address layout or from a saved JSON object. Saving and transient setup stay
 * with the superclass.
 */
package extensions;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModuleTrainTrack;

public class ModuleExtensionTrainTrack extends ModuleExtensionAddressableCommands {

	/**
	 * Bus-attached form: every addressing setting is handed to the superclass as given.
	 */
	public ModuleExtensionTrainTrack(ModuleTrainTrack container, ModuleExtensionAbstractSlaveBus bus,
			int addrNBits, boolean swaSupport, int nParts, int minPartNBits, String endian) {
		super(container, bus, addrNBits, swaSupport, nParts, minPartNBits, endian);
	}

	public ModuleExtensionTrainTrack(ModuleTrainTrack container,
			JsonObjectValue jsonObjectValue, int addrNBits, boolean swaSupport, int minPartNBits) throws SJsonParserException {
		// Rebuilds from a JSON object; no part count or endian is given here.
		super(container, jsonObjectValue, addrNBits, swaSupport, minPartNBits);
	}

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Adds nothing to the saved JSON beyond the superclass's data.
        super.savePersistentData(jGen);
    }
    
    @Override
    protected void initTransientData() {
    	super.initTransientData();
    }

	@Override
	public ModuleTrainTrack getContainerModule() {
		// Narrows the container to the type that both constructors require.
		return (ModuleTrainTrack) super.getContainerModule();
	}

	@Override
	public int getRawWord(int index) {
		// The index is not translated here; ModuleTrainTrack decides what each index reads.
		return getContainerModule().executeReadCommand(index);
	}

	@Override
	public void setRawWord(int index, int value) {
		// The value is written through the track's write command at the same untranslated index.
		getContainerModule().executeWriteCommand(index, value);
	}

}
