package events;

import core.IAlarmable;

/**
 * Action run by a module event, by the event dispatch thread or by an alarm.
 * Once disabled, the action is never performed again.
 */
public abstract class RunningEvent implements Runnable, IAlarmable
{
    private boolean enabled = true;

    /**
     * The action itself.
     */
    protected abstract void perform();

    /**
     * Performs the action, unless the event was disabled.
     */
    @Override
    public void execute()
    {
        if (enabled) perform();
    }

    @Override
    public void run()
    {
        if (enabled) perform();
    }

    /**
     * Cancels the action: it is not performed anymore.
     */
    public void disable()
    {
        enabled = false;
    }
}
