package events;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation.SimulationStatus;

/**
 * Request to stop a module with toolbar. On success the module becomes STOPPED and not suspended.
 */
@SuppressWarnings("serial")
public class StopOperationEvent extends ModuleOperationEvent
{
    /**
     * Creates new stop request, to be executed now.
     * @param module Module which should stop.
     * @param reaction Reaction of the sender when the request finishes (may be null).
     */
    public StopOperationEvent(ModuleWithToolBar module, SenderReactionWhenRequestFinishes reaction)
    {
        super(module, 0, reaction);
    }

    @Override
    public void beginRequest()
    {
        getTarget().beginStopRequest(this);
    }

    @Override
    public void finishRequest(boolean success)
    {
        if (success)
        {
            getTarget().setSimulationStatus(SimulationStatus.STOPPED);
            getTarget().setSuspended(false);
        }
        getTarget().whenStopRequestFinishes(this, success);
        super.finishRequest(success);
    }
}
