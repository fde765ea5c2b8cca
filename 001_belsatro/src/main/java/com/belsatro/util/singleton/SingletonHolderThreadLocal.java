package com.belsatro.util.singleton;

/**
 * This helper class handles thread-local lazy singleton initialization.
 * 
 */
public class SingletonHolderThreadLocal implements SingletonHolder
{

    /**
     * Per-thread marker. Only whether it is non-null matters, never its identity.
     */
    private static final Object INIT_DONE_OBJ = new Object();
    /**
     * Per holder, not static, so each holder tracks separately which threads have initialized.
     */
    private final ThreadLocal perThreadInstance = new ThreadLocal();
    private SingletonHolder.SingletonCreator creator;
    private Object instance;

    public SingletonHolderThreadLocal(SingletonHolder.SingletonCreator creator)
    {
        this.creator = creator;
    }

    private void createInstance()
    {
        // Each thread passes the synchronized block once; afterwards the
        // thread-local marker lets it read the shared instance without locking.
        synchronized (this)
        {
            if (this.instance == null)
            {
                this.instance = creator.createInstance();
            }
        }
        
        // Set only after the block completes. If the creator throws, the marker stays unset and
        // the next call retries.
        perThreadInstance.set(INIT_DONE_OBJ);
    }

    public Object getInstance()
    {
        // A non-null marker means this thread has already passed through the lock. If the creator
        // returned null, the marker is still set, and this thread keeps getting null.
        if (this.perThreadInstance.get() == null)
        {
            createInstance();
        }         
        return instance;
    }
}
