/*
 * Objects save themselves to a PrintWriter under a property name and load back from a
 * StreamTokenizer.
 */
package core;

import exceptions.SParserException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

public interface ISerializable {
	
	public void save( PrintWriter pw, String propertyName );
	
	public void load( StreamTokenizer st ) throws SParserException, IOException;
	
}
