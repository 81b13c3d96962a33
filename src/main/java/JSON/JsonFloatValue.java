/*
 * Holds one JSON float read from the parser, and reports the type name FLOAT that ensureValueType
 * compares against.
 */
package JSON;

import exceptions.SJsonParserException;

import java.io.IOException;

/**
 * Class that represents a JSON floating point number value.
 * 
 *
 */
public class JsonFloatValue extends JsonParserValue{
    
    public  static final String  NAME  = "FLOAT";
    
    float value;
    
    public JsonFloatValue(SJsonParser jParser) throws IOException, SJsonParserException{
        // The superclass records the parser's current line before the float is read, so errors
        // report where this value began.
        super(jParser);
        value = jParser.readFloatValue();
    }
    
    public String getTypeName(){
        return NAME;
    }
    
    public float getValue(){
        return value;
    }

}
