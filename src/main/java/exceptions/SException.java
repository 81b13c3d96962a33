package exceptions;

/**
 * Base class of all the exceptions of the simulator.
 */
@SuppressWarnings("serial")
public class SException extends Exception
{
    public SException()
    {
        super();
    }

    public SException(String msg)
    {
        super(msg);
    }
}
