package modules;

import JSON.JsonObjectValue;

import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import javax.swing.SwingUtilities;

/**
 * A clock driven by real time, with its period given in milliseconds.<br>
 * <p>
 * The clock runs on a dedicated thread: it goes up at the beginning of each period and down once half of the period has elapsed.
 *
 */
public class ModuleRealTimeClock extends ModuleAbstractClock
{
	// Defaults of the clock
	private static final int DEFAULT_REAL_TIME_CLOCK_PERIOD = 1000;  // period in milliseconds
	/**
	 * Also caps each sleep step of the clock thread, so a pause or stop is noticed within at most
	 * 100 ms. It is reported as the minimum period too.
	 */
	private static final int MIN_REAL_TIME_CLOCK_PERIOD = 100;  // milliseconds
	private static final String MODULE_REAL_TIME_CLOCK_NAME = "Real-time clock";

	/**
	 * This clock's thread object
	 */
	protected Thread realTimeClockThread;
	
	/** 
	 * The time elapsed in the current clock period, in nanoseconds
	 */
	protected long elapsedTimeNanos;

	/**
	 * A lock on which the clock thread waits while the clock is paused
	 */
	public Object clockThreadLock;



	// ---------------------------------------------- Construction --------------------------------------------------------------


	/**
	 * Constructs a real-time clock
	 *
	 * @param name module name
	 * @param autoSimul <code>boolean</code> automatic simulation setting of the clock
	 * @param master <code>boolean</code> master setting of the clock
	 * @param period  <code>int</code> indicating the clock period in milliseconds
	 */
	public ModuleRealTimeClock(String name, boolean autoSimul, boolean master, int period)
	{
		// The period is in milliseconds. The clock thread reads it afresh on each period and each
		// step.
		super(name, autoSimul, master, period);
	}


	public ModuleRealTimeClock()
	{
		this(MODULE_REAL_TIME_CLOCK_NAME, true, false, DEFAULT_REAL_TIME_CLOCK_PERIOD);
	}

	
	// ------------------------------------ Construction / Destruction from JSON objects ---------------------------------------------

	
	/**
	 * Module reconstruction from a JSON-compatible object
	 * @param jsonObjectValue  the JSON-compatible object containing the data structure
	 * @throws SJsonParserException if there is some error in the conversion process
	 */
	public ModuleRealTimeClock(JsonObjectValue jsonObjectValue) throws SJsonParserException
	{
		super(jsonObjectValue);
	}

 
	
	// --------------------------------------------- Simulation functions ------------------------------------------------
	
	
	@Override
	protected void initTransientData()
	{
		super.initTransientData();
		realTimeClockThread = null;
		clockThreadLock = new Object();
		clockRunning = false;
		clockPaused = false;
		elapsedTimeNanos = 0;
	}

	
	@Override
	public void resetSim()
	{
		super.resetSim();
		// Any running clock thread is stopped and dropped before the run state is cleared.
		stopClock();
		realTimeClockThread = null;
		clockRunning = false;
		clockPaused = false;
		elapsedTimeNanos = 0;
	}

	
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared)
	{
		super.prepareAndStartElement(startWhenPrepared);
	}

	
	/**
	 * Starts this module
	 * @param resume <code>boolean</code> indicating if this run is a resume from a previous suspension
	 */
	@Override
	public void startModuleWithToolBar(boolean resume)
	{
		super.startModuleWithToolBar(resume);
		// The superclass runs first. startClock then wakes the paused thread on a resume, or
		// creates a new thread otherwise.
		startClock(resume);
	}

	
	/**
	 * Returns the task to be executed by the dedicated thread
	 * @return the task to be executed by the dedicated thread
	 */
	protected Runnable getClockTask()
	{
		// Each outer pass is one period, walked in steps of at most 100 ms. For a 1000 ms period,
		// the clock goes up at 0 ms, goes down once 500 ms have elapsed, and the period ends after
		// about ten steps.
		return () ->
		{
			// Initialize the time mark
			long markTimeNanos = System.nanoTime();

			// The clock is running (since startClock) and not paused
			clockPaused = false;

			// Then keep going through clock periods
			for (;;)
			{
				// Leave if not running anymore
				if (!clockRunning)
				{
					// On stop, the clock is always left low with no elapsed time.
					clockWentDown();
					elapsedTimeNanos = 0;
					break;
				}
				
				// Time left to complete this clock period
				elapsedTimeNanos = 0;
				// Recomputed from the elapsed nanoseconds after every step. The inner loop ends
				// once it drops to zero or below.
				int remainingTimeMillis = clockPeriod;

				// Now get through the clock period in steps
				while (remainingTimeMillis > 0 && clockRunning)
				{
					try
					{
						// Wait while the clock is paused
						synchronized (clockThreadLock)
						{
							// The condition is rechecked after every wake-up, so a notify or
							// interrupt ends the wait only once the pause is lifted or the clock
							// stopped.
							while (clockRunning && clockPaused)
							{
								try
								{
									clockThreadLock.wait();
								}
								catch (InterruptedException ex) {
									// sink
								}
							}
						}

						// Now, sleep for a while instead if still going on		
						if (clockRunning)
						{
							// Go up at the beginning of the period
							if (remainingTimeMillis == clockPeriod && !isClockUp())
							{
								// Rises only at the start of the period and only if not already
								// up. The elapsed time restarts here, so the half period is
								// measured from the rise.
								elapsedTimeNanos = 0;
								clockWentUp();		
							}
							// or go down if half period elapsed
							else if (elapsedTimeNanos / 1000000 >= clockPeriod >>> 1 && isClockUp())
								clockWentDown();
								
							// Mark the actual time
							markTimeNanos = System.nanoTime();

							// Calculate sleeping time in milliseconds and sleep
							int sleepTimeMillis = Math.min(remainingTimeMillis, MIN_REAL_TIME_CLOCK_PERIOD);
							// While up, the step is cut so it ends at the half-period mark. With
							// 1000 ms and 430 ms elapsed, the step is min(100, 500 - 430) = 70 ms.
							if (isClockUp())
								sleepTimeMillis = Math.min(sleepTimeMillis, (clockPeriod >>> 1) - (int)(elapsedTimeNanos / 1000000));
							Thread.sleep(sleepTimeMillis);
						}
					}
					catch (InterruptedException ex)
					{
						// Leave the period at once if stopped; otherwise go on (the wait above handles the pause)
						if (!clockRunning)
							break;
					}

					// Calculate the remaining time
					elapsedTimeNanos += System.nanoTime() - markTimeNanos;
					// The mark is taken after the pause wait, so time spent paused is not counted.
					// A sleep cut short by an interrupt counts only the part actually slept.
					remainingTimeMillis = clockPeriod - (int)(elapsedTimeNanos / 1000000);
						
					// Show the elapsed time on the simulation GUI
					if (getTrueSimGui() != null)
						getSimGui().showElapsedTime(Math.min(clockPeriod, clockPeriod - remainingTimeMillis));
				}

				// Count a cycle if the clock current period is finished
				if (clockRunning)
				{
					// Only periods that end with the clock still running are counted. The GUI
					// refresh is posted to the Swing event thread.
					cycles++;
					if (getTrueSimGui() != null)
						SwingUtilities.invokeLater(() -> getSimGui().updateCycles());
				}

				// Clock stops in step mode if it has finished current period;
				// if not in step mode and still running, the next period starts
				if (stepMode || !clockRunning)
				{
					if (stepMode)
					{
						// In step mode the thread pauses itself after one period. The next pass
						// then waits on the lock until startClock(true) notifies it.
						clockPaused = true;
						completeStepExecution(true, false);
					}
				}
			}
		};
	}


	/*
	 * Subcomponent management
	 ***************************************************************************************************************************************/


	/**
	 * Starts the clock and its dedicated thread
	 * @param resume <code>boolean</code> indicating if this run is a resume from a previous suspension
	 */
	protected void startClock(boolean resume)
	{
		// No pause state at the beginning
		clockPaused = false;

		// If the clock is being restarted, notify the locked thread
		if (resume)
		{
			// clockPaused is already false here, so the woken thread leaves its wait loop. Only
			// the clock thread waits on this lock.
			synchronized(clockThreadLock)
			{
				clockThreadLock.notify();
			}
		}
		// Else, create a new clock thread
		else
		{
			// Run the task on top of a brand new subcomponent Thread (running from now: a stop before the thread runs ends it)
			clockRunning = true;
			// A daemon thread does not keep the JVM alive. Any earlier thread is not stopped here.
			realTimeClockThread = new Thread(getClockTask());
			realTimeClockThread.setDaemon(true);
			realTimeClockThread.start();
		}
	}
	
	
	/**
	 * Stops the clock
	 */
	protected void stopClock()
	{
		// Terminate the clock thread
		clockRunning = false;
		if (realTimeClockThread != null)
		{
			// The interrupt cuts short a sleep or wait so the thread sees clockRunning false. The
			// join waits at most 500 ms, and the reference is dropped even if the thread is still
			// alive.
			realTimeClockThread.interrupt();
			try
			{
				realTimeClockThread.join(500L);
			}
			catch (InterruptedException ex)
			{
				// sink. ignore
			}
			realTimeClockThread = null;
		}
	}

	
	/**
	 * Pauses the clock
	 */
	protected void pauseClock()
	{
		// Pause the clock thread
		if (realTimeClockThread != null)
		{
			// The flag is set before the interrupt, so the interrupted thread falls into the pause
			// wait instead of sleeping out its step.
			clockPaused = true;
			realTimeClockThread.interrupt();
		}
	}

	
	/**
	 * Returns the clock minimum period
	 * @return the clock minimum period
	 */
	@Override
	public int getMinimumPeriod()
	{
		return MIN_REAL_TIME_CLOCK_PERIOD;
	}
	
	
	/**
	 * Returns the default clock period
	 * @return the default clock period
	 */
	@Override
	public int getDefaultPeriod()
	{
		return DEFAULT_REAL_TIME_CLOCK_PERIOD;
	}
	
	
	/**
	 * Returns the period units
	 * @return the period units
	 */
	@Override
	public String getPeriodUnits()
	{
		return "milliseconds";
	}

	
	/**
	 * Returns the elapsed millisecond time in the current clock period, limited to the period
	 * 
	 *  @return the elapsed time expressed in millisecond units
	 */
	@Override
	synchronized public long getElapsedTime()
	{
		// Capped because the last step of a period can overshoot it.
		return (elapsedTimeNanos / 1000000 > clockPeriod ? clockPeriod : elapsedTimeNanos / 1000000);
	}

	
	/**
	 * Sets the clock value up and marks this module as modified
	 */
	@Override
	synchronized public void clockWentUp()
	{
		value = 1;
		setModified();
	}
	

	/**
	 * Sets the clock value down and marks this module as modified
	 */
	@Override
	synchronized public void clockWentDown()
	{
		value = 0;
		setModified();
	}

	
	// ---------------------------------------------- Clock lifecycle events --------------------------------------------

	
	@Override
	public void beginPauseRequest(PauseOperationEvent request)
	{
		// The clock thread is paused before the request goes on to the superclass. Suspend does
		// the same.
		pauseClock();
		super.beginPauseRequest(request);
	}
	
	
	@Override
	public void whenPauseRequestFinishes(PauseOperationEvent request, boolean success)
	{
		super.whenPauseRequestFinishes(request, success);
	}

	
	@Override
	public void beginSuspendRequest(SuspendOperationEvent request)
	{
		pauseClock();
		super.beginSuspendRequest(request);
	}

	
	@Override
	public void whenSuspendRequestFinishes(SuspendOperationEvent request, boolean success)
	{
		super.whenSuspendRequestFinishes(request, success);
	}
		
	
	@Override
	public void beginStopRequest(StopOperationEvent request)
	{
		// The clock thread is stopped, or given up after 500 ms, before the superclass handles the
		// stop.
		stopClock();
		super.beginStopRequest(request);
	}
	
	
	@Override
	public void whenStopRequestFinishes(StopOperationEvent request, boolean success)
	{
		super.whenStopRequestFinishes(request, success);
	}

	
	/**
	 * Updates this module, putting the current clock value on the clock output pin
	 * @throws SException if the output signal cannot be set
	 */
	@Override
	synchronized public void update() throws SException
	{
		// Any positive value drives 1 and anything else drives 0, with no delay.
		if (value <= 0)
			clockOutPin.setDelayedSignalValue(0, 0);
		else
			clockOutPin.setDelayedSignalValue(1, 0);
	}

}
