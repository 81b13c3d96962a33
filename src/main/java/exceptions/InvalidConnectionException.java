package exceptions;

/**
 * Occurs when a request cannot be sent to a calling bus block's master.
 *
 */
@SuppressWarnings("serial")
public final class InvalidConnectionException extends SException
{
    public InvalidConnectionException(String msg)
    {
        super(msg);
    }
}
