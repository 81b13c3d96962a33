package events;

import core.ApplicationController;
import core.Element;

import java.io.Serializable;

/**
 * Event scheduled in the simulation: it is executed when the simulation time reaches its execution time.
 * Events are ordered by execution time and, for the same time, by scheduling order (a unique id),
 * so two events are never equal.
 */
@SuppressWarnings("serial")
public abstract class SimulationEvent implements Comparable<SimulationEvent>, Serializable
{
    protected static ApplicationController applicationController;

    private final Element target; //Element affected by this event.
    private long executionTime; //Simulation time at which the event is executed.
    private long eventID; //Unique identifier, giving the scheduling order.

    /**
     * Sets the controller that gives the simulation time and the event identifiers.
     * @param controller The application controller.
     */
    public static void setApplicationController(ApplicationController controller)
    {
        applicationController = controller;
    }

    /**
     * Creates new simulation event.
     * @param target Element affected by this event.
     * @param interval Number of simulation time units from now until the event is executed.
     */
    public SimulationEvent(Element target, long interval)
    {
        this.target = target;
        schedule(interval);
    }

    /**
     * Sets the execution time of the event, from now, and gives it a new identifier.
     * It must not be called while the event is scheduled.
     * @param interval Number of simulation time units from now until the event is executed.
     */
    protected void schedule(long interval)
    {
        synchronized (applicationController.simulationEventsLock)
        {
            executionTime = applicationController.getSimulationTime() + interval;
            eventID = applicationController.getNewSimulationEventID();
        }
    }

    /**
     * Returns the element affected by this event.
     * @return element affected by this event.
     */
    public Element getTarget()
    {
        return target;
    }

    /**
     * Returns the simulation time at which the event is executed.
     * @return execution time of the event.
     */
    public long getExecutionTime()
    {
        return executionTime;
    }

    /**
     * Executes the event.
     */
    public abstract void execute();

    @Override
    public int compareTo(SimulationEvent other)
    {
        if (executionTime != other.executionTime) return Long.compare(executionTime, other.executionTime);
        return Long.compare(eventID, other.eventID);
    }
}
