package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * System priviledge exception: user tried to execute instruction which
 * must be run from elevated privilige level.
 */
public class SystemPriviledgeException extends InstructionExecutionException
{
    public SystemPriviledgeException(ModuleProcessor processor)
    {
        super(processor);
    }
}
