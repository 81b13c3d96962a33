package events;

import core.ElementWithPins;

/**
 * Event that marks an element with pins as modified after a delay, so that it is updated in that cycle.
 */
@SuppressWarnings("serial")
public class UpdateEvent extends SimulationEvent
{
    /**
     * Creates new update event.
     * @param element Element to be updated.
     * @param delay Simulation time units until the update.
     */
    public UpdateEvent(ElementWithPins element, long delay)
    {
        super(element, delay);
    }

    @Override
    public ElementWithPins getTarget()
    {
        return (ElementWithPins)super.getTarget();
    }

    @Override
    public void execute()
    {
        getTarget().setModified();
    }
}
