/*
 * Holds one JSON integer read at construction: the superclass constructor runs first with the
 * parser, then readIntValue supplies the value getValue returns.
 */
package JSON;

import java.io.IOException;

/**
 * Class that represents a JSON integer number value.
 * 
 *
 */
public class JsonIntValue extends JsonParserValue{
    
    public  static final String  NAME  = "NUMBER";
    
    int value;
    
    public JsonIntValue(SJsonParser jParser) throws IOException{
        super(jParser);
        value = jParser.readIntValue();
    }
    
    public String getTypeName(){
        return NAME;
    }
    
    public int getValue(){
        return value;
    }

}
