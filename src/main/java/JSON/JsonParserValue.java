package JSON;

import exceptions.SJsonParserException;

/**
 * Generic class that represents all possible types of JSON values.
 * 
 * Defines the abstract method "getTypeName()" which will be used to disambiguate between possible types in a JSON stream.
 *
 */
public abstract class JsonParserValue{
    
    protected int startLine;
    
    public JsonParserValue(SJsonParser jParser){
        startLine = jParser.getLineNumber();
    }
    
    abstract public String getTypeName();
    
    public int getLine(){
        return startLine;
    }
    
    public JsonParserValue ensureValueType(String expectedTypeName) throws SJsonParserException{
        if(expectedTypeName.equals(getTypeName()))
            return this;
        else
            // Value UNDEFINED can be casted to string and defined as null:
            if(expectedTypeName.equals("STRING") && getTypeName().equals("UNDEFINED")){
                return null;
            }
            else{
                throw new SJsonParserException(getLine(), "Expected value of type \"" + expectedTypeName + "\", but found a value of type \"" + getTypeName() + "\".");
            }
    }
    
}
