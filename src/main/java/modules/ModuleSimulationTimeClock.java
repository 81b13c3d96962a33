package modules;

import JSON.JsonObjectValue;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * A clock whose period is given in simulation time units instead of real time.
 *
 */
public class ModuleSimulationTimeClock extends ModuleAbstractClock
{
	// Defaults and constants, in simulation time units
	private static final int DEFAULT_CLOCK_PERIOD = 100;
	private static final int MIN_CLOCK_PERIOD = 10;
	private static final String MODULE_SIMULATION_TIME_CLOCK_NAME = "Simulation-time clock";

	/**
	 * The time of the next clock update
	 */
	private long nextUpdateTime;



	// ---------------------------------------------- Construction --------------------------------------------------------------

	
	/**
	 * @param name module name
	 * @param autoSimul <code>boolean</code> automatic simulation setting of the clock
	 * @param master <code>boolean</code> master setting of the clock
	 * @param period  <code>int</code> indicating the clock period in simulation units
	 */
	public ModuleSimulationTimeClock(String name, boolean autoSimul, boolean master, int period)
	{
		super (name, autoSimul, master, period);
	}


	public ModuleSimulationTimeClock()
	{
		this(MODULE_SIMULATION_TIME_CLOCK_NAME, false, false, DEFAULT_CLOCK_PERIOD);
	}

	
	// ------------------------------------ Construction / Destruction from JSON objects ---------------------------------------------

	
	/**
	 * Module reconstruction from a JSON-compatible object
	 * @param jsonObjectValue  the JSON-compatible object containing the data structure
	 * @throws SJsonParserException if there is some error in the conversion process
	 */
	public ModuleSimulationTimeClock(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
	}
	

	// --------------------------------------------- Simulation functions ------------------------------------------------
	
	
	@Override
	protected void initTransientData()
	{
		super.initTransientData();
		nextUpdateTime = 0;
	}

	
	@Override
	public void resetSim()
	{
		super.resetSim();
		nextUpdateTime = 0;
		clockOutPin.setStrongAwareness(true);
	}

	
	@Override
	public void startModuleWithToolBar(boolean resume)
	{
		super.startModuleWithToolBar(resume);
		setModified();
	}
	
	
	/**
	 * Returns the clock minimum period
	 * @return the clock minimum period
	 */
	@Override
	public int getMinimumPeriod()
	{
		return MIN_CLOCK_PERIOD;
	}
	
	
	/**
	 * Returns the default clock period
	 * @return the default clock period
	 */
	@Override
	public int getDefaultPeriod()
	{
		return DEFAULT_CLOCK_PERIOD;
	}
	
	
	/**
	 * Returns the period units
	 * @return the period units
	 */
	@Override
	public String getPeriodUnits()
	{
		return "simulation time units";
	}
	
	
	/**
	 * This clock does not measure real time, so the elapsed time is always 0
	 * 
	 * @return 0
	 */
	@Override
	synchronized public long getElapsedTime()
	{
		return 0;
	}


	/**
	 * Ticks, then lets the event thread show what the windows were given so far: the clock runs as fast as the
	 * simulation thread, and their queued updates would otherwise grow without bound (waits outside the lock)
	 * @throws SException if the output signal cannot be set
	 */
	@Override
	public void update() throws SException
	{
		tick();
		try
		{
			SwingUtilities.invokeAndWait(() -> {});
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();  // the simulation thread is being stopped
		}
		catch (InvocationTargetException ex)
		{
		}
	}


	/**
	 * While running, the clock goes up at the beginning of each period and down at its half, scheduling its next
	 * update; in step mode it stops after one cycle
	 * @throws SException if the output signal cannot be set
	 */
	synchronized private void tick() throws SException
	{
		long time = applicationController.getSimulationTime();
		if (!isExecuting() || isSuspended() || time < nextUpdateTime)
			return;

		// A period ends when the clock is down again
		if (clocking && value == 0)
		{
			clocking = false;
			cycles++;  // shown when the clock pauses, steps or stops (at every cycle it would flood the window)
			if (stepMode)
			{
				completeStepExecution(true, false);
				return;
			}
		}

		// Up at the beginning of the period, down at its half
		if (!clocking)
		{
			clocking = true;
			value = 1;
			nextUpdateTime = time + clockPeriod / 2;
		}
		else
		{
			value = 0;
			nextUpdateTime = time + clockPeriod - clockPeriod / 2;
		}
		clockOutPin.setDelayedSignalValue(value, 0);
		addUpdateEvent(nextUpdateTime - time);
	}

}
