package com.belsatro.util.swing;

import com.belsatro.util.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * The Class TGASwingUtil is responsible for {@link Runnable}s to be executed.
 * The work can either be done asynchronously or synchronously depending on the
 * method called.
 */
public class TGASwingUtil
{
	private static final String LOG_CONTEXT = "TGASwingUtil";
	
	private static ThreadGroup defaultThreadGroup = null;
	private static Hashtable threadGroups = null;
	private static boolean active = false;
	private static boolean destroyed = false;
	
	/**
	 * Gets the default thread group.  This is a convenience method and allows to pass no explicit
	 * {@link ThreadGroup}.  If no default thread group is set and the class is not destroyed, the thread group
	 * of the calling thread becomes the "default" ThreadGroup.
	 * 
	 * @return the default thread group
	 */
	public static synchronized ThreadGroup getDefaultThreadGroup()
	{
		// The first caller's thread group becomes the default, unless the class has been
		// destroyed, in which case null is returned.
		if( null == defaultThreadGroup && !isDestroyed() )
		{
			defaultThreadGroup = Thread.currentThread().getThreadGroup();
		}
		return defaultThreadGroup;
	}
	
	/**
	 * Sets the default thread group.  This can be done at any time but it is suggested that it
	 * should only happen once after a call to init().
	 * 
	 * @param tg the new default thread group
	 */
	public static synchronized void setDefaultThreadGroup( ThreadGroup tg )
	{
		defaultThreadGroup = tg;
	}
	
	
	/**
	 * Executes the passed in {@link Runnable} on the event dispatch thread and waits for it.
	 * If the class is {@link #setActive(boolean) active}, the work is passed to the worker threads of the
	 * default thread group, otherwise {@link SwingUtilities#invokeAndWait(Runnable)} is called directly.
	 * If an uncaught exception is thrown, it is returned.
	 * 
	 * @param code the code
	 * 
	 * @return the throwable created during running or null otherwise
	 */
	public static Throwable invokeAndWait( Runnable code )
	{
		return invokeAndWait( 
			 getDefaultThreadGroup(), code );	
	}
	
	/**
	 * Executes the passed in {@link Runnable} on the event dispatch thread and waits for it.
	 * If the class is {@link #setActive(boolean) active}, the work is passed to the worker threads of the
	 * given thread group, otherwise {@link SwingUtilities#invokeAndWait(Runnable)} is called directly.
	 * If an uncaught exception is thrown, it is returned.
	 * 
	 * @param code the code
	 * @param threadGroup the thread group to which the request will be sent
	 * 
	 * @return the throwable created during running or null otherwise
	 */
	public static Throwable invokeAndWait( ThreadGroup threadGroup, Runnable code)
	{
		// When active but destroyed, the work is silently dropped and null is returned.
		if( isActive() )
		{
			if( !isDestroyed() )
			{
				TGASwingUtilWorkerThreads tw = getWorkerThreads( threadGroup );
				return tw.invokeAndWait( code );
			}
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait( code );
			}
			catch (InterruptedException e)
			{
				// An interruption drops the result and returns null, the same as success.
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
				// Only the exception thrown by the runnable is returned, not the wrapper.
				return e.getTargetException();
			}
		}
		return null;
	}
	
	/**
	 * Runs the passed in {@link Callable} on the event dispatch thread and returns its value: directly
	 * when called on that thread, otherwise through {@link #invokeAndWait(Runnable)}.
	 * An exception thrown by the callable is rethrown unchanged, checked ones included.
	 * 
	 * @param code the code
	 * 
	 * @return the value the callable returned
	 */
	public static <T> T callNow( final Callable<T> code )
	{
		final Object[] result = new Object[1];
		final Throwable[] failure = new Throwable[1];
		Runnable runner = new Runnable()
		{
			public void run()
			{
				try
				{
					result[0] = code.call();
				}
				catch( Throwable t )
				{
					failure[0] = t;
				}
			}
		};
		if( SwingUtilities.isEventDispatchThread() )
		{
			runner.run();
		}
		else
		{
			Throwable t = invokeAndWait( runner );
			if( null != t )
			{
				failure[0] = t;
			}
		}
		if( null != failure[0] )
		{
			TGASwingUtil.<RuntimeException>rethrow( failure[0] );
		}
		return (T)result[0];
	}

	/** Throws the given throwable without wrapping it, whether it is checked or not. */
	private static <E extends Throwable> void rethrow( Throwable t ) throws E
	{
		throw (E)t;
	}
	
	/**
	 * Executes the passed in {@link Runnable} asynchronously on the event dispatch thread.
	 * If the class is {@link #setActive(boolean) active}, the work is passed to the worker threads of the
	 * default thread group, otherwise {@link SwingUtilities#invokeLater(Runnable)} is called directly.
	 * 
	 * @param code the code
	 */
	public static void invokeLater( Runnable code )
	{
		invokeLater( 
			 getDefaultThreadGroup(), code );	
	}
	
	/**
	 * Executes the passed in {@link Runnable} asynchronously on the event dispatch thread.
	 * If the class is {@link #setActive(boolean) active}, the work is passed to the worker threads of the
	 * given thread group, otherwise {@link SwingUtilities#invokeLater(Runnable)} is called directly.
	 * 
	 * @param code the code
	 * @param threadGroup the thread group to which the request will be sent
	 */
	public static void invokeLater( ThreadGroup threadGroup, Runnable code )
	{
		// When active but destroyed, the runnable is dropped without notice.
		if( isActive() )
		{
			if( !isDestroyed() )
			{
				TGASwingUtilWorkerThreads tw = getWorkerThreads( threadGroup );
				tw.invokeLater( code );
			}
		}
		else
		{
			SwingUtilities.invokeLater( code );
		}
	}
	
	/**
	 * Creates one worker pair per thread group, at most once; it stays in the table until
	 * destroy().
	 */
	private static synchronized TGASwingUtilWorkerThreads getWorkerThreads( 
		ThreadGroup threadGroup )
	{
		TGASwingUtilWorkerThreads tw = 
			(TGASwingUtilWorkerThreads)getThreadGroupTable().get(threadGroup);
		if( null == tw )
		{
			tw = new TGASwingUtilWorkerThreads( threadGroup );
			getThreadGroupTable().put( threadGroup, tw );
		}
		return tw;
	}
	
	private static synchronized Hashtable getThreadGroupTable()
	{
		if( null == threadGroups )
		{	
				threadGroups = new Hashtable();
		}
		return threadGroups;
	}
	
	/**
	 * Cleans up all worker threads and other resources and resets the default thread group.
	 * This should be called once after init to prevent memory leaks and resource
	 * consumption.  Until the next call to init(), no further work is accepted.
	 */
	public static synchronized void destroy()
	{
		// The flag is set first so no new work is accepted while the workers are being stopped.
		destroyed = true;
		if( null != threadGroups )
		{
			Enumeration enumerator = getThreadGroupTable().elements();
			while( enumerator.hasMoreElements() )
			{
				TGASwingUtilWorkerThreads wt = (TGASwingUtilWorkerThreads)enumerator.nextElement();
				if( null != wt ) wt.destroy();
			}
			threadGroups.clear();
			threadGroups = null;
		}
		setDefaultThreadGroup( null );
	}
	
	/**
	 * Stops the worker threads of the given thread group.  Does not reset the default thread group.
	 * 
	 * @param tg the thread group for which to destroy the TGASwingUtilWorkerThreads
	 */
	public static synchronized void destroy( ThreadGroup tg )
	{
		if( null != threadGroups )
		{
			// The stopped workers leave the table, so later calls for this group get new ones.
			TGASwingUtilWorkerThreads wt = (TGASwingUtilWorkerThreads)getThreadGroupTable().remove(tg);
			if( null != wt ) wt.destroy();
		}
	}

	/**
	 * Returns if this {@link TGASwingUtil} is active. If active, the work is passed through worker threads
	 * which are created for each {@link ThreadGroup} separately. 
	 * If not active, the work is passed directly to {@link SwingUtilities}. 
	 * The the support for multiple thread groups is removed.
	 * 
	 * @return If the TGASwingUtil is active.
	 */
	public static boolean isActive() { return active; }

	/**
	 * Sets the active state of the {@link TGASwingUtil}.
	 * 
	 * @param active If the TGASwingUtil is active or not.
	 */
	public static void setActive(boolean active) { TGASwingUtil.active = active; }
	
	/**
	 * Checks to see if the current thread is the event dispatch thread AND if it is the associated default thread group
	 * 
	 * @return true If the current thread is the event dispatch thread and is associted to the default ThreadGroup 
	 */
	public static boolean isEventDispatchThread()
	{
		if( isActive() )
		{
			boolean swISedt = SwingUtilities.isEventDispatchThread();
			ThreadGroup currentTG = Thread.currentThread().getThreadGroup();
			// getDefaultThreadGroup() may set the default group to the caller's group as a side
			// effect.
			boolean currentTGisDefaultTG = currentTG == getDefaultThreadGroup();
			boolean currentTGisinTGtable = null != getThreadGroupTable().get(Thread.currentThread().getThreadGroup()); 
			Log.debug(LOG_CONTEXT, "swISedt: " + swISedt + " - currentTGisDefaultTG: " + currentTGisDefaultTG +
				 " - currentTGisinTGtable: " + currentTGisinTGtable
			 );
			// In active mode, the thread must also be the event dispatch thread of the default
			// group and have workers registered for its group.
			return swISedt && currentTGisDefaultTG && currentTGisinTGtable;
		}
		else
		{
			return SwingUtilities.isEventDispatchThread();
		}
	}
	
	/**
	 * Checks to see if the current thread is the event dispatch thread AND if it is associated with the passed ThreadGroup
	 * 
	 * @param tg The thread group in question
	 * @return true If the current thread is the event dispatch thread and is associated to the passed in ThreadGroup
	 */
	public static boolean isEventDispatchThread( ThreadGroup tg )
	{
		// The group check comes first; in active mode the call after it also requires the default
		// group, so tg must be the default group to get true.
		return Thread.currentThread().getThreadGroup() == tg && isEventDispatchThread();
	}

	/**
	 * Answers if TGASwingUtil has been destroyed and does not accept work.  
	 * 
	 * @return true, if it is destroyed 
	 */
	public static synchronized boolean isDestroyed()
	{
		return destroyed;
	}
	
	/**
	 * Inits the TGASwingUtil.  This sets the destroyed flag to false but does not set the
	 * default thread group.  Also, calling this method will not undestroy any ThreadGroups that are
	 * currently in the middle of being destroyed. Those will still continue to be destroyed.  The user
	 * should thus take care to ensure that all ThreadGroups are finished being destroyed before initializing.
	 */
	public static synchronized void init()
	{
		// Does not recreate worker tables or the default group; both are set up again on first
		// use.
		destroyed = false;
	}
}
