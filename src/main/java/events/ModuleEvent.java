package events;

import core.Module;

/**
 * Work event for simulating delays in modules.
 */
@SuppressWarnings("serial")
public class ModuleEvent extends SimulationEvent
{
    protected RunningEvent runningEvent; //Timed running event for the module.

    /**
     * Creates new module event.
     * @param module Target affected by this event.
     * @param interval Simulation event interval for event
     * indication period count "t".
     * @param object Runnable object which is executed when the
     * event is fired.
     */
    public ModuleEvent(Module module, long interval, RunningEvent object)
    {
        super(module, interval);
        runningEvent = object;
    }

    @Override
    public Module getTarget()
    {
        return (Module)super.getTarget();
    }

    @Override
    public void execute()
    {
        runningEvent.execute();
    }
}
