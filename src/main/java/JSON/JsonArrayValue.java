/*
 * Parses a JSON array from an SJsonParser when constructed, reading element values one after
 * another until the parser reports the array's end. It then gives index access that checks the
 * bounds and the element type, and its typed getters cast the checked element and unwrap its
 * value.
 */
package JSON;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a JSON array.
 * 
 *
 */
public class JsonArrayValue extends JsonParserValue{
    
    public  static final String  NAME  = "ARRAY";
    
    private List<JsonParserValue> valuesArray = null;
    
    public JsonArrayValue(SJsonParser jParser) throws IOException, SJsonParserException{
        super(jParser);
        // Skips the opening token, so the loop below starts at either the first element or the end
        // of the array.
        jParser.consumeToken();
        startLine = jParser.getLineNumber();
        
       
        while(!jParser.isEndArray()){
            // The list is created only when a first element exists, so an empty array leaves it
            // null and getSize reports 0.
            if(valuesArray == null) valuesArray = new ArrayList<JsonParserValue>();
            valuesArray.add(jParser.readNextValue());
        }
        // Consumes the closing token, leaving the parser positioned after this array.
        jParser.consumeToken();
        
    }
    
    public String getTypeName(){
        return NAME;
    }

    public int getSize() {
        return valuesArray == null ? 0 : valuesArray.size();
    }
    
    public JsonParserValue getItemValue(int index, String expectedTypeName) throws SJsonParserException{
        // With 3 elements the valid indices are 0 to 2; index 3 or -1 throws, reported against
        // this array's line.
        if(index < 0 || index >= getSize()){
            throw new SJsonParserException(getLine(), "Outside range access to the array that starts in this line, with index = " + index + ".");
        }
        // ensureValueType checks the element against the expected type name before the typed
        // getters below cast it.
        return valuesArray.get(index).ensureValueType(expectedTypeName);
    }

    public JsonObjectValue getObjectItemValue(int index) throws SJsonParserException {
        return (JsonObjectValue) getItemValue(index, JsonObjectValue.NAME);
    }
    
    public JsonArrayValue getArrayItemValue(int index) throws SJsonParserException {
        return (JsonArrayValue) getItemValue(index, NAME);
    }
        
    public String getStringItemValue(int index) throws SJsonParserException {
        return ((JsonStringValue) getItemValue(index, "STRING")).getValue();
    }
    
    public int getIntItemValue(int index) throws SJsonParserException {
        return ((JsonIntValue) getItemValue(index, "NUMBER")).getValue();
    }
    
    public boolean getBooleanItemValue(int index) throws SJsonParserException {
        return ((JsonBooleanValue) getItemValue(index, "BOOLEAN")).getValue();
    }
    
    
    public float getFloatItemValue(int index) throws SJsonParserException {
        return ((JsonFloatValue) getItemValue(index, JsonFloatValue.NAME)).getValue();
    }
}
