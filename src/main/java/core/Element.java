package core;

import JSON.JsonObjectValue;

import application.Globals;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import events.SimulationEvent;

import exceptions.SJsonParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class Element implements Globals {
	
	protected static final String FIELD_CLASS_NAME				= "className";
	private static final String FIELD_NAME						= "name";
	private static final String FIELD_ELEMENT_ID				= "elementID";
	private static final String FIELD_NUMBER_OF_BITS			= "numberOfBits";
	
	
	public static final int Z								= -1;
	public static final int MAX_ELEMENT_N_BITS 				= 32;
	
	// auto generation of the sequential IDs of the elements
	private int 				elementID;
	private String				elementName;
	private int					elementNBits;
	protected static int		lastElementID = -1;
	
	
	// references to the main classes
	protected static ApplicationController applicationController = (ApplicationController)null;
	
	
	// ------------------------------------------------------------------------
	// ---   C S T R U C T O R S                                            ---
	// ------------------------------------------------------------------------
	
	public Element( String name, int nBits ) {
		// initialize the transient data
		initTransientData();		
		// create the element ID
		setElementID( getNewElementID() );
		// initialize the element name
		setName( name );
		setElementNBits( nBits );
		// modify the state of the circuit
		applicationController.markCircuitChanged();
	}
	
	
	public Element( JsonObjectValue jsonObjectValue ) throws SJsonParserException {
		this( jsonObjectValue, false );
	}
	
	
	// protected load constructor which optionally checks the class name declared in the JSON object
	protected Element( JsonObjectValue jsonObjectValue, boolean elementClassIsKnown ) throws SJsonParserException {
		if( elementClassIsKnown )
			// check if the class of the JSON object is the same as that of this object
			{
				String readClassName = jsonObjectValue.getStringFieldValue( FIELD_CLASS_NAME );
				// extract the simple class name without the package
				readClassName = readClassName.substring( readClassName.lastIndexOf('.') + 1, readClassName.length() );
				if( readClassName.equals("ModuleExtensionMemoryPixelScreen") )
					readClassName = "ModuleExtensionMemoryMediaCenter";
				if( readClassName.equals("ModuleExtensionPixelScreen") )
					readClassName = "ModuleExtensionMediaCenter";
				String expectedClassName = this.getClass().getSimpleName();
				if( !readClassName.equals( expectedClassName ) )
					throw new SJsonParserException( 
							jsonObjectValue.getLine(), 
							"The declared element class \"" + readClassName
							+ "\" is not the expected class \"" + expectedClassName
							+ "\"." );
			}
		
	// initialize the generic data of the element
		// initialize the transient data
		initTransientData();
		setElementID( jsonObjectValue.getIntFieldValue( FIELD_ELEMENT_ID ) );
		// initialize the element name
		setName( jsonObjectValue.getStringFieldValue( FIELD_NAME ) );
		setElementNBits( jsonObjectValue.getIntFieldValue( FIELD_NUMBER_OF_BITS ) );
	}
	
	
	public void savePersistentData( JsonGenerator jGen ) throws IOException {
		jGen.writeNumberField( FIELD_ELEMENT_ID,      getElementID() );
		jGen.writeStringField( FIELD_NAME,            getName() );
		jGen.writeNumberField( FIELD_NUMBER_OF_BITS,  getElementNBits() );
	}
	
	
	protected void initTransientData() {}
	
	
	public void resetSim() {}
	
	
	public void resetElement() {
		resetSim();
	}
	
	
	public abstract void prepareAndStartElement( boolean startWhenPrepared );
	
	
	// ------------------------------------------------------------------------
	// ---   S A V E - L O A D                                                ---
	// ------------------------------------------------------------------------
	
	public void save( JsonGenerator jGen, String fieldName ) throws IOException {
		jGen.writeFieldName( fieldName );
		save( jGen );
	}
	
	
	public void save( JsonGenerator jGen ) throws IOException {
		jGen.writeStartObject();
		jGen.writeStringField( FIELD_CLASS_NAME, this.getClass().getSimpleName() );
		savePersistentData( jGen );
		jGen.writeEndObject();
	}
	
	
	// static factory load constructor
	public static final Element createAndLoad( JsonObjectValue jsonObjectValue ) throws SJsonParserException {
		return Element.createAndLoadInstance(
				jsonObjectValue,
				new Class<?>[] { JsonObjectValue.class },
				new Object[]   { jsonObjectValue } );
	}
	
	
	protected static Element createAndLoadInstance( 
			JsonObjectValue jsonObjectValue,
			Class<?>[] classArray,
			Object[] objectArray ) throws SJsonParserException {
		String className = jsonObjectValue.getStringFieldValue( Element.FIELD_CLASS_NAME );
		// for compatibility with past file formats
		if( className.endsWith("ModulePixelScreen") )
			className = "ModuleMediaCenter";
		
		try {
			Class<?> instanceClass = getClassFromName( className );
			Constructor<?> classConstructor = instanceClass.getConstructor(classArray);
			return (Element)classConstructor.newInstance(objectArray);
		} catch( ClassNotFoundException exception ) {
			throw new SJsonParserException( jsonObjectValue.getLine(), "The class \""
					+ className
					+ "\" has not been found." );
		} catch( NoSuchMethodException exception ) {
			throw new SJsonParserException( jsonObjectValue.getLine(), "The class \""
					+ className
					+ "\" has no load constructor." );
		} catch( InstantiationException exception ) {
			throw new SJsonParserException( jsonObjectValue.getLine(), "The class \""
					+ className
					+ "\" could not be instantiated.", exception.getCause() );
		} catch( IllegalAccessException exception ) {
			throw new SJsonParserException( jsonObjectValue.getLine(), "Cannot access the parser constructor of the class \""
					+ className
					+ "\".", exception.getCause() );
		} catch( InvocationTargetException exception ) {
			throw new SJsonParserException( jsonObjectValue.getLine(), "Exception when executing the parser constructor of class \""
					+ className
					+ "\".", exception.getCause() );
		}
	}
	
	
	public static Class<?> getClassFromName( String className ) throws ClassNotFoundException {
		// extract the simple class name
		int indexLastDot = className.lastIndexOf('.');
		String simpleClassName = (indexLastDot == -1) ?  className :
						className.substring( indexLastDot + 1, className.length() );
		// try to load the simple class name using the list of the possible package names
		int i = 0;
		while( i < PACKAGE_NAME_SEARCH_LIST.length ) {
			try {
				// return the class if found, otherwise we get a ClassNotFoundException
				return Class.forName( PACKAGE_NAME_SEARCH_LIST[i] + "." + simpleClassName );
			} catch( ClassNotFoundException e ) {
				i++;
			}
		}
		// class not found: throws a ClassNotFoundException
		throw new ClassNotFoundException();
	}
	
	
	
	// ------------------------------------------------------------------------
	// ---   M E T H O D S                                                   ---
	// ------------------------------------------------------------------------

	public static ApplicationController getApplicationController() {
		return applicationController;
	}

	
	public static void setApplicationController( ApplicationController simulController ) {
		applicationController = simulController;
	}
	
	
	public String getDefaultName() {
		return this.getClass().getSimpleName() + "_ID:" + getElementID();
	}
	
	
	private int getNewElementID() {
		return ++lastElementID;
	}
	
	
	public int getElementID() {	return this.elementID; }
	
	
	public static final void resetLastElementID() { lastElementID = Z; }
	
	
	protected final void setElementID( int id ) {
		elementID = id;
		// update lastElementID if necessary
		if( lastElementID < elementID )
			lastElementID = elementID;
	}

	
	public final String getName() {	return elementName; }
	
	
	public void setName( String name ) { elementName = (name==null) ? getDefaultName() : name; }
	
	
	public int getElementNBits() {
		return elementNBits;
	}
	
	
	public final void setElementNBits( int nBits ) {
		if( (nBits >= 0) && (nBits <= getMaxElementNBits()) )
			elementNBits = nBits;
		else
			System.err.println( "Error: Illegal number of bits (" + nBits + ") for element \"" 
								+ getName() + "\". It must be between 0 and " + MAX_ELEMENT_N_BITS + "!" );
	}
	
	
	public boolean canChangeElementNBits() {
		return true;
	}
	
	
	public void changeElementNBits( int nBits ) {
		if( canChangeElementNBits() && (nBits != elementNBits) ) {
			setElementNBits( nBits );
		}
	}
	
	
	public int getMaxElementNBits() {
		return MAX_ELEMENT_N_BITS;
	}
	
	
	public int maxValueNBits() {
		return Globals.maxValueNBits(getElementNBits());
	}
	
	
	// ------------------------------------------------------------------------
	// ---   M E T H O D S   T O   M A N A G E   T H E   E V E N T S         ---
	// ------------------------------------------------------------------------
	
	public void addEvent( SimulationEvent event ) {
		applicationController.addEvent( event );
	}
	
	
	public void removeEvents() {
		applicationController.removeEvents( this );
	}
	
	
	// ------------------------------------------------------------------------
	// ---   M E T H O D S   F O R   C O M P A R I N G   T H E   E L E M E N T S ---------
	// ------------------------------------------------------------------------
	
	public boolean isElementOrComponentThereof( Element element ) {
		if( this == element )
			return true;
		else
			return false;
	}
	
	
	public boolean sameAs( Element element ) {
		if( element == null )
			return false;
		if( this.getElementID() == element.getElementID() )
			return true;
		else
			return false;
	}
	
	
	public int compareTo( Element element ) {
		if( element == null )
			// a null element is ordered after this one
			return -1;
		else
			return this.getElementID() - element.getElementID();
	}
	
	
	public String toString() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			JsonFactory jfactory = new JsonFactory();
			// write the JSON representation into the memory stream
			JsonGenerator jGen = jfactory.createGenerator( stream, JsonEncoding.UTF8 );
			jGen.useDefaultPrettyPrinter();
			save( jGen );
			jGen.close();
			return new String( stream.toByteArray(), "UTF-8" );
		} catch( Exception e ) {
			System.err.println("Error on converting element \"" + getName() + "\" to a string. Cause: " + e );
			return null;
		}
	}
	
}
