/*
 * Builds an in-memory JSON object from the streaming parser and serves typed lookups of its
 * fields. The constructor reads field-name/value pairs until the closing brace, and each nested
 * value is built recursively by readNextValue, which consumes that value's own tokens. Every typed
 * getter goes through getFieldValue, which either reports absence (default or exception) or checks
 * the stored value's type name via ensureValueType before the caller casts it.
 */
package JSON;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Class that represents a JSON object.
 * 
 *
 */
public class JsonObjectValue extends JsonParserValue{
    
    /**
     * getTypeName returns this, so ensureValueType matches a request for OBJECT against this
     * class.
     */
    public  static final String  NAME  = "OBJECT";
    
    /**
     * Stays null for an empty object such as {}, so every reader checks for null before use.
     */
    private HashMap<String,JsonParserValue>  valuesMap = null;
    /**
     * Missing-field errors cite this closing-brace line, because absence is only certain after the
     * whole object was read.
     */
    private int endObjectLine;
    
    public JsonObjectValue(SJsonParser jParser) throws IOException, SJsonParserException{
        super(jParser);
        // Steps past START_OBJECT; startLine, first set by super at the brace, is then reset to
        // the line of the first inner token.
        jParser.consumeToken();
        startLine = jParser.getLineNumber();
        
        // Each pass consumes one field name and one full value, so the loop stops on the matching
        // END_OBJECT, not on a nested one.
        while(!jParser.isEndObject()){
            if(valuesMap == null) valuesMap = new HashMap<String,JsonParserValue>();
            // A repeated key replaces the earlier value, so {"a":1,"a":2} keeps 2.
            valuesMap.put(jParser.readNextFieldName(),jParser.readNextValue());
        }
        endObjectLine = jParser.getLineNumber();
        // Consumes END_OBJECT so the caller's parser sits on the token after this object.
        jParser.consumeToken();
    }
    
    public int getSize() {
        return valuesMap == null ? 0 : valuesMap.size();
    }
    
    public boolean existsFieldName(String fieldName){
        if(valuesMap == null) return false;
        
        JsonParserValue value = valuesMap.get(fieldName);
        if(value != null) return true;
        
        return false;
    }
    
    public JsonParserValue getFieldValue(String fieldName, String expectedTypeName, boolean mandatory) throws SJsonParserException{
        JsonParserValue value = valuesMap == null ? null : valuesMap.get(fieldName);
        // Absence is reported one of two ways: a mandatory field throws, an optional one returns
        // null for the caller's default.
        if(value == null){
            if(mandatory)
                throw new SJsonParserException(endObjectLine, "The field \"" + fieldName + "\" was not found in the current object context, which started in line " + getLine() + ".");
            else
                return null;
        }
        
        // Throws on a type mismatch, but yields null when STRING is requested and the value is
        // UNDEFINED.
        return value.ensureValueType(expectedTypeName);
    }

    public String getTypeName(){
        return NAME;
    }
    
    public JsonObjectValue getObjectFieldValue(String fieldName, JsonObjectValue defaultValue) throws SJsonParserException{
        JsonObjectValue fieldValue = (JsonObjectValue) getFieldValue(fieldName, JsonObjectValue.NAME, false);
        return fieldValue == null ? defaultValue : fieldValue;
    }
    
    public JsonObjectValue getObjectFieldValue(String fieldName) throws SJsonParserException{
        return (JsonObjectValue) getFieldValue(fieldName, JsonObjectValue.NAME, true);
    }

    public JsonArrayValue getArrayFieldValue(String fieldName, JsonArrayValue defaultValue) throws SJsonParserException {
        JsonArrayValue fieldValue = (JsonArrayValue) getFieldValue(fieldName, JsonArrayValue.NAME, false);
        return fieldValue == null ? defaultValue : fieldValue;
    }

    public JsonArrayValue getArrayFieldValue(String fieldName) throws SJsonParserException {
        return (JsonArrayValue) getFieldValue(fieldName, JsonArrayValue.NAME, true);
    }
    
    public String getStringFieldValue(String fieldName, String defaultValue) throws SJsonParserException{
        JsonStringValue fieldValue = (JsonStringValue) getFieldValue(fieldName, "STRING", false);
        // An UNDEFINED value also arrives here as null, so it yields defaultValue like a missing
        // field.
        return fieldValue == null ? defaultValue : fieldValue.getValue();
    }
    
    public String getStringFieldValue(String fieldName) throws SJsonParserException{
        return ((JsonStringValue) getFieldValue(fieldName, "STRING", true)).getValue();
    }
    
    public int getIntFieldValue(String fieldName, int defaultValue) throws SJsonParserException {
        JsonIntValue fieldValue = (JsonIntValue) getFieldValue(fieldName, "NUMBER", false);
        return fieldValue == null ? defaultValue : fieldValue.getValue();
    }
    
    public int getIntFieldValue(String fieldName) throws SJsonParserException{
        return ((JsonIntValue) getFieldValue(fieldName, "NUMBER", true)).getValue();
    }
    
    public boolean getBooleanFieldValue(String fieldName, boolean defaultValue) throws SJsonParserException {
        JsonBooleanValue fieldValue = (JsonBooleanValue) getFieldValue(fieldName, "BOOLEAN", false);
        return fieldValue == null ? defaultValue : fieldValue.getValue();
    }
    
    public boolean getBooleanFieldValue(String fieldName) throws SJsonParserException{
        return ((JsonBooleanValue) getFieldValue(fieldName, "BOOLEAN", true)).getValue();
    }
    
    public float getFloatFieldValue(String fieldName, float defaultValue) throws SJsonParserException {
        JsonFloatValue fieldValue = (JsonFloatValue) getFieldValue(fieldName, JsonFloatValue.NAME, false);
        return fieldValue == null ? defaultValue : fieldValue.getValue();
    }
    
    public float getFloatFieldValue(String fieldName) throws SJsonParserException{
        return ((JsonFloatValue) getFieldValue(fieldName, JsonFloatValue.NAME, true)).getValue();
    }
}
