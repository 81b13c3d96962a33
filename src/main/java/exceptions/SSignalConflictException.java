package exceptions;

/**
 * Occurs when trying to set a pin's test bench signal, when the pin is an output,
 * or there is already another pin with a test bench signal connected to the block.
 *
 */
@SuppressWarnings("serial")
public final class SSignalConflictException extends SException
{
    public SSignalConflictException(String msg)
    {
        super(msg);
    }
}
