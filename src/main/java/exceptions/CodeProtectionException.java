/*
 * Instruction execution exception for code protection faults, recording the raising processor and
 * its current instruction address.
 */
package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
public class CodeProtectionException extends InstructionExecutionException
{
    public CodeProtectionException(ModuleProcessor processor)
    {
        super(processor);
    }
}
