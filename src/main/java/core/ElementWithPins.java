/*
 * Keeps a set of pins for an element and schedules the element's updates through the shared
 * application controller. Pins are registered once each in a vector; a sorted array of them is
 * rebuilt only after the vector changes, and the ID, name and identity lookups all scan that
 * array. Entering simulation mode resets the element, and a simulation start resets it and then
 * queues its first update. An update with zero delay only marks the element modified in the
 * controller, keyed later by the simulation ID when events are removed.
 */
package core;

import JSON.JsonObjectValue;

import application.Globals;

import events.UpdateEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import pins.Pin;

public abstract class ElementWithPins extends Element {
	
	
	// ------------------------------------------------------------------------
	// ---   C S T R U C T O R S                                              ---
	// ------------------------------------------------------------------------
	
	public ElementWithPins( String name, int nBits ) {
		super( name, nBits );
	}
	
	
	public ElementWithPins( JsonObjectValue jsonObjectValue ) throws SJsonParserException {
		super( jsonObjectValue );
	}
	
	
	// ------------------------------------------------------------------------
	// ---   V A R I A B L E   D E C L A R A T I O N                          ---
	// ------------------------------------------------------------------------
	
	protected Vector<Pin>	pinVector;
	private Pin[]			pinArray;		// used to avoid constructing the array of pins each time the array is requested
	private boolean			pinVectorChanged;
	private int 			simulationID;	// ID of this element in the simulation
	
	
	// ------------------------------------------------------------------------
	// ---   M E T H O D S                                                    ---
	// ------------------------------------------------------------------------

	@Override
	protected void initTransientData() {
		// Element's constructors call this before this class's own field initializers run, so the
		// pin fields carry none; adding one would overwrite the values set here.
		super.initTransientData();
		pinVector = new Vector<Pin>();
		pinArray = null;
		// Setting the flag makes the first getPins call build the array, even for an empty vector.
		pinVectorChanged = true;
		// initialize the simulation ID
		simulationID = -1;
	}
	
	
	@Override
	public void prepareAndStartElement( boolean startWhenPrepared ) {
		if( startWhenPrepared )
			startElement();
	}
	
	
	public void startElement() {
		// A zero delay takes the immediate path: the element is marked modified instead of getting
		// an UpdateEvent.
		addUpdateEvent( 0 );
	}
	
	
	public void restartElement( boolean startWhenPrepared ) {
		// The reset runs first so the element starts again from its reset state.
		resetElement();
		prepareAndStartElement( startWhenPrepared );
	}
	
	
	/**
	 * The duplicate check uses the pins' equals; a pin already present is not added again and
	 * false is returned.
	 */
	public boolean addPin( Pin pin ) {
		// check if the pin has not already been registered
		boolean notRegisteredYet = (pinVector.indexOf( pin ) == -1);
		// add the pin
		if( notRegisteredYet ) {
			pinVector.add( pin );
			pinVectorChanged = true;
		}
		return notRegisteredYet;
	}
	
	
	public void removePin( Pin pin ) {
		// The cached array is invalidated only when the vector actually held the pin.
		if( !pinVector.remove( pin ) )
			System.err.println( "Attempt to remove a pin with name \""
								+ pin.getName()
								+ "\" from connection \""
								+ getName()
								+ "\". This pin is not connected to this connection!" );
		else
			pinVectorChanged = true;
	}
	
	
	public int getPinCount() {
		return pinVector.size();
	}
	
	
	public Pin getPinByID( int elementID ) {
		// The scan returns the first match in sorted order, or null when no pin has that ID.
		Pin[] pins = getPins(); 
		for( int i=0; i<pins.length; i++ ) {
			if( (pins[i].getElementID() == elementID) )
				return pins[i];
		}
		return null;
	}
	
	
	public Pin getPinByName( String pinName ) {
		Pin[] pins = getPins(); 
		if( getPins() != null ) {
			for( int i=0; i<pins.length; i++ ) {
				if( pins[i].getName().equals( pinName ) )
					return pins[i];
			}
			return null;
		} else
			return null;
	}
	
	
	public boolean isPinRegistered( Pin pin ) {
		Pin[] pins = getPins(); 
		for( int i=0; i<pins.length; i++ ) {
			if( pins[i] == pin )
				return true;
		}
		return false;
	}
	
	
	public Pin[] getPins() {
		if( pinVectorChanged ) {
			pinArray = pinVector.toArray( new Pin[pinVector.size()] );
			pinVectorChanged = false;
			// sort the pins
			Arrays.sort( pinArray, new Comparator<Pin>() {
				@Override
				public int compare( Pin pin1, Pin pin2 ) {
					// The split cuts at every boundary between digits and non-digits, for example
					// "D10" gives {"D", "10"}.
					String[] s1 = pin1.getName().split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");		// Example "A0" -> {"A" , "0"};
					String[] s2 = pin2.getName().split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
					for( int i=0; i<Math.min(s1.length,s2.length); i++ ) {
						if( s1[i].matches("\\d+") ) {
							// Digit runs compare by length first, so "A2" sorts before "A10": "2"
							// has fewer digits than "10".
							if( s1[i].length() < s2[i].length() )
								return -1;
							else if( s1[i].length() > s2[i].length() )
								return +1;
							// same number of digits: the lexical order is the numeric order
							int returnValue = s1[i].compareTo( s2[i] );
							if( returnValue != 0 )
								return returnValue;
						} else {
							int returnValue = s1[i].compareTo( s2[i] );
							if( returnValue != 0 )
								return returnValue;
						}
					}
					// When one token list is a prefix of the other, the shorter sorts first, for
					// example "A" before "A0".
					if( s1.length < s2.length )
						return -1;
					else if( s1.length > s2.length )
						return +1;
					return 0;
				}
			});
		}
		// return the array of pins
		return pinArray;
	}
	
	
	public void applicationModeChanged( ApplicationMode newApplicationMode ) {
		// Only a switch into simulation mode resets the element; other modes leave it unchanged.
		if( newApplicationMode == ApplicationMode.SIMULATION )
			// reset the simulation
			resetElement();
	}
	
	
	public void simulationHasStarted() {
		restartElement( true );
	}
	
	
	public void simulationHasStopped() {}
	
	
	public void setSimulationID( int simID ) {
		simulationID = simID;
	}
	
	
	public int getSimulationID() {
		return simulationID;
	}
	
	
	public abstract void update() throws SException;	
	
	
	public void addUpdateEvent( long delay ) {
		if( delay == 0 )
			setModified();
		else
			addEvent( new UpdateEvent(this, delay) );
	}
	
	
	@Override
	public void removeEvents() {
		super.removeEvents();
		// The modified mark is removed by simulation ID, which stays -1 until setSimulationID is
		// called.
		applicationController.removeModified( simulationID );
	}
	
	
	public void setModified() {
		applicationController.setModified( this );
	}
	
	
	public boolean isModified() {
		return applicationController.isModified( this );
	}
	
	
}
