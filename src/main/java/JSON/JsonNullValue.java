package JSON;

import java.io.IOException;

/**
 * Class that represents the JSON null value (an undefined value).
 * 
 *
 */
public class JsonNullValue extends JsonParserValue{
    
    public  static final String  NAME  = "UNDEFINED";
    
    public JsonNullValue(SJsonParser jParser) throws IOException{
        super(jParser);
        jParser.consumeToken();
    }
    
    public String getTypeName(){
        return NAME;
    }

}
