/*
 * Tests MaximumAgeCache with a count limit and an age limit. With a count of 3 the oldest keys are
 * dropped first and passed to processRemovedEntry. An entry older than the maximum age is gone
 * after a later put. getEntry, clear and setMaximumObjectCount block while another thread holds
 * the cache's monitor.
 */
package com.belsatro.util.mm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MaximumAgeCacheTest
{
    @Test
    public void keepsAtMostMaximumCountOldestGoingFirst()
    {
        final List removed = new ArrayList();
        // The override records removed keys in the order they are evicted.
        MaximumAgeCache cache = new MaximumAgeCache( 3, 60000 ) {
            protected void processRemovedEntry( Object key, Object value )
            {
                removed.add( key );
            }
        };
        for( int i = 0; i < 6; i++ )
            cache.put( "k" + i, new CacheEntry( "v" + i, 1 ) );

        // Six puts with a limit of 3 mean the puts of k3, k4 and k5 each push out the oldest key.
        assertEquals( Arrays.asList( "k0", "k1", "k2" ), removed );
        assertNull( cache.get( "k2" ) );
        assertEquals( "v3", cache.get( "k3" ) );
        assertEquals( "v5", cache.get( "k5" ) );

        // replacing a key of a full cache drops nothing
        cache.put( "k3", new CacheEntry( "new", 1 ) );
        assertEquals( "new", cache.get( "k3" ) );
        // k4 still being present shows that replacing k3 did not evict the oldest entry.
        assertEquals( "v4", cache.get( "k4" ) );
    }

    @Test
    public void expiresEntriesOlderThanMaximumAge() throws Exception
    {
        MaximumAgeCache cache = new MaximumAgeCache( 100, 500 );
        cache.put( "old", new CacheEntry( "o", 1 ) );
        assertEquals( "o", cache.get( "old" ) );
        // 600 ms exceeds the 500 ms age. The old entry is checked only after another put.
        Thread.sleep( 600 );
        cache.put( "young", new CacheEntry( "y", 1 ) );

        assertNull( cache.get( "old" ) );
        assertEquals( "y", cache.get( "young" ) );
    }

    @Test
    public void getEntryClearAndNewLimitWaitForTheCacheLock() throws Exception
    {
        final MaximumAgeCache cache = new MaximumAgeCache();
        cache.put( "k", new CacheEntry( "v", 1 ) );
        // Each action runs on a thread started while the test holds the cache's monitor.
        for( Runnable r : new Runnable[]{ () -> cache.getEntry( "k" ), cache::clear, () -> cache.setMaximumObjectCount( 1 ) } )
        {
            Thread t = new Thread( r );
            synchronized( cache )
            {
                t.start();
                // The loop spins until the thread blocks on the monitor. If the thread finishes
                // instead, it ran without taking the lock and the assertion fails. Leaving the
                // synchronized block lets the thread finish before join.
                while( t.getState() != Thread.State.BLOCKED )
                    assertTrue( "ran while put or remove held the cache", t.isAlive() );
            }
            t.join();
        }
    }
}
