package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;

import simguis.SimGuiTrafficLights;

/**
 * Traffic lights driven by a 3-bit input address, developed on top of their own <i>simulation GUI</i>.
 *
 */
public class ModuleTrafficLight extends ModuleWithSimGui
{
	// Serialization fields
	private static final String FIELD_ADDRESS_PIN = "addressPin";

	// Module data
	private static final String MODULE_TRAFFIC_LIGHT_NAME = "Traffic light";
	private static final String ADDRESS_PIN_NAME = "ADDRESS";

	// HDL cells and properties. Other interesting data
	protected InPin addressPin;  // Input address to the lights

	// Simulation data
	private RunningEvent updt;
	/**
	 * The last value read from the address pin, a single int rather than one entry per light.
	 */
	private int fValues;


	// ------------------------------------ Construction / Destruction from static data ---------------------------------------------

	
	/**
	 * Constructs a traffic light module
	 * @param name module name
	 * @param nBits number of bits in word (including  LSB 0 .. MSB n-1)
	 */
	public ModuleTrafficLight(String name, int nBits)
	{
		super(name, nBits);
		// The address input is always 3 bits wide, whatever nBits is. The bit count cannot be
		// changed afterwards.
		addressPin = new InPin(this, ADDRESS_PIN_NAME, 3);
	}
	
	
	/**
	 * Default constructor
	 */
	public ModuleTrafficLight()
	{
		// By default one bit.
		this(MODULE_TRAFFIC_LIGHT_NAME, 1);
	}

	
	// ------------------------------------ Construction / Destruction from JSON objects ---------------------------------------------


	/**
	 * Module reconstruction from a JSON-compatible object
	 * @param jsonObjectValue  the JSON-compatible object containing the data structure
	 * @throws SJsonParserException if there is some error in the conversion process
	 */
	public ModuleTrafficLight(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
		// The pin, including its width, is rebuilt from the saved object.
		addressPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_PIN));
	}


	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException
	{
		super.savePersistentData(jGen);
		addressPin.save(jGen, FIELD_ADDRESS_PIN);
	}


	/*
	 * Simulation methods
	 ***************************************************************************************************************************************/

    
	@Override
	protected void initTransientData()
	{
		super.initTransientData();
		fValues = 0;
		updt = null;
	}

	
	@Override
	public void resetSim()
	{
		super.resetSim();
		// Only the input value is cleared on reset.
		fValues = 0;
	}


	/**
     * Returns a new <i>simulation GUI</i> associated to this module
     * @return a new <i>simulation GUI</i> associated to this module
     */
	@Override
	protected SimGuiTrafficLights getNewSimGui()
	{
		return new SimGuiTrafficLights(this);
	}
	
	
    /**
     * Returns the associated <i>simulation GUI</i>
     * @return the traffic lights <i>simulation GUI</i>
     */
	@Override
    public SimGuiTrafficLights getSimGui()
    {
    	return (SimGuiTrafficLights)super.getSimGui();
    }
	

	/**
	 * Sets false to this module capacity of changing its number of bits
	 */
	@Override
	public boolean canChangeElementNBits()
	{
		return false;
	}
	

	/**
	 * Returns the current input value
	 * @return the current input value
	 */
	public int getValues()
	{
		return fValues;
	}


    /**
     * Updates the module value according to the input address
	 * @throws SException if the input signal cannot be read
     */
	@Override
	synchronized public void update() throws SException
	{
	    // The address is read on every update. The GUI refresh is posted to the Swing event thread
	    // and reads the value when it runs.
	    fValues = addressPin.getSignalValue();
	    if (getTrueSimGui() != null)
	        SwingUtilities.invokeLater(() -> getSimGui().updateGui());
	}

}
