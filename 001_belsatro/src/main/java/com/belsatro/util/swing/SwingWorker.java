package com.belsatro.util.swing;

/**
 * Runs {@link #construct()} on a dedicated thread and then {@link #finished()} on the
 * event dispatch thread. <code>finished()</code> is posted with invokeLater, so
 * {@link #join()} called on the event dispatch thread cannot deadlock.
 */
public abstract class SwingWorker
{
    /** The value returned by construct(). */
    private Object value;

    private final Thread thread;

    /**
     * Creates the worker; it is started with {@link #start()}.
     *
     * @param threadName the name of the worker thread
     */
    public SwingWorker(String threadName)
    {
        // Created once and posted after construct() returns, so finished() runs at most once per
        // worker.
        final Runnable doFinished = new Runnable()
        {
            public void run()
            {
                finished();
            }
        };

        Runnable doConstruct = new Runnable()
        {
            public void run()
            {
                try
                {
                    setValue(construct());
                }
                finally
                {
                    // In finally so finished() is queued even when construct() throws; the value
                    // then stays null.
                    TGASwingUtil.invokeLater(doFinished);
                }
            }
        };

        // Created but not started; start() works only once, since Thread.start() throws
        // IllegalThreadStateException on a second call.
        thread = new Thread(doConstruct, threadName);
    }

    /**
     * Computes the value; runs on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after construct() has returned.
     */
    public void finished()
    {
    }

    /**
     * Returns the value produced by construct(), or <code>null</code> before it returned.
     */
    public synchronized Object getValue()
    {
        return value;
    }

    /**
     * Synchronized like getValue(), so the value written on the worker thread is visible on the
     * event dispatch thread.
     */
    private synchronized void setValue(Object value)
    {
        this.value = value;
    }

    /**
     * Starts the worker thread.
     */
    public void start()
    {
        thread.start();
    }

    /**
     * Waits until construct() has returned.
     */
    public void join() throws InterruptedException
    {
        // Returns once the worker thread has ended; finished() is then queued but may not have run
        // yet.
        thread.join();
    }
}
