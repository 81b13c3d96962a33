package events;

import core.ModuleWithToolBar;

/**
 * Request to suspend a module with toolbar. On success the module is marked as suspended.
 */
@SuppressWarnings("serial")
public class SuspendOperationEvent extends ModuleOperationEvent
{
    /**
     * Creates new suspend request, to be executed now.
     * @param module Module which should suspend.
     * @param reaction Reaction of the sender when the request finishes (may be null).
     */
    public SuspendOperationEvent(ModuleWithToolBar module, SenderReactionWhenRequestFinishes reaction)
    {
        super(module, 0, reaction);
    }

    @Override
    public void beginRequest()
    {
        getTarget().beginSuspendRequest(this);
    }

    @Override
    public void finishRequest(boolean success)
    {
        if (success) getTarget().setSuspended(true);
        getTarget().whenSuspendRequestFinishes(this, success);
        super.finishRequest(success);
    }
}
