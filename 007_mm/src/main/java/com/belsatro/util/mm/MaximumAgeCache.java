package com.belsatro.util.mm;

import com.belsatro.util.log.LoggerFactory;

import java.util.Iterator;

/**
 * Very simple cache implementation which only makes use of maximum object age
 * and size.
 * 
 * It depends on progress to remove objects from the cache (no timer): entries
 * older than the maximum age (10 seconds by default) are pruned on access.
 * 
 */
public class MaximumAgeCache
    implements Cache
{
    private int maximumObjectCount = 0;

    /**
     * Maximum age in milliseconds, compared against CacheEntry.getAge(); the default of 10000 is
     * 10 seconds.
     */
    private int maximumAge = 10000;

    /**
     * Iterates oldest first, and expiry depends on that order.
     */
    private SequencedHashMap shm = new SequencedHashMap();

    public MaximumAgeCache()
    {
        this( 100, 10000 );
    }

    public MaximumAgeCache( int capacity, int maximumAge )
    {
        this.shm = new SequencedHashMap( capacity );

        this.maximumObjectCount = capacity;

        this.maximumAge = maximumAge;
    }

    public synchronized Object get( Object key )
    {
        CacheEntry entry = getEntry( key );
        if( null == entry ) return null;

        return entry.get();
    }

    public synchronized CacheEntry getEntry( Object key )
    {
        // Pruning happens only here and in put, since there is no timer.
        if( scheduleExpiry() )
        {
            performExpiry();
        }

        if( !shm.containsKey( key ) ) return null;

        return (CacheEntry)shm.get( key );
    }

    public synchronized Object put( Object key, CacheEntry value )
    {
        Object retval = null;

        // Replacing an existing key does not grow the map, so expiry is skipped in that case. A
        // new key is stored first, so the expiry counts it and the map stays within the maximum.
        boolean newKey = !shm.containsKey( key );
        retval = shm.put( key, value );

        if( newKey && scheduleExpiry() )
        {
            performExpiry();
        }

        return retval;
    }

    public synchronized Object remove( Object key )
    {
        return shm.remove( key );
    }

    public synchronized void clear()
    {
        shm.clear();
    }

    private boolean scheduleExpiry()
    {
        // Only the first (oldest) entry is checked for age, since no later entry can be older.
        // Expiry also runs once the map holds the maximum count.
        return shm.size() >= maximumObjectCount || shm.getFirst() != null && shm.getFirst().getValue() != null && ( (CacheEntry)shm.getFirst().getValue() ).getAge() > maximumAge;
    }

    protected synchronized void performExpiry()
    {
        // Entries over the limit. With capacity 100 and 103 entries this is 3, so the three oldest
        // go, plus any expired entries right behind them.
        int countToPurge = shm.size() - maximumObjectCount;

        for( Iterator iterator = shm.sequence().iterator(); iterator.hasNext(); )
        {
            Object key = iterator.next();
            CacheEntry value = (CacheEntry)( shm.get( key ) );

            if( value.getAge() > maximumAge || countToPurge > 0 )
            {
                remove( key );

                // The hook runs after the entry has left the map.
                processRemovedEntry( key, value );

                countToPurge--;
            }
            else
            {
                // we can break as the map iterates from oldest to
                // newest entries
                if( countToPurge <= 0 ) break;
            }

        }
    }

    /**
     * You can override this method in subclasses to perform some cleanup when an 
     * entry is removed from the cache.
     *  
     * @param key   the removed objects key
     * @param value the removed object
     */
    protected void processRemovedEntry( Object key, Object value )
    {
        LoggerFactory.getLogger( getClass() ).debug( "Dumped from MaximumAge cache: " + key + "/" + value );
    }

    // manipulating object cache parameters

    public int getMaximumObjectCount()
    {
        return maximumObjectCount;
    }

    public synchronized void setMaximumObjectCount( int maximumSize )
    {
        // Lowering the limit prunes at once down to the new count.
        this.maximumObjectCount = maximumSize;
        if( scheduleExpiry() )
        {
            performExpiry( );
        }
    }
    
    public Object putWeakly( Object key, CacheEntry value )
    {
        throw new UnsupportedOperationException();
    }

    public Object put( Object owner, Object key, CacheEntry value )
    {
        throw new UnsupportedOperationException();
    }

    public Object get( Object owner, Object key )
    {
        throw new UnsupportedOperationException();
    }

    public CacheEntry getEntry( Object owner, Object key )
    {
        throw new UnsupportedOperationException();
    }
}
