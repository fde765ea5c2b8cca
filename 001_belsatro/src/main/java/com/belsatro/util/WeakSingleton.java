package com.belsatro.util;

import java.lang.ref.WeakReference;

/**
 * A class that acts just like a singleton and gets GC'ed when no one is
 * referencing it. The usual places for a cached object get
 * <ol>
 * <li>the public (final) static class variable
 * <li>a decalared accesible packete reference, i.e. a class that holds all
 * kinds of static references in different variables
 * </ol>
 * 
 * This is where the usual static references to the instance reside. The
 * instance automatically gets deleted when no other static obj referencing this
 * object exists
 * 
 * <b> Beware when using in a singleton pattern: the instance may get GC and
 * gets lost.</b>
 * 
 *  
 */
public class WeakSingleton
{

    /**
     * A WeakReference to the instance
     */
    private static WeakReference singleton = new WeakReference( null );

    protected WeakSingleton()
    {}

    /**
     * Returns the shared instance, creating it if it is not reachable anymore.
     * 
     * @return the actual instance
     */
    public static WeakSingleton getInstance()
    {
        // Fast path without locking; the referent may be cleared at any time, so it is read once
        // into a local strong reference.
        WeakSingleton cache = (WeakSingleton)singleton.get();
        if ( cache != null )
            return cache;

        // The Class object serves as the lock for creation.
        synchronized ( WeakSingleton.class )
        {
            // Checked again under the lock so two threads racing past the fast path create only
            // one instance.
            cache = (WeakSingleton)singleton.get();
            if ( cache != null )
                return cache;

            cache = new WeakSingleton();
            // Holding the new instance only in the local variable until return keeps it reachable
            // while it is handed to the caller.
            singleton = new WeakReference( cache );
        }
        return cache;
    }
}
