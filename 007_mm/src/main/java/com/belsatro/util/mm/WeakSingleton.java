package com.belsatro.util.mm;

import java.lang.ref.WeakReference;

/**
 * Singleton held by a weak reference, so the instance can be collected when
 * it is no longer referenced elsewhere and is recreated on demand.
 * 
 */
public class WeakSingleton
{
    /**
     * Only a weak reference is held, so the instance lives only while callers keep it.
     */
    private static WeakReference singleton  = new WeakReference(null);

    protected WeakSingleton()
    {
    }

    public static WeakSingleton getInstance()
    {
        WeakSingleton instance = ( WeakSingleton )singleton.get();
        if( instance != null ) return instance;

        // the class object is used as lock
        synchronized( WeakSingleton.class )
        {
            // Checked again under the lock, because another thread may have created the instance
            // after the first check.
            instance = ( WeakSingleton )singleton.get();
            if( instance != null ) return instance;
            instance = new WeakSingleton();
            singleton = new WeakReference( instance );
            return instance;
        }
    }
}
