package events;

import pins.Pin;

/**
 *
 * Simulation event that indicates a change on this pin.
 * This value will be presented to modules
 * after "moduleDelay" cycles.
 */
@SuppressWarnings("serial")
public class PinEvent extends SimulationEvent
{
    private int pinValue; //New value of the pin.

    /**
     * Creates new simulation event for pin.
     * @param pin Pin to be affected by this event.
     * @param interval Simulation event interval for event
     * indication period count "t".
     * @param value New value of the pin.
     */
    public PinEvent(Pin pin, long interval, int value)
    {
        super(pin, interval);
        pinValue = value;
    }

    @Override
    public Pin getTarget()
    {
        return (Pin)super.getTarget();
    }

    @Override
    public void execute()
    {
        getTarget().handleEvent(pinValue);
    }

    /**
     * Returns the value of the signal of this event.
     * @return value of the signal of this event.
     */
    public int getSignalValue()
    {
        return pinValue;
    }
}
