/*
 * Holds one JSON boolean read at construction: the superclass constructor runs first with the
 * parser, then readBooleanValue supplies the value that getValue returns.
 */
package JSON;

import java.io.IOException;

/**
 * Class that represents a JSON boolean value.
 * 
 *
 */
public class JsonBooleanValue extends JsonParserValue{
    
    public  static final String  NAME  = "BOOLEAN";
    
    boolean value;
    
    public JsonBooleanValue(SJsonParser jParser) throws IOException{
        super(jParser);
        value = jParser.readBooleanValue();
    }
    
    public String getTypeName(){
        return NAME;
    }
    
    public boolean getValue(){
        return value;
    }

}
