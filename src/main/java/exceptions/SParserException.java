package exceptions;

/**
 * Error found while reading a circuit in the old text format (see core.ISerializable).
 */
@SuppressWarnings("serial")
public class SParserException extends SException
{
    public SParserException(String msg)
    {
        super(msg);
    }
}
