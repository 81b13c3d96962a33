package JSON;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import exceptions.SJsonParserException;

import java.io.File;
import java.io.IOException;

/**
 * Builds on top of the faster non-generic JSON Parser provided by the Jackson JSON library
 * to deal with concepts like Objects, fieldNames:value pairs and arrays.
 * 
 * This parser will not get a memory representation of the complete JSON, but only the specific data part needed by the application.
 * To optimize its process, the parser will not get data from token that are not consumed.
 *
 *
 */
public class SJsonParser {
    
    private JsonParser jParser;  // JACKSON JSON parser
    
    public SJsonParser(File file) throws IOException{
        JsonFactory jfactory = new JsonFactory();
        jParser = jfactory.createParser(file);
    
        // Primes the parser so currentToken() is the first token; every method here reads the
        // current token rather than calling nextToken first.
        jParser.nextToken();
    }
    
    /**
     * Scans forward within the current object or array. Nested objects and arrays are skipped
     * whole, and reaching the enclosing END_OBJECT or END_ARRAY consumes it and returns false, so
     * the search never runs past its own context.
     */
    private boolean advanceUntilToken(JsonToken expectedToken, String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException{
        
        // Stores the starting line to throw a more informative exception in case token is not found:
        int expectedInLine = getLineNumber();
        
        while(true){
            if(expectedToken == jParser.currentToken()){
                if(expectedToken != JsonToken.FIELD_NAME)
                    break;
                else
                    if(expectedFieldName.equals(jParser.currentName()))
                        break;
            }
            
            // When not mandatory only the current token is checked, so an optional element must be
            // exactly where the parser stands; nothing is consumed on a miss.
            if(!mandatory)
                return false;
            
            // A null current token means the end of the input was reached.
            if(jParser.currentToken() == null)
                if(expectedToken == JsonToken.FIELD_NAME)
                    throw new SJsonParserException(this, "End of JSON stream reached without finding the field \"" + expectedFieldName + "\", "
                                                                                                 + "expected in line " + expectedInLine);
                else
                    throw new SJsonParserException(this, "End of JSON stream reached without finding the token \"" + expectedToken + "\", "
                                                       + "expected in line " + expectedInLine);
            // If current token is a start object, consume the complete object as a dummy
            if(isStartObject()){
                // Consumes the whole nested structure by recursing through this method, and leaves
                // the parser on the token after it.
                consumeDummyObject();
                continue;
            }
            // If current token is a start array, consume the complete array as a dummy 
            if(isStartArray()){
                consumeDummyArray();
                continue;
            }
            // If current token an end object or array
            if(isEndObject() || isEndArray()){
                // Consumes the closing token of the context before reporting the miss.
                jParser.nextToken();
                return false;
            }
            // Skips a scalar value or a field name that did not match.
            jParser.nextToken();
        }
        return true;
    }
    
    /**
     * Advances the parser to the given input token keeping the following criteria:
     * - if a given element is found: current token will be the next element to read
     * - if a fieldName is found: current token will be the fieldValue
     * - if a given element is not found and mandatory == false: return false and keep the reading position as it was
     * - if a given element is not found and mandatory == true: throw exception
     */
    public boolean consumeToken(JsonToken expectedToken, boolean mandatory) throws IOException, SJsonParserException{
        // Stores the starting line to throw a more informative exception in case element is not found:
        int expectedInLine = getLineNumber();
        // On success advances past the matched token, so the caller stands on whatever follows it.
        boolean found = advanceUntilToken(expectedToken, null, mandatory);
        if(found)
            jParser.nextToken();
        else
            if(mandatory)
                throw new SJsonParserException(this, "The token \"" + expectedToken + "\", expected in line " + expectedInLine + ", was not found in the current object context");
         
        return found;
    }
    
    /**
     * Single unconditional step with no check of what is being consumed.
     */
    public void consumeToken() throws IOException{
        jParser.nextToken();
    }
    
    public boolean isStartObject(){
        if(jParser.currentToken() == JsonToken.START_OBJECT)
            return true;
        else
            return false;
    }
    
    public boolean isEndObject(){
        if(jParser.currentToken() == JsonToken.END_OBJECT)
            return true;
        else
            return false;
    }
    
    /**
     * For "name": { ... } leaves the parser on the first token inside the braces; an absent
     * optional field consumes nothing.
     */
    public boolean consumeObjectHeader(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException{
        if(!consumeFieldName(expectedFieldName, mandatory))
            return false;
        
        consumeObjectHeader(mandatory);
        return true;
    }
    
    public void consumeObjectHeader(String expectedFieldName) throws IOException, SJsonParserException{
        consumeObjectHeader(expectedFieldName, true);
    }
    
    
    public boolean consumeObjectHeader(boolean mandatory) throws IOException, SJsonParserException{
        return consumeToken(JsonToken.START_OBJECT, mandatory);
    }
    
    public void consumeObjectTail() throws IOException, SJsonParserException{
        consumeToken(JsonToken.END_OBJECT, true);
    }
    
    /**
     * Expects the parser on START_OBJECT and leaves it just past the matching END_OBJECT, however
     * deeply nested its content is.
     */
    public void consumeDummyObject() throws IOException, SJsonParserException{
        consumeObjectHeader(true);
        consumeObjectTail();
    }
    
    public boolean isStartArray(){
        if(jParser.currentToken() == JsonToken.START_ARRAY)
            return true;
        else
            return false;
    }
    
    public boolean isEndArray(){
        if(jParser.currentToken() == JsonToken.END_ARRAY)
            return true;
        else
            return false;
    }
    
    public boolean consumeArrayHeader(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException{
        if(!consumeFieldName(expectedFieldName, mandatory))
            return false;
        
        consumeArrayHeader(mandatory);
        return true;
    }
    
    public void consumeArrayHeader(String expectedFieldName) throws IOException, SJsonParserException{
        consumeArrayHeader(expectedFieldName, true);
    }
    
    public boolean consumeArrayHeader(boolean mandatory) throws IOException, SJsonParserException{
        return consumeToken(JsonToken.START_ARRAY, mandatory);
    }
    
    public void consumeArrayTail() throws IOException, SJsonParserException{
        consumeToken(JsonToken.END_ARRAY, true);
    }
    
    /**
     * Expects the parser on START_ARRAY and leaves it just past the matching END_ARRAY, however
     * deeply nested its content is.
     */
    public void consumeDummyArray() throws IOException, SJsonParserException{
        consumeArrayHeader(true);
        consumeArrayTail();
    }
    
    /**
     * On success the current token is the field's value, ready for one of the read*Value methods.
     */
    public boolean consumeFieldName(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException{
        // Stores the starting line to throw a more informative exception in case element is not found:
        int expectedInLine = getLineNumber();
        boolean found = advanceUntilToken(JsonToken.FIELD_NAME, expectedFieldName, mandatory);
        if(found)
            jParser.nextToken();
        else
            if(mandatory)
                throw new SJsonParserException(this, "The field \"" + expectedFieldName + "\", expected in line " + expectedInLine + ", was not found in the current object context");
        
        return found;
     }
    
    public String readStringField(String expectedFieldName, String defaultValue) throws IOException, SJsonParserException{
        // An optional field is found only if it is the current token, so optional fields must be
        // read in the order they appear in the input.
        if(!consumeFieldName(expectedFieldName, false)) return defaultValue;
        return readStringValue();
    }
    
    public String readStringField(String expectedFieldName) throws IOException, SJsonParserException{
        consumeFieldName(expectedFieldName, true);
        return readStringValue();
    }
    
    public int readIntField(String expectedFieldName, int defaultValue) throws IOException, SJsonParserException {
        if(!consumeFieldName(expectedFieldName, false)) return defaultValue;
        return readIntValue();
    }
    
    public int readIntField(String expectedFieldName) throws IOException, SJsonParserException{
        consumeFieldName(expectedFieldName, true);
        return readIntValue();
    }
    
    public boolean readBooleanField(String expectedFieldName, boolean defaultValue) throws IOException, SJsonParserException {
        if(!consumeFieldName(expectedFieldName, false)) return defaultValue;
        return readBooleanValue();
    }
    
    public boolean readBooleanField(String expectedFieldName) throws IOException, SJsonParserException{
        consumeFieldName(expectedFieldName, true);
        return readBooleanValue();
    }
  
    /**
     * getText accepts any token, so this does not check that the value is a string; it then
     * advances past it.
     */
    public String readStringValue() throws IOException {
        String fieldvalue = jParser.getText();
        jParser.nextToken();
        return fieldvalue;
    }
    
    /**
     * Jackson throws if the current token is not numeric.
     */
    public int readIntValue() throws IOException {
        int fieldvalue = jParser.getIntValue();
        jParser.nextToken();
        return fieldvalue;
    }
    
    public float readFloatValue() throws IOException {
        float fieldvalue = jParser.getFloatValue();
        jParser.nextToken();
        return fieldvalue;
    }
    
    public boolean readBooleanValue() throws IOException {
        // Jackson throws unless the current token is true or false.
        boolean fieldvalue = jParser.getBooleanValue();
        jParser.nextToken();
        return fieldvalue;
    }
    
    /**
     * Leaves the parser on the field's value, which readNextValue expects.
     */
    public String readNextFieldName() throws IOException, SJsonParserException{
        if(jParser.currentToken() != JsonToken.FIELD_NAME)
            throw new SJsonParserException(this, "Token \"" + JsonToken.FIELD_NAME + "\" expected, but token \"" + jParser.currentToken() + "\" found.");
        String fieldName = jParser.currentName();
        jParser.nextToken();
        return fieldName;
    }
    
    /**
     * Each branch is handed the parser positioned on the value's first token; JsonObjectValue
     * builds itself from there and leaves the parser after its closing brace.
     */
    public JsonParserValue readNextValue() throws IOException, SJsonParserException{
        
        switch(jParser.getCurrentToken()){
            case START_OBJECT:
                return new JsonObjectValue(this);
            case START_ARRAY:
                return new JsonArrayValue(this);
            case VALUE_STRING:
                return new JsonStringValue(this);
            case VALUE_NUMBER_INT:
                return new JsonIntValue(this);
            case VALUE_NUMBER_FLOAT:
                return new JsonFloatValue(this);
            case VALUE_TRUE:
                return new JsonBooleanValue(this);
            case VALUE_FALSE:
                return new JsonBooleanValue(this);
            case VALUE_NULL:
                return new JsonNullValue(this);
            default:
                // Field names and closing tokens land here, so the parser must stand on a value
                // when this is called.
                throw new SJsonParserException(this, "Unexpected token \"" + jParser.getCurrentToken() + "\"");
        }
    }
    
    /**
     * Jackson reports the line of its current input position, which can lie past the start of the
     * current token.
     */
    public int getLineNumber(){
        return jParser.getCurrentLocation().getLineNr();
    }
    
    public JsonToken getCurrentToken(){
        return jParser.currentToken();
    }
    
    /**
     * Releases the file opened in the constructor.
     */
    public void close() throws IOException{
        jParser.close();
    }
}
