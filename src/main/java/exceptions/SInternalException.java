/*
 * Exception whose message is the given text after "Internal error: ".
 */
package exceptions;

@SuppressWarnings("serial")
public class SInternalException extends SException
{
    public SInternalException(String msg)
    {
        super("Internal error: "+msg);
    }
}
