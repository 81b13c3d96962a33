/*
 * Holds one JSON string read at construction: the superclass constructor runs first with the
 * parser, then readStringValue supplies the text getValue returns.
 */
package JSON;

import java.io.IOException;

/**
 * Class that represents a JSON string value.
 * 
 *
 */
public class JsonStringValue extends JsonParserValue{
    
    public  static final String  NAME  = "STRING";
    
    String value;
    
    public JsonStringValue(SJsonParser jParser) throws IOException{
        super(jParser);
        value = jParser.readStringValue();
    }
    
    public String getTypeName(){
        return NAME;
    }
    
    public String getValue(){
        return value;
    }

}
