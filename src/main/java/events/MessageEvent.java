package events;

import core.Element;

/**
 * Request sent to an element through the simulation events: it begins when executed and
 * ends with finishRequest, which runs the sender's reaction.
 */
@SuppressWarnings("serial")
public abstract class MessageEvent extends SimulationEvent
{
    protected SenderReactionWhenRequestFinishes senderReaction; //Run when the request finishes.
    protected boolean requestSuccessful; //Whether the request finished successfully.

    /**
     * Creates new request.
     * @param target Element that should execute the request.
     * @param interval Simulation time units until the request is executed.
     * @param reaction Reaction of the sender when the request finishes (may be null).
     */
    public MessageEvent(Element target, long interval, SenderReactionWhenRequestFinishes reaction)
    {
        super(target, interval);
        senderReaction = reaction;
    }

    /**
     * Begins the execution of the request in the target.
     */
    public abstract void beginRequest();

    /**
     * Finishes the request and runs the sender's reaction.
     * @param success Indicates whether the request was successful.
     */
    public void finishRequest(boolean success)
    {
        requestSuccessful = success;
        if (senderReaction != null) senderReaction.requestHasFinished(this);
    }
}
