package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * Unaligned data access: the address of data to be accessed
 * is not properly aligned in memory.
 */
public class UnalignedDataAccessException extends InstructionExecutionException
{
    public UnalignedDataAccessException(ModuleProcessor processor)
    {
        super(processor);
    }
}
