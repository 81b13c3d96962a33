package exceptions;

/**
 * Occurs when a request cannot be handled due to an unknown element identity.
 */
@SuppressWarnings("serial")
public final class UnknownElementException extends SException
{
    public UnknownElementException(int id)
    {
        this("Element with ID = " + id + " does not exist!");
    }

    public UnknownElementException(String msg)
    {
        super(msg);
    }
}
