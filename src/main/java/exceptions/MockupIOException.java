/*
 * Exception that puts a fixed prefix before every message, taking the text from a string, a
 * default, or another exception's toString.
 */
package exceptions;

@SuppressWarnings("serial")
public class MockupIOException extends SException
{
    private static String prefix = "Mockup IO Error: ";

    private String msg = null;

    public MockupIOException(String s)
    {
        super(prefix + s);
        // Stored separately so toString returns just the prefixed text, without the class name.
        msg = prefix + s;
    }

    public MockupIOException()
    {
        this("Mockup IO Error.");
    }

    public MockupIOException(Exception e)
    {
        this(e.toString());
    }

    @Override
    public String toString()
    {
        return msg;
    }
}
