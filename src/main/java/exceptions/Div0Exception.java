package exceptions;

import core.ModuleProcessor;

@SuppressWarnings("serial")
/**
 * Divide by zero exception: instruction contains illegal
 * operation which is division by zero.
 */
public class Div0Exception extends InstructionExecutionException
{
    public Div0Exception(ModuleProcessor processor)
    {
        super(processor);
    }
}
