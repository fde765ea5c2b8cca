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

    static Class  cachedClass;

    protected WeakSingleton()
    {
    }

    public static WeakSingleton getInstance()
    {
        WeakSingleton instance = ( WeakSingleton )singleton.get();
        if( instance != null ) return instance;

        // the class object used as lock is looked up once by name and
        // remembered in a static field
        if( cachedClass == null ) cachedClass = loadClass( "com.belsatro.util.mm.WeakSingleton" );
        synchronized( cachedClass )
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

    static Class loadClass( String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch( ClassNotFoundException ex )
        {
            // Turns the checked exception into an error. The cast is needed because initCause
            // returns Throwable.
            throw ( NoClassDefFoundError )new NoClassDefFoundError().initCause( ex );
        }
    }
}
