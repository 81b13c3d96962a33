package events;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation.SimulationStatus;

/**
 * Request to pause a module with toolbar. On success the module becomes PAUSED.
 */
@SuppressWarnings("serial")
public class PauseOperationEvent extends ModuleOperationEvent
{
    /**
     * Creates new pause request, to be executed now.
     * @param module Module which should pause.
     * @param reaction Reaction of the sender when the request finishes (may be null).
     */
    public PauseOperationEvent(ModuleWithToolBar module, SenderReactionWhenRequestFinishes reaction)
    {
        super(module, 0, reaction);
    }

    @Override
    public void beginRequest()
    {
        getTarget().beginPauseRequest(this);
    }

    @Override
    public void finishRequest(boolean success)
    {
        if (success) getTarget().setSimulationStatus(SimulationStatus.PAUSED);
        getTarget().whenPauseRequestFinishes(this, success);
        super.finishRequest(success);
    }
}
