/*
 * Instruction execution exception for data protection faults, recording the raising processor and
 * its current instruction address.
 */
package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
public class DataProtectionException extends InstructionExecutionException
{
    public DataProtectionException(ModuleProcessor processor)
    {
        super(processor);
    }
}
