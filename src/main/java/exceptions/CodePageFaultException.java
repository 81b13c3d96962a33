package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * Code page fault exception: instruction cache miss has occured
 * (i.e. an instruction needed for continuation of the program
 * is not in instruction cache).
 */
public class CodePageFaultException extends InstructionExecutionException
{
    public CodePageFaultException(ModuleProcessor processor)
    {
        super(processor);
    }
}
