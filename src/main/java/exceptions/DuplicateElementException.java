package exceptions;

/**
 * Occurs when there is already an element with the same ID (serial number).
 */
@SuppressWarnings("serial")
public final class DuplicateElementException extends SException
{
    public DuplicateElementException(int id)
    {
        this("Element with ID = " + id + " already exists!");
    }

    public DuplicateElementException(String msg)
    {
        super(msg);
    }
}
