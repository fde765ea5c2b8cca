package com.belsatro.util.mm;

import com.belsatro.util.SequencedHashMap;
import com.belsatro.util.log.Log;

import java.util.Iterator;

/**
 * <p>A cache that is able to expire elements on demand. Expiry of elements is defined by the
 * maximum age of elements. When an element was in the cache for longer than maximumAge milliseconds,
 * it is dumped.</p>
 *
 */
public class MaximumAgeCache implements Cache {
    // ************************************************************
    // DEFINITIONS
    // ************************************************************

    private int maximumObjectCount = 0;
    private int maximumAge = 10000;

    private SequencedHashMap shm = new SequencedHashMap();

    // ************************************************************
    // CONSTRUCTOR
    // ************************************************************
    /**
     * Creates a new MaximumAgeCache with an initial capacity and maximum
     * object count of 100 and a maximum age of 10000 ms.
     */
    public MaximumAgeCache() {
        this( 100, 10000 );
    }

    /**
     * Creates a new MaximumAgeCache.
     *
     * @param maximumObjectCount
     * @param maximumAge
     */
    public MaximumAgeCache( int maximumObjectCount, int maximumAge ) {
        shm = new SequencedHashMap( maximumObjectCount );
        this.maximumObjectCount = maximumObjectCount;
        this.maximumAge = maximumAge;
    }

    public synchronized Object get( Object key ) {
    	CacheEntry entry = getEntry(key);
    	
    	if (null == entry) {
    		return null;
    	}
    	
    	return entry.get();
    }

    public synchronized CacheEntry getEntry( Object key ) {
        // Reads can also trigger expiry, not only writes.
        if( scheduleExpiry() ) {
            performExpiry();
        }

    	if( !shm.containsKey( key ) ) {
    		// nothing in the cache
    		return null;
    	}

        // Unlike LRUCache, a read does not reorder the entry, so the sequence stays in insertion
        // order.
        return (CacheEntry)shm.get( key );
    }

    /**
     * <p>Associates a key with an entry. If the key is new and an expiry is due, the expiry
     * is performed afterwards.</p>
     *
     * @param key
     * @param value
     *
     * @return The old value of the key
     */
    public synchronized Object put( Object key, CacheEntry value ) {
        Object retval = null;

        boolean newKey = !shm.containsKey( key );
        retval = shm.put( key, value );

        if( newKey && scheduleExpiry() ) {
            performExpiry();
        }

        return retval;
    }

    /**
     * Removes an entry.
     *
     * @see com.belsatro.util.mm.Cache#remove(java.lang.Object)
     */
    public synchronized Object remove( Object key ) {
        return shm.remove( key );
    }

    public synchronized void clear() {
        shm.clear();
    }

    /**
     * Checks if an expiry operation is to be scheduled at the moment.
     *
     * @return <code>true</code> if the cache is full or its oldest entry is older than the maximum age
     */
    private boolean scheduleExpiry() {
        // Only the first entry's age is checked, because it is the oldest in the sequence.
        return shm.size() >= maximumObjectCount
        	   || ( shm.getFirst() != null && shm.getFirst().getValue() != null && ( (CacheEntry)shm.getFirst().getValue() ).getAge() > maximumAge );
    }

    /**
     * Performs a cache expiry. Removes entries older than maximumAge and entries exceeding the maximum object count.
     */
    protected synchronized void performExpiry() {
        // expire entries until sizes/counts match the requirements
        int countToPurge = shm.size() - maximumObjectCount;
        for( Iterator i = shm.sequence().iterator(); i.hasNext(); ) {
            Object key = i.next();
            CacheEntry value = (CacheEntry)shm.get( key );
            // Entries are removed while over age or while the count is above the limit. The scan
            // stops at the first entry that needs neither.
            if( value.getAge() > maximumAge || countToPurge > 0 ) {
                remove( key );
                processRemovedEntry( key, value );
                countToPurge--;
            }
            else if( countToPurge <= 0 ) {
                break; // no further expiry needed.
            }
        }
    }

    /**
     * Template method for inheritors. Will be called whenever an element
     * was expired from the cache. This implementation logs the element.
     *
     * @param key
     * @param value
     */
    protected void processRemovedEntry( Object key, Object value ) {
        Log.debug( "MaximumAgeCache", "Dumped from MaximumAge cache: " + key + "/" + value );
    }

    public int getMaximumObjectCount() {
        return maximumObjectCount;
    }

    public synchronized void setMaximumObjectCount( int maximumSize ) {
        this.maximumObjectCount = maximumSize;

        if( scheduleExpiry() ) {
            performExpiry();
        }
    }

    /*
     * @see com.belsatro.util.mm.Cache#putWeakly(java.lang.Object, com.belsatro.util.mm.CacheEntry)
     */
    public Object putWeakly( Object key, CacheEntry entryForKey ) {
    	// Weak and owner-scoped entries are not supported by this cache.
    	throw new UnsupportedOperationException();
    }

    /**
     * @see com.belsatro.util.mm.Cache#put(java.lang.Object, java.lang.Object, com.belsatro.util.mm.CacheEntry)
     */
    public Object put( Object owner, Object key, CacheEntry entryForKey ) {
    	throw new UnsupportedOperationException();
    }

    /**
     * @see com.belsatro.util.mm.Cache#get(java.lang.Object, java.lang.Object)
     */
    public Object get(Object owner, Object key) {
    	throw new UnsupportedOperationException();
    }

    /**
     * @see com.belsatro.util.mm.Cache#getEntry(java.lang.Object, java.lang.Object)
     */
    public CacheEntry getEntry(Object owner, Object key) {
    	throw new UnsupportedOperationException();
    }

}
