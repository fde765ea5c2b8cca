/*
 * Tests LRUCache eviction by entry count and by estimated size, keys scoped to an owner, and
 * weakly held keys. The size of each entry is the second CacheEntry argument, and these sizes are
 * summed into getSizeEstimate, which the tests check after puts, replacements and removals. The
 * last test drops its strong references and expects GcTestUtil.collectUntil to see the weak and
 * owned entries gone.
 */
package com.belsatro.util.mm;

import static com.belsatro.util.GcTestUtil.collectUntil;
import static org.junit.Assert.*;

import org.junit.Test;

public class LRUCacheTest
{
    @Test
    public void evictsLeastRecentlyUsedByCount()
    {
        // The cache holds at most three entries, and each get counts as a use.
        LRUCache cache = new LRUCache( 3 );
        cache.put( "a", new CacheEntry( "A", 1 ) );
        cache.put( "b", new CacheEntry( "B", 1 ) );
        cache.put( "c", new CacheEntry( "C", 1 ) );
        assertEquals( "A", cache.get( "a" ) ); // a is now the most recent
        // After the get of a, the order from oldest is b, c, a. Putting d evicts b and putting e
        // evicts c, which leaves a, d and e with a total size of 3.
        cache.put( "d", new CacheEntry( "D", 1 ) );
        cache.put( "e", new CacheEntry( "E", 1 ) );

        assertNull( cache.get( "b" ) );
        assertNull( cache.get( "c" ) );
        assertEquals( "A", cache.get( "a" ) );
        assertEquals( "E", cache.get( "e" ) );
        assertEquals( 3, cache.getSizeEstimate() );
    }

    @Test
    public void evictsDownToLowwaterMarkBySize()
    {
        // A minimum expiry age of 0 lets fresh entries be evicted. The high-water mark is 100 and
        // the low-water mark is 50 percent of it, which is 50.
        LRUCache cache = new LRUCache();
        cache.setMinimumExpiryAge( 0 );
        cache.setSizeHighwaterMark( 100 );
        cache.setSizeLowwaterPercent( 50 );
        for( String k : new String[]{ "a", "b", "c", "d", "e" } )
            cache.put( k, new CacheEntry( k, 30 ) );

        // at "e" the 120 bytes over a mark of 100 are purged down to 50: a, b and c go
        assertNull( cache.get( "a" ) );
        assertNull( cache.get( "c" ) );
        assertEquals( "d", cache.get( "d" ) );
        // The 60 is d and e at 30 each.
        assertEquals( 60, cache.getSizeEstimate() );

        // replacing a key counts its size once
        cache.put( "d", new CacheEntry( "d2", 10 ) );
        // Replacing d with a smaller entry gives 60 - 30 + 10 = 40.
        assertEquals( 40, cache.getSizeEstimate() );
    }

    @Test
    public void ownerGroupsAreSeparateAndRemovedTogether()
    {
        LRUCache cache = new LRUCache();
        Object owner1 = new Object();
        Object owner2 = new Object();
        // The same key k under two owners gives two separate entries, and both are separate from
        // an unowned k.
        cache.put( owner1, "k", new CacheEntry( "one", 2 ) );
        cache.put( owner1, "l", new CacheEntry( "one-l", 2 ) );
        cache.put( owner2, "k", new CacheEntry( "two", 2 ) );

        assertEquals( "one", cache.get( owner1, "k" ) );
        assertEquals( "two", cache.get( owner2, "k" ) );
        assertNull( cache.get( "k" ) );

        cache.remove( owner1 );
        assertNull( cache.get( owner1, "k" ) );
        assertNull( cache.get( owner1, "l" ) );
        assertEquals( "two", cache.get( owner2, "k" ) );
        // Removing owner1 takes both of its entries, so 6 - 4 leaves owner2's 2.
        assertEquals( 2, cache.getSizeEstimate() );

        try
        {
            // A key equal to its own owner is rejected with IllegalArgumentException.
            cache.put( owner2, owner2, new CacheEntry( "x", 1 ) );
            fail();
        }
        catch( IllegalArgumentException expected )
        {
        }
        Object weakKey = new Object();
        // A key stored weakly cannot then serve as an owner; get with it as owner throws
        // IllegalStateException.
        cache.putWeakly( weakKey, new CacheEntry( "w", 1 ) );
        try
        {
            cache.get( weakKey, "k" );
            fail();
        }
        catch( IllegalStateException expected )
        {
        }
    }

    @Test
    public void weakKeyReplacesAndRemovesItsEntry()
    {
        LRUCache cache = new LRUCache();
        Object key = new Object();
        cache.putWeakly( key, new CacheEntry( "v", 7 ) );
        assertEquals( "v", cache.get( key ) );

        // remove returns the removed CacheEntry, and the size falls from 7 to 0.
        assertEquals( "v", ( (CacheEntry) cache.remove( key ) ).get() );
        assertNull( cache.get( key ) );
        assertEquals( 0, cache.getSizeEstimate() );

        // storing the key again replaces its entry
        cache.putWeakly( key, new CacheEntry( "v", 7 ) );
        // putWeakly returns the entry it replaced, and the size becomes 3 rather than 10.
        assertEquals( "v", ( (CacheEntry) cache.putWeakly( key, new CacheEntry( "w", 3 ) ) ).get() );
        assertEquals( "w", cache.get( key ) );
        assertEquals( 3, cache.getSizeEstimate() );
    }

    @Test
    public void entriesGoOnceWeakKeyOrOwnerIsCollected() throws Exception
    {
        final LRUCache cache = new LRUCache();
        Object key = new Object();
        Object owner = new Object();
        cache.putWeakly( key, new CacheEntry( "weak", 5 ) );
        cache.put( owner, "k", new CacheEntry( "owned", 3 ) );
        cache.put( "strong", new CacheEntry( "kept", 1 ) );
        // The total is 5 + 3 + 1.
        assertEquals( 9, cache.getSizeEstimate() );

        // Clearing the locals drops the test's only strong references to the weak key and the
        // owner. The size of 1 expected afterwards is the strong entry alone.
        key = null;
        owner = null;
        // every get expunges the entries of collected keys and owners
        assertTrue( collectUntil( () -> cache.get( "strong" ) != null && cache.getSizeEstimate() == 1 ) );
    }
}
