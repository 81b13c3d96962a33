/*
 * Abstract base for memory modules that keeps its words in a ModuleExtensionMemory, built either
 * from constructor parameters or from the saved "addressable data" object. That object is written
 * back under the same key, along with the last file path. Simulation reset and data-width changes
 * both zero the whole word array. update hands each step to busInterface, which this class never
 * assigns, so subclasses provide it.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.ModuleExtensionAbstractSlaveBus;
import extensions.ModuleExtensionMemory;

import java.io.IOException;

import simguis.SimGuiMemory;

public abstract class ModuleAbstractMemory extends ModuleWithSimGui
{
	private static final String FIELD_LAST_FILE_PATH = "lastFilePath";

	protected ModuleExtensionAbstractSlaveBus busInterface;
	protected ModuleExtensionMemory addressableData;

	private String lastFilePath;



	public ModuleAbstractMemory(
		String name, 
		int dataNBits, 
		int addrNBits, 
		boolean swaSupport, 
		int nParts, 
		int minPartNBits,
		String endian)
	{
		super(name, dataNBits);
		// Passing null instead of a JSON object makes the extension take its layout from the given
		// address width, part count and endian.
		addressableData = new ModuleExtensionMemory(
			this, 
			null, 
			addrNBits, -1, 32, swaSupport, nParts, minPartNBits, endian);
		lastFilePath = null;
	}



	public ModuleAbstractMemory(JsonObjectValue jsonObjectValue, boolean swaSupport, int minPartNBits) 
		throws SJsonParserException
	{
		super(jsonObjectValue);
		// The address width and part count come from the saved object here, so only swaSupport and
		// minPartNBits are passed in.
		addressableData = new ModuleExtensionMemory(
			this, 
			jsonObjectValue.getObjectFieldValue("addressable data"), 
			-1, 32, swaSupport, minPartNBits);
		// When the field is absent, the path stays null.
		lastFilePath = jsonObjectValue.getStringFieldValue(FIELD_LAST_FILE_PATH, null);
	}



	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException 
	{
		super.savePersistentData(jGen);
		addressableData.save(jGen, "addressable data");
		// lastFilePath may be null, for example when no file path was stored.
		jGen.writeStringField(FIELD_LAST_FILE_PATH, lastFilePath);
	}



	@Override
	public void resetSim()
	{
		super.resetSim();
		cleanMemory();
	}



	@Override
	protected SimGuiMemory getNewSimGui()
	{
		return new SimGuiMemory(this);
	}



	@Override
	public SimGuiMemory getSimGui()
	{
		return (SimGuiMemory)super.getSimGui();
	}



	public ModuleExtensionMemory getAddressableData()
	{
		return addressableData;
	}



	@Override
	public String getNBitsName()
	{
		return "data bits";
	}



	@Override
	public void changeElementNBits(int nBits)
	{
		// The module width is changed first, then the extension's element width. The memory is
		// zeroed afterwards, so no old words are kept at the new width.
		super.changeElementNBits(nBits);
		addressableData.changeElementNBits(nBits);
		cleanMemory();
	}



	@Override
	public boolean canChangeModuleDelay()
	{
		return true;
	}



	/**
	 * Every word in the array is set to 0.
	 */
	private void cleanMemory()
	{
		addressableData.fillWordArray(0);
	}



	public String getLastFilePath()
	{
		return lastFilePath;
	}



	public void setLastFilePath(String filePath)
	{
		lastFilePath = filePath;
	}



	@Override
	public synchronized void update() throws SException
	{
		busInterface.updateBus();
	}
}
