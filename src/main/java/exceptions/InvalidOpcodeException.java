package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * Invalid opcode exception: instruction contains illegal
 * opcode or illegal operation
 * (not supported by the module architecture).
 */
public class InvalidOpcodeException extends InstructionExecutionException
{
    public InvalidOpcodeException(ModuleProcessor processor)
    {
        super(processor);
    }
}
