package com.belsatro.util;

/**
 * Ein IdleTimer, der nach einem Trigger und Ablauf von delay ein fire() 
 * ausführt, sofern er nicht vorher durch einen cancel-Aufruf abgebrochen
 * wurde
 */
public abstract class IdleTimer extends Thread
{
	private boolean triggered = false;
	private boolean shutdown = false;
	private int delay = 10000; //default 10s
	private String name = null;
	
	public static boolean debugIdleTimer = false;
	
	public IdleTimer( int delay )
	{
		this( delay, "" );
	}
	
	public IdleTimer( int delay, String name )
	{
		// start() is called inside the constructor, so the thread runs before any subclass
		// constructor has finished; fire() must not depend on subclass fields being initialised.
		super( "idle timer - " + name );
		this.delay = delay;
		this.name = name;
		this.setDaemon( true );
		start();
		if( debugIdleTimer )
			System.out.println( "IdleTimer \"" + name + "\" started" );
	}
	
	/**
	 * The whole loop holds the monitor, but wait() releases it, so trigger, cancel and shutdown
	 * can still get in; fire() runs with the lock held, blocking those callers until it returns.
	 */
	public synchronized void run()
	{
		while( !shutdown )
		{
			//wait for trigger
			while( !triggered && !shutdown )
			{
				try{
					wait();
				}catch( InterruptedException ie ) {}
			}
		
			if( debugIdleTimer )
				System.out.println( "IdleTimer \"" + name + "\" did trigger" ); 
			//wait for timeout
			int d = delay;
			// Retriggering during the wait does not restart the delay; only cancel clears
			// triggered and stops the countdown.
			while( d > 0 && triggered && !shutdown )
			{
				long start = System.currentTimeMillis();
				try
				{
					if( d > 0 )
						wait( d );
				}
				catch( InterruptedException ie ) {}
				// Subtracting the measured time handles spurious and notify wakeups; d only
				// shrinks, so the loop ends after about delay ms.
				d -= System.currentTimeMillis() - start;
			}
			//fire only if we were neither canceled nor shut down meanwhile
			if( triggered && !shutdown )
			{
				triggered = false;
				if( debugIdleTimer )
					System.out.println( "IdleTimer \"" + name + "\" fire!" );
				// Returning true from fire() ends the thread permanently; the timer cannot be
				// restarted.
				shutdown = fire();
			}
			else
			{
				if( debugIdleTimer )
					System.out.println( "IdleTimer \"" + name + "\" did cancel" );
			}
		}
		if( debugIdleTimer )
			System.out.println( "IdleTimer \"" + name + "\" shutting down" );
	}
	
	/**
	 * what should be done on idling
	 * 
	 * @return true to shut the timer down afterwards
	 */
	abstract protected boolean fire();
	
	public synchronized void cancel()
	{
		triggered = false;
		if( debugIdleTimer )
			System.out.println( "IdleTimer \"" + name + "\" cancelled" );
		notify();
	}

	public synchronized void trigger()
	{
		triggered = true;
		if( debugIdleTimer )
			System.out.println( "IdleTimer \"" + name + "\" triggered" );
		notify();
	}
	
	/**
	 * this lets the idle timer quit immediatly
	 */
	public synchronized void shutdown()
	{
		shutdown = true;
		if( debugIdleTimer )
			System.out.println( "IdleTimer shutdown" );
		notify();
	}
}
