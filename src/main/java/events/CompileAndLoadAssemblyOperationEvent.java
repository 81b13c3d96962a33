package events;

import core.ModuleProcessor;

import java.io.File;

@SuppressWarnings("serial")
public class CompileAndLoadAssemblyOperationEvent extends LoadProgramOperationEvent
{
    /**
     * Creates new compile assembly and instruction cache load operation event.
     * @param module Module processor which should execute the event.
     * @param file Assembly code file to be compiled and read into instruction cache.
     * @param startWhenLoaded If true, module will be simulated when loaded.
     */
    public CompileAndLoadAssemblyOperationEvent(ModuleProcessor module, File file, boolean startWhenLoaded)
    {
        super(module, file, startWhenLoaded);
    }

    @Override
    public void loadProgramFile(File file)
    {
        getTarget().compileAndLoadAssemblyFile(file);
    }
}
