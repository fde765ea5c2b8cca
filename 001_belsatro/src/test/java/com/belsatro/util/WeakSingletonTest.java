/*
 * Checks that WeakSingleton hands out one shared instance while it is referenced, and a new one
 * once the old instance has been collected.
 */
package com.belsatro.util;

import static com.belsatro.util.GcTestUtil.collectUntil;
import static org.junit.Assert.*;

import java.lang.ref.WeakReference;

import org.junit.Test;

public class WeakSingletonTest
{
    @Test
    public void sharedWhileReferencedAndRecreatedAfterCollection() throws Exception
    {
        WeakSingleton first = WeakSingleton.getInstance();
        assertSame( first, WeakSingleton.getInstance() );

        final WeakReference gone = new WeakReference( first );
        // Dropping the only strong reference lets the garbage collector clear the weak reference.
        first = null;
        assertTrue( collectUntil( () -> gone.get() == null ) );
        assertNotNull( WeakSingleton.getInstance() );
    }
}
