package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * Excess exception: instruction contains illegal
 * operation, or the instruction
 * does not exist (illegal opcode or syntax).
 */
public class ExcessException extends InstructionExecutionException
{
    public ExcessException(ModuleProcessor processor)
    {
        super(processor);
    }
}
