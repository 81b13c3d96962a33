package events;

import core.ModuleProcessor;

import java.io.File;

@SuppressWarnings("serial")
public class LoadBinaryOperationEvent extends LoadProgramOperationEvent
{
    /**
     * Creates new binary code load operation event.
     * @param module Module processor which should execute the event.
     * @param file Binary code file to be read into instruction cache or memory.
     * @param startWhenLoaded If true, module will be simulated when loaded.
     */
    public LoadBinaryOperationEvent(ModuleProcessor module, File file, boolean startWhenLoaded)
    {
        super(module, file, startWhenLoaded);
    }

    @Override
    public void loadProgramFile(File file)
    {
        getTarget().loadBinaryCodeFile(file);
    }
}
