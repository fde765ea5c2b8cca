/*
 * Runs queued Runnables on the Swing event dispatch thread through two dedicated threads created
 * in a given thread group. invokeLater hands work to an asynchronous queue thread, which forwards
 * each item with SwingUtilities.invokeLater. invokeAndWait hands work to a synchronous queue
 * thread, which forwards it with SwingUtilities.invokeAndWait and then releases the caller waiting
 * on the item's own monitor. Each queue thread sleeps on its own monitor until addRunnable or
 * setRunning notifies it. destroy clears both running flags; items already queued are still
 * drained, and new ones are not run.
 */
package com.belsatro.util.swing;

import com.belsatro.util.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.SwingUtilities;

class TGASwingUtilWorkerThreads
{
	static String LOG_CONTEXT = "TGASwingUtilWorkerThreads$ExceutionQueue";
	/**
	 * Shared across all instances; each queue thread takes the next number for its name.
	 */
	static long instanceID = 0;
	private static class WorkItemWrapper
	{
		private final Runnable item;
		private Throwable throwable;
		private boolean done = false;
		
		WorkItemWrapper( Runnable item )
		{
			this.item = item;
		}
		
		/**
		 * The loop keeps waiting after any wakeup that comes before done(); an interrupt is
		 * printed and the wait resumes, so the caller stays blocked until the worker calls done().
		 */
		private synchronized void waitTillDone()
		{
			while( !done )
			{
				try
				{
					wait();
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
		}
		
		private synchronized void done()
		{
			done = true;
			// A single notify is enough because only the caller in execute() waits on a given
			// wrapper.
			notify();
		}
		
		private Runnable getWork()
		{
			return item;
		}
		
		public String toString()
		{
			return item.toString();
		}

		private Throwable getThrowable()
		{
			return throwable;
		}

		private void setThrowable(Throwable throwable)
		{
			this.throwable = throwable;
		}
	}

    private ExecutionQueue asyncWorker = null;
    private ExecutionQueue syncWorker = null;

    TGASwingUtilWorkerThreads( ThreadGroup tg )
    {
        // Both threads start at construction and keep running until destroy() clears their flags.
        this.asyncWorker = new ExecutionQueue(tg, false);
        this.asyncWorker.start();
        this.syncWorker = new ExecutionQueue(tg, true);
        this.syncWorker.start();
    }

    void invokeLater(Runnable r)
    {
        this.asyncWorker.queueWork(r);
    }

    Throwable invokeAndWait(Runnable r)
    {
        return this.syncWorker.execute(r);
    }

	class ExecutionQueue extends Thread
	{
		private Vector queue = null;
		private boolean sync = true;
		boolean running = true;
		
		ExecutionQueue( ThreadGroup tg, boolean synchronous )
		{
			super( tg, "TGAWorkerThread-" + instanceID++ + "-sync[" + synchronous + "]" );
			queue = new Vector();
			sync = synchronous; 
		}
		
		void queueWork(Runnable r)
		{
			Log.debug( LOG_CONTEXT, "> queueWork - " + Thread.currentThread().getName() + ": entered: " + r.toString() );

			this.addRunnable(r);
			
			Log.debug( LOG_CONTEXT, "> queueWork - " + Thread.currentThread().getName() + ": exiting: " + r.toString() );
		}
		
		Throwable execute(Runnable r)
		{
			Log.debug( LOG_CONTEXT, "> execute - " + Thread.currentThread().getName() + ": entered: " + r.toString() );

			// The wrapper is queued first and then awaited; if the thread is already stopped,
			// addRunnable marks it done at once and this returns null without running r.
			WorkItemWrapper wrapper = addRunnable(r);
			Log.debug( LOG_CONTEXT, "> execute - " + Thread.currentThread().getName() + ": added Runnable: " + r.toString() );
			wrapper.waitTillDone();
			
			Log.debug( LOG_CONTEXT, "> execute - " + Thread.currentThread().getName() + ": exiting: " + r.toString() );
			
            return wrapper.getThrowable();
		}
		
		public void run()
		{
			Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": entered run method." );
			// After setRunning(false), work still in the queue is done before the thread ends.
			while( isRunning() || queue.size() > 0 )
			{
				WorkItemWrapper workItem = null;
				Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": looping in run, entering synchronized block." );
				synchronized( this )
				{
					// The loop guards against wakeups with nothing to do; it ends once an item is
					// queued or the running flag is cleared.
					while( queue.size() == 0 && isRunning() )
					{
						try
						{
							Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": about to wait." );
							wait();
							Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": finished waiting." );
						}
						catch( InterruptedException e )
						{
							// Ignore if we have been awaked
						}
					}
					
					if( queue.size() > 0 )
					{
						Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": queue size: " + queue.size() );
						// Items are taken from the head, so each queue runs its work in the order
						// it was added.
						workItem = (WorkItemWrapper)queue.remove(0);
						Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": removed work item: " + workItem.toString() );
					}
				}
				
				Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": exiting synchronized block." );
				
				// The item runs outside the monitor so callers can keep adding work while the
				// event dispatch thread is busy.
				if( null != workItem )
				{
					try
					{
						if( sync )
						{
							Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": about to call SwingUtilities.invokeAndWait() for: " + workItem.toString() );
							// Blocks this thread until the event dispatch thread has run the item,
							// so the next synchronous item is taken only after this one has
							// finished.
							SwingUtilities.invokeAndWait( workItem.getWork() );
							Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": finished calling SwingUtilities.invokeAndWait() for: " + workItem.toString() );
							Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": entered synchronized block, about to call notify for: " + workItem.toString() );
							Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": about to leave synchronized block, finished calling notify for: " + workItem.toString() );
							Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": left synchronized block: " + workItem.toString() );
						}
						else
						{
							SwingUtilities.invokeLater( workItem.getWork() );
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					catch (InvocationTargetException e)
					{
						workItem.setThrowable( e.getTargetException() );
						e.printStackTrace();
					}
					finally
					{
						// Runs in every case, so a waiting caller is released even when the item
						// throws or the wait is interrupted; for asynchronous items nobody waits
						// on it.
						workItem.done();
					}
				}
				Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": finished loop cycle." );
			}
			Log.debug( LOG_CONTEXT, "< run: " + Thread.currentThread().getName() + ": leaving run method." );
		}
		
		synchronized WorkItemWrapper addRunnable(Runnable r)
		{
			WorkItemWrapper wrapper = new WorkItemWrapper( r );
			// A stopped thread takes no more work; the item is marked done without running, so a
			// caller waiting in execute() is released.
			if( !running ) wrapper.done(); else queue.add( wrapper );
			// Wakes the queue thread waiting in run().
			notify();
			return wrapper;
		}
		
		synchronized boolean isRunning()
		{
			return running;
		}
		
		synchronized void setRunning( boolean running )
		{
			this.running = running;
			// Wakes a thread idling on an empty queue so it sees the cleared flag and leaves
			// run().
			notify();
		}
	}
	
	
	/**
	 * Stops both worker threads by clearing their running flag; work already queued is still done.
	 */
	void destroy()
	{
		Log.debug( LOG_CONTEXT, "destroy()" );
		// The threads are not joined, so this returns while they may still be draining queued
		// work.
		this.asyncWorker.setRunning( false );
		this.syncWorker.setRunning( false );
	}
	
	public String toString()
	{
		if( null != asyncWorker && null != syncWorker )
		{
			return "TGASwingUtilWorkerThreads: " + asyncWorker.getName() + "+" + syncWorker.getName();
		}
		else
		{
			return "TGASwingUtilWorkerThreads";
		}
	}
}
