package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * Data page fault exception: data cache miss has occured
 * (i.e. an instruction needed data which are not in data cache).
 */
public class DataPageFaultException extends InstructionExecutionException
{
    public DataPageFaultException(ModuleProcessor processor)
    {
        super(processor);
    }
}
