package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * This exception occurs when the program attempts to write to a
 * read-only memory (ROM).
 */
public class ReadOnlyException extends InstructionExecutionException
{
    public ReadOnlyException(ModuleProcessor processor)
    {
        super(processor);
    }
}
