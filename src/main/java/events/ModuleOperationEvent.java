package events;

import core.ModuleWithToolBar;

/**
 * Request to a module with toolbar. The module executes one request at a time: while it is busy,
 * the request is tried again in the next simulation time unit.
 */
@SuppressWarnings("serial")
public abstract class ModuleOperationEvent extends MessageEvent
{
    /**
     * Creates new module operation request.
     * @param module Module which should execute the request.
     * @param interval Simulation time units until the request is executed.
     * @param reaction Reaction of the sender when the request finishes (may be null).
     */
    public ModuleOperationEvent(ModuleWithToolBar module, long interval, SenderReactionWhenRequestFinishes reaction)
    {
        super(module, interval, reaction);
    }

    @Override
    public ModuleWithToolBar getTarget()
    {
        return (ModuleWithToolBar)super.getTarget();
    }

    @Override
    public void execute()
    {
        if (getTarget().acceptRequestIfNotBusy(this)) beginRequest();
        else
        {
            schedule(1);
            getTarget().sendRequest(this);
        }
    }

    /**
     * Frees the module from this request, then runs the sender's reaction.
     */
    @Override
    public void finishRequest(boolean success)
    {
        requestSuccessful = success;
        getTarget().requestExecutionHasFinished(this);
        super.finishRequest(success);
    }
}
