package com.belsatro.util;

import com.belsatro.util.swing.TGASwingUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * Base class for implementing swing worker runnables.
 *  
 */
public abstract class SwingWorkerAdapter implements Runnable
{
    protected SwingWorkerAdapter()
    {
    }
    
    /**
     * Must be called and/or invoked on the event dispatch thread.
     */
    protected abstract void performWork();
    
    /**
     * This method automatically invokes {@link #performWork()} onto the
     * event dispatching thread as soon as possible. It can be called safely
     * from all threads.
     * 
     * <p>Use this method if you dont have to wait until the work is performed
     * but just want to continue with other actions.</p>
     */
    public void run()
    {
        // Calling performWork directly on the event dispatch thread avoids a needless queue round
        // trip.
        if ( TGASwingUtil.isEventDispatchThread() )
            performWork();
        else 
            TGASwingUtil.invokeLater( this );
    }
    
    /**
     * Similar to {@link #run()} but this implementation will block the calling 
     * thread until the work has been performed.
     * 
     * <p>Use this method when the calling code flow depends upon having the 
     * work carried out.</p>
     */
    public void runNow() throws InterruptedException, InvocationTargetException
    {
        // invokeAndWait must not be called from the event dispatch thread itself, which is why
        // that case runs the work directly.
        if ( TGASwingUtil.isEventDispatchThread() )
            performWork();
        else 
            TGASwingUtil.invokeAndWait( this );
    }
}
