package events;

import core.ModuleProcessor;
import core.SimulationStatusInformation;

import java.io.File;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public abstract class LoadProgramOperationEvent extends ModuleOperationEvent
{
    private File fileToLoad;
    protected boolean startWhenReady; //if true, the processor will automatically start when a program is loaded

    /**
     * Creates new load program operation event.
     * @param module Module processor which should execute the event.
     * @param file Assembly (uncompiled) or compiled (binary or hex) program file
     * which will be loaded into the instruction cache/memory.
     * @param startWhenLoaded If true, module will be simulated when loaded.
     */
    public LoadProgramOperationEvent(ModuleProcessor module, File file, boolean startWhenLoaded)
    {
        super(module, 0, null);

        //default sender reaction:
        senderReaction = request ->
        {
            if (requestSuccessful)
            {
                if (getTarget().isSimGuiVisible())
                {
                    SwingUtilities.invokeLater(() ->
                    {
                        getTarget().getSimGui().updateGui();
                    });
                }
                if (startWhenReady) getTarget().startElement();
            }
        };

        fileToLoad = file;
        startWhenReady = startWhenLoaded;
    }

    /**
     * Returns the containing module processor.
     * @return containing module processor.
     */
    @Override
    public ModuleProcessor getTarget()
    {
        return (ModuleProcessor)super.getTarget();
    }

    /**
     * Loads the program file if the target is in standby state.
     * Without a file, the request finishes successfully at once.
     */
    @Override
    public void beginRequest()
    {
        if (fileToLoad == null)
        {
            finishRequest(true);
            return;
        }

        if (getTarget().isStandby()) loadProgramFile(fileToLoad);
        else finishRequest(false);
    }

    /**
     * Finishes the request, setting the target to READY on success.
     * @param success Indicates whether operation was successful or not.
     * (i.e. if target element was in Standby state, or exception occured).
     */
    @Override
    public void finishRequest(boolean success)
    {
        if (success) getTarget().setSimulationStatus(SimulationStatusInformation.SimulationStatus.READY);
        super.finishRequest(success);
    }

    /**
     * Loads the given program file into instruction cache or memory of the
     * containing module processor. Compilation may happen if applicable.
     * @param file File to be loaded into instruction cache or memory.
     */
    public abstract void loadProgramFile(File file);
}
