/*
 * Parser errors whose message begins with "Line N: ". By default a new line and the application
 * controller's version-check message follow.
 */
package exceptions;

import JSON.SJsonParser;

import core.Element;

@SuppressWarnings("serial")
public class SJsonParserException extends SException
{
    private SJsonParserException(int line, String message, boolean versionCheck)
    {
        super("Line " + line + ": " + message +
                (versionCheck? "\n" + Element.getApplicationController().getCheckVersionMessage() : ""));
    }

    public SJsonParserException(int line, String message)
    {
        this(line, message, true);
    }

    public SJsonParserException(SJsonParser jParser, String message)
    {
        this(jParser.getLineNumber(), message);
    }

    /**
     * Leaves out the version note when wrapping another SJsonParserException, whose message
     * already has it.
     */
    public SJsonParserException(int line, String message, Throwable cause)
    {
        this(line, message + " Cause: " + cause.getMessage(), !(cause instanceof SJsonParserException));
    }
}
