package modules;

import JSON.JsonObjectValue;

import connections.Connection;

import exceptions.SJsonParserException;
import exceptions.SSignalConflictException;

import javax.swing.SwingUtilities;

import simguis.SimGuiSevenSegments;

/**
 * A set of one or more seven-segments displays, each developed on top of its <i>simulation GUI</i>.<br>
 * Many digits - one per seven-segments display - can be shown simultaneously.
 *
 */
public class ModuleSevenSegmentsDisplays extends ModuleHexaDisplays
{
	// Module data
	private static final int N_BITS_SEVEN_SEGMENTS_DISPLAY = 7;
	private static final String MODULE_SEVEN_SEGMENTS_DISPLAYS_NAME = "7-segments displays";


	// Construction
	
	/**
	 * @param name module name
	 * @param nHexaDigits number of displays
	 * @param zColor color for logic 0
	 * @param onColor color for logic 1
	 */
	public ModuleSevenSegmentsDisplays(String name, int nHexaDigits, String zColor, String onColor)
	{
		// Each display takes 7 bits, one per segment.
		super(name, nHexaDigits, N_BITS_SEVEN_SEGMENTS_DISPLAY, zColor, onColor);
	}

	
	public ModuleSevenSegmentsDisplays()
	{
		// By default a single display.
		this(MODULE_SEVEN_SEGMENTS_DISPLAYS_NAME, 1, "Black_White", "Red");
	}

	
	// ------------------------------------ Construction / Destruction from JSON objects ---------------------------------------------

	
	/**
	 * This module uses its superclass reconstruction method
	 * @param jsonObjectValue  the JSON-compatible object containing the data structure
	 * @throws SJsonParserException if there is some error in the conversion process
	 */
	public ModuleSevenSegmentsDisplays(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
	}


	/*
	 * Simulation functions 
	 ***************************************************************************************************************************************/

	
	@Override
	protected SimGuiSevenSegments getNewSimGui()
	{
		return new SimGuiSevenSegments(this);
	}
	
	
    /**
     * Returns the associated <i>simulation GUI</i>
     * @return the 7-segment displays <i>simulation GUI</i>
     */
	@Override
    public SimGuiSevenSegments getSimGui()
    {
    	return (SimGuiSevenSegments)super.getSimGui();
    }

   
	/**
	 * Returns the number of bits per digit
	 * @return the number of bits per digit
	 */
	@Override
	public int getNBitsPerDigit()
	{
		return N_BITS_SEVEN_SEGMENTS_DISPLAY;
	}
	
	
	/*
	 * Component methods
	 ****************************************************************************************************************************/

	
	/**
	 * Returns the name given to the digits of this module
     * @return the name of the digits
     */
	@Override
	public String getNHexaDigitsName()
	{
		return "7-segment displays";
	}
	
	
	/*
	 * Simulation functions
	 ***************************************************************************************************************************************/

	
    /**
     * The update method depends on the GUI, in which each of the seven segments must get the value of one of its bits
     * @throws SSignalConflictException if there is a signal conflict
     */
	@Override
	synchronized public void update() throws SSignalConflictException
	{
		// Update the display when the input changes
		Connection connection = inPin.getSConnection(); 
		// Without a connection, the value and the display are left unchanged.
		if (connection != null)
		{
			// A last broadcast value of -1 is kept as it is. Any other value is replaced by the
			// pin's current signal value.
			value = connection.getLastBroadcastedSignal().getValue();  // get the value last broadcast on the inPin connection
			// The posted GUI update reads the value field when it runs on the Swing event thread,
			// not when it is posted.
			if (value != -1)
				value = inPin.getSignalValue();

			// Update the user interface
			if (getTrueSimGui() != null)  // use true simulation GUI (with actual display)
				SwingUtilities.invokeLater(() -> getSimGui().update(value));
		}
	}
   
}
