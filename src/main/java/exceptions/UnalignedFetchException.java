package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * Unaligned fetch exception: the address from where instruction
 * needs to be fetched is not properly aligned in memory
 * for the current mode of the processor.
 */
public class UnalignedFetchException extends InstructionExecutionException
{
    public UnalignedFetchException(ModuleProcessor processor)
    {
        super(processor);
    }
}
