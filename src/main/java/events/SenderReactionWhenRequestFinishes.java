package events;

/**
 * Reaction of the sender of a request, run when the request finishes.
 */
@FunctionalInterface
public interface SenderReactionWhenRequestFinishes
{
    void requestHasFinished(MessageEvent request);
}
