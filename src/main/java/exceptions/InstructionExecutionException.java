/*
 * Base for faults raised while a processor runs an instruction. The constructor reads the
 * processor's executing instruction address at that moment, so it must be built while the faulting
 * instruction is still current. getTextDescription joins that address with the module name and a
 * caller-supplied flag and text.
 */
package exceptions;

import application.Globals;

import core.ModuleProcessor;

@SuppressWarnings("serial")
public abstract class InstructionExecutionException extends SException
{
    protected ModuleProcessor sourceProcessor;
    protected int instructionAddress;

    public InstructionExecutionException(ModuleProcessor processor)
    {
        sourceProcessor = processor;
        instructionAddress = processor.getExecutingInstructionAddress();
    }

    public int getInstructionAddress()
    {
        return instructionAddress;
    }

    public ModuleProcessor getSourceProcessor()
    {
        return sourceProcessor;
    }

    /**
     * The flag is passed through Globals.log2floor and printed as two uppercase hex digits
     * followed by H.
     */
    public String getTextDescription(int exceptionFlag, String description)
    {
        return "EXCEPTION no. "
                 + String.format("%1$02X", Globals.log2floor(exceptionFlag))
                 + "H in module "
                 + sourceProcessor.getName()
                 + " at address "
                 + sourceProcessor.getAddressHexString(instructionAddress)
                 + ": "
                 + description;
    }
}
