package com.belsatro.util.mm;

import com.belsatro.util.SequencedHashMap;
import com.belsatro.util.log.Log;
import com.belsatro.util.log.LogAdapter;
import com.belsatro.util.swing.TGASwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A simple LRU cache. Keys must not be <code>null</code>. The public access methods are synchronized.
 * 
 * Objects that were not accessed for a long time, or in other words: early objects are being removed from the cache
 * before later ones are. This class uses a {@link com.belsatro.util.SequencedHashMap}.
 *
 */
public class LRUCache implements Cache {
	// ************************************************************
	// STATIC DEFINITIONS
	// ************************************************************
	
    /**
     * Log context.
     */
    private static final String LOG_CONTEXT = "LRUCache";
    
    private static boolean USE_STATUS_FRAME = false;
    
    static {
    	try {
    		// The flag stays false unless the property is exactly "true" (ignoring case). A
    		// SecurityException also leaves it false, so restricted environments never open the
    		// status frame.
    		USE_STATUS_FRAME = Boolean.valueOf(System.getProperty("jadice.viewer.show-cache-status",	"false")).booleanValue();
    	} catch (SecurityException e) {
    	}
    }

    /**
     * A weak reference storing the owner as the reference and the key-key map as the content.
     */
    private static class WeakOwnerReference extends WeakReference {
        /**
         * Maps each owner-local key to its proxy key. It lives in the reference rather than in the
         * owner, so it can still be read after the owner has been collected and the reference is
         * polled from the owner queue.
         */
        private final Map keyMap = new HashMap();
               
        /**
         * @param referent The owner
         * @param q The queue the reference is posted to once the owner has been collected
         */
        private WeakOwnerReference(Object referent, ReferenceQueue q) {
            super(referent, q);
        }

        /**
         * @return The content map.
         */
        private Map getMap() {
            return keyMap;
        }

    }

    // ************************************************************
    // DEFINITIONS
    // ************************************************************

    private int maximumObjectCount = 0;
    private int expiryObjectCountRatio = 0;
    /**
     * 3 * 1024 * 1024 * 8 = 25,165,824, compared against the sum of the entries' size estimates.
     */
    private int sizeHighwaterMark = 3 * 1024 * 1024 * 8; // 24 megabytes
    private int sizeLowwaterPercent = 80;
    private int minimumExpiryAge = 1000; // one second
    private int contentSize = 0;
    
    private boolean memoryCheckEnabled = false;

    /**
     * Switch for memory checking. The free heap size is only checked if the current heap size is
     * nearer than this value to the allowed maximum heap size (as set with -Xmx option of JVM).
     */
    private long maxHeapSizeProximitySwitch = 5*1024*1024; // 5 megabytes

    /**
     * The cache must be purged if the currently available free memory in heap gets below
     * this threshold.
     */
    private long freeHeapSizeProximitySwitch = 1024*1024; // 1 megabytes
    /**
     * -1 means the maximum heap has not been read yet; it is fetched once, on the first memory
     * check.
     */
    private long maxHeapSize = -1;
    
    /**
     * The map holding the cache entries in LRU order.
     */
    private SequencedHashMap shm = new SequencedHashMap();
    
    /**
     * The weak keys map, mapping keys and owners to their proxy keys or owner references.
     */
    private Map weakKeyMap = new WeakHashMap();

    /**
     * A QUEUE that is posted the reference of a key that was removed.
     */
    private ReferenceQueue weakKeyQueue = new ReferenceQueue();
    /**
     * Owners get their own queue, so the expunge step can tell owner references (which drop
     * several entries) from single weak-key proxies.
     */
    private ReferenceQueue weakOwnerQueue = new ReferenceQueue();

    // ************************************************************
    // CONSTRUCTOR
    // ************************************************************
    
    /**
     * Creates a new cache with an initial capacity and maximum object count of 100.
     */
    public LRUCache() {
        this( 100 );
    }

    /**
     * Creates a new LRUCache.
     * 
     * @param initialCapacity
     */
    public LRUCache( int initialCapacity ) {
        // The capacity also becomes the object limit. With the default of 100, expiry starts once
        // 100 entries are present.
        shm = new SequencedHashMap( initialCapacity );
        this.maximumObjectCount = initialCapacity;
        
        if (USE_STATUS_FRAME) {
        	sf = new StatusFrame();
        }
    }

    // ************************************************************
    // IMPLEMENTATION of INTERFACE Cache
    // ************************************************************
    
    /**
     * Returns the value of the given key, if there.
     * 
     * @param key
     * 
     * @return The value to the given key, or <code>null</code>
     * 
     * @see com.belsatro.util.mm.Cache#get(java.lang.Object)
     */
    public synchronized Object get( Object key ) {
    	CacheEntry entry = getEntry(key);
    	
    	if (null == entry) {
    		return null;
    	}
    	
    	return entry.get();
    }

    /**
     * Returns the value stored for the given owner and key, if there.
     * 
     * @param owner The owner of the value
     * @param key The key of the value.
     * 
     * @return The value to the given key, or <code>null</code>
     * 
     * @see com.belsatro.util.mm.Cache#get(java.lang.Object,java.lang.Object)
     */
    public synchronized Object get(Object owner, Object key) {
    	CacheEntry entry = getEntry(owner, key);
    	
    	if (null == entry) {
    		return null;
    	}
    	
    	return entry.get();
    }    

    /**
     * <p>Returns the entry of the given key, if there. In this implementation, the
     * method can perform special actions, i.e. the cache implementation will
     * move an object which was just accessed to the end of the cache's LRU list.</p>
     * 
     * @param key
     * 
     * @return The entry to the given key, or <code>null</code>
     * 
     * @see com.belsatro.util.mm.Cache#getEntry(java.lang.Object)
     */
    public synchronized CacheEntry getEntry( Object key ) {
    	// expunge elements from removed referents
    	expungeStaleReferences();

    	// ATT: The outside key can be different from the cache-internal key. The reason is the
    	// weak keys are supported by the cache itself, so a proxy is in use and must not be
    	// visible from outside.
    	Object proxyKey = weakKeyMap.get( key );
		// Keys stored with putWeakly map to their WeakReference proxy. Any other key is looked up
		// as given.
		if (null != proxyKey) {
			key = proxyKey;
		}

    	if( !shm.containsKey( key ) ) {
    		// nothing in the cache
    		return null;
    	}

    	// Removing and re-inserting moves the entry to the end of the sequence. Expiry scans from
    	// the front, so recently read entries go last.
    	Object value = shm.remove( key );
    	shm.put( key, value );
    	((CacheEntry) value).touch();
    		
        if (null != sf) {
        	sf.updateModels();
        }

        return (CacheEntry) value;
    }

    /**
     * <p>Returns the entry of the given key, if there, in the additional-owner perspective.
     * In this implementation, the
     * method can perform special actions, i.e. the cache implementation will
     * move an object which was just accessed to the end of the cache's LRU list.</p>
     * 
     * @param owner The owner of the entry
     * @param key The key of the value
     * 
     * @return The entry to the given key, or <code>null</code>
     * 
     * @see com.belsatro.util.mm.Cache#getEntry(java.lang.Object,java.lang.Object) 
     */
    public synchronized CacheEntry getEntry(Object owner, Object key) {
    	// expunge elements from removed referents
    	expungeStaleReferences();

		Object ownerReference = weakKeyMap.get( owner );
		
		if (null == ownerReference) {
		    return null;
		}
		
		// An owner object that was itself passed to putWeakly maps to a plain WeakReference, not
		// an owner reference.
		if (!(ownerReference instanceof WeakOwnerReference)) {
			throw new IllegalStateException("The entry wasn't stored using #put(owner, key, entry)");
		}
		
		WeakOwnerReference wor = (WeakOwnerReference) ownerReference;
		
		// From here on, key holds the proxy key. Null means this owner never stored anything under
		// the key.
		key = wor.getMap().get(key);
		if (null == key) {
		    return null;
		}
		
    	if( !shm.containsKey( key ) ) {
    		// nothing in the cache
    		return null;
    	}

    	Object value = shm.remove( key );
    	shm.put( key, value );
    	((CacheEntry) value).touch();
    		
        if (null != sf) {
        	sf.updateModels();
        }

        return (CacheEntry) value;
    }
    
    /**
     * Returns an estimate of the total size of the content stored in the cache.
     * 
     * @return See above
     */
    public int getSizeEstimate() {
    	return contentSize;
    }
    
    /**
     * <p>Associates a value with a weakly referenced key. Internally a proxy key is used; the entry
     * is removed once the key has been garbage collected.</p>
     * 
     * @param key Weakly referenced key
     * @param entryForKey The entry to store
     * 
     * @return The previous entry stored under the proxy key, or <code>null</code>
     * 
     * @see com.belsatro.util.mm.Cache#putWeakly(Object, com.belsatro.util.mm.CacheEntry)
     */
     public synchronized Object putWeakly( Object key, CacheEntry entryForKey) {
    	expungeStaleReferences();

    	// keep the key weak; a key stored before keeps its proxy, so its old entry is replaced
    	Object proxyKey = weakKeyMap.get(key);
    	if (null == proxyKey) {
    		proxyKey = new WeakReference(key, weakKeyQueue);
    		// The WeakHashMap holds the key weakly, and the proxy only refers to it weakly. Once the
    		// key is collected, the proxy is polled from weakKeyQueue and its entry is dropped.
    		weakKeyMap.put(key, proxyKey);
    	}
    	
    	// store the entry under the proxy key
    	return put( proxyKey, entryForKey );
    }
    
    /*
     * @see com.belsatro.util.mm.Cache#put(java.lang.Object,java.lang.Object, com.belsatro.util.mm.CacheEntry)
     */
    public synchronized Object put( Object owner, Object key, CacheEntry entryForKey) {
    	expungeStaleReferences();

		Object ownerReference = weakKeyMap.get( owner );

		// This is an identity check only. Equal but distinct objects pass.
		if (owner == key) {
			throw new IllegalArgumentException("Key and owner must not be the same");
		}
    	if (null != ownerReference && !(ownerReference instanceof WeakOwnerReference)) {
    		throw new IllegalStateException("This owner already cached something, but not using put(owner, key, entry)");
    	}

    	WeakOwnerReference wor;
    	if (null == ownerReference) {
	    	wor = new WeakOwnerReference(owner, weakOwnerQueue);
	    	weakKeyMap.put( owner, wor );    		
    	} else {
    		wor = (WeakOwnerReference) ownerReference;
    	}

    	// one proxy key per owner-local key
		Object proxyKey = wor.getMap().get(key);
		if (null == proxyKey) {
	    	// A fresh Object has a unique identity, so equal keys of different owners never
	    	// collide in shm.
	    	proxyKey = new Object();
	    	wor.getMap().put(key, proxyKey);
		}
    	
    	// store the entry under the proxy key
    	return put( proxyKey, entryForKey );
    }
    
    /**
     * <p>Associates a key with an entry. If the cache is full and the key is new, an expiry is
     * performed first.</p>
     * 
     * @param key
     * @param entryForKey
     * 
     * @return The old value of the key.
     * 
     * @see com.belsatro.util.mm.Cache#put(java.lang.Object, com.belsatro.util.mm.CacheEntry)
     */
    public synchronized Object put( Object key, CacheEntry entryForKey ) {
    	// expunge elements from removed referents
    	expungeStaleReferences();
    	
        Object retval = null;

    	// The old entry's size is subtracted before the new one is added. This keeps contentSize
    	// equal to the sum over current entries when a key is replaced.
    	CacheEntry existingEntry = (CacheEntry) shm.get( key );
        if (null != existingEntry) {
        	contentSize -= existingEntry.getSizeEstimate();
        }
        
        if( isExpiryRequired() ) {
	        // Replacing an existing key does not add an entry, so no expiry is run for it.
	        if( !shm.containsKey( key ) ) {
	            performExpiry();
	        }
        }

        contentSize += entryForKey.getSizeEstimate();
        retval = shm.put( key, entryForKey );
        if (null != sf) {
        	sf.updateModels();
        }

        return retval;
    }

    /**
     * Expunge elements from removed referents, which are key or owner objects.
     */
    private void expungeStaleReferences() {
        Object ref;
        while( ( ref = weakKeyQueue.poll() ) != null ) {
        	if (Log.isLevelEnabled(LogAdapter.DEBUG, LOG_CONTEXT)) {
        		Log.debug(LOG_CONTEXT, "expungeStaleReferences " + ref.toString());
        	}

        	// The polled reference is the very proxy under which the entry was stored in shm.
        	remove(ref);
        }
        while( ( ref = weakOwnerQueue.poll() ) != null ) {
        	if (ref instanceof WeakOwnerReference) {
        		if (Log.isLevelEnabled(LogAdapter.DEBUG, LOG_CONTEXT)) {
        			Log.debug(LOG_CONTEXT, "expunging references for owner " + ref.toString());
        		}
        		WeakOwnerReference wor = (WeakOwnerReference)ref;
        		
        		Map map = wor.getMap();
        		Iterator i = map.entrySet().iterator();
        		while (i.hasNext()) {
        			Map.Entry e = (Map.Entry) i.next();
        			Object proxyKey = e.getValue();
        			if (Log.isLevelEnabled(LogAdapter.DEBUG, LOG_CONTEXT)) {
                		Log.debug(LOG_CONTEXT, "expunging references for owner " + ref.toString() + " proxykey: " + proxyKey.toString());
                	}

        			// This drops every entry of the collected owner. Its weakKeyMap mapping has
        			// already vanished with the owner.
        			doRemove(proxyKey);
        		}
        	} else if (Log.isLevelEnabled(LogAdapter.WARNING, LOG_CONTEXT)) {
        		Log.warning(LOG_CONTEXT, "expungeStaleReferences " + ref);
        	}
        }
    }

    /**
     * Removes the entry for the specified key.<p>
     * If the key is an owner used with {@link #put(Object, Object, CacheEntry)}, all entries of this owner are
     * removed and the owner reference is returned. Otherwise the key is treated as a cache-internal key.
     * 
     * @param key The key
     * 
     * @return The removed value for the key.
     * 
     * @see com.belsatro.util.mm.Cache#remove(java.lang.Object)
     */
    public synchronized Object remove( Object key ) {
    	// If an owner is given, all of its entries are removed and the owner reference is returned
    	// instead of a CacheEntry.
    	Object wor = weakKeyMap.get(key);
    	
    	if (null != wor) {
    		weakKeyMap.remove(key);
    		if (wor instanceof WeakOwnerReference) {
    			Iterator i = ((WeakOwnerReference) wor).getMap().values().iterator();
    			while (i.hasNext()) {
    				Object proxyKey = i.next();
    				doRemove(proxyKey);
    			}
    			((WeakOwnerReference) wor).getMap().clear();
    			
    			return wor ;
    		} else if (Log.isLevelEnabled(LogAdapter.WARNING, LOG_CONTEXT)) {
    			Log.warning(LOG_CONTEXT, "wkm had a " + wor);
    		}
    		// a key stored with putWeakly: its entry lives under the proxy
    		key = wor;
    	}
    	
    	return doRemove(key);
    }
    
    /**
     * Removes the entry stored under the specified cache-internal key and updates the size estimate.
     * 
     * @param key The cache-internal key
     * 
     * @return The removed value for the key.
     */
    private synchronized Object doRemove( Object key ) {
    	Object existingEntry = shm.get(key);
    	// Removing an absent key leaves contentSize unchanged.
    	if (null != existingEntry && existingEntry instanceof CacheEntry) {
    		contentSize -= ((CacheEntry) existingEntry).getSizeEstimate();
    	}
    	
    	Object result = shm.remove( key );

        if (null != sf) {
        	sf.updateModels();
        }

        return result;
    }

    /**
     * Removes every entry from the cache.
     * 
     * @see com.belsatro.util.mm.Cache#clear()
     */
    public synchronized void clear() {
    	// empty the key maps of every owner
    	Iterator it = weakKeyMap.keySet().iterator();
    	// Owner maps are emptied first. An owner reference later polled from the queue then
    	// removes nothing.
    	while (it.hasNext()) {
    		Object wor = weakKeyMap.get(it.next());
    		if (wor instanceof WeakOwnerReference) {
    			((WeakOwnerReference) wor).getMap().clear();
    		}
    	}
    	
    	weakKeyMap.clear();

        // Removal goes from the front, so processRemovedEntry sees entries oldest first.
        while( shm.size() > 0 ) {
        	Object key = shm.getFirstKey();
        	Object value = doRemove( key );
        	processRemovedEntry(key, value);
        }
        
        // Reset explicitly so the estimate restarts from zero, whatever the entries reported.
        contentSize = 0;

        if (null != sf) {
        	sf.updateModels();
        }
    }

    /**
     * Decides if an object expiry is needed.<br>
     *
     * If memory checking is enabled and the current heap size is closer than
     * <code>maxHeapSizeProximitySwitch</code> to the maximum heap size, expiry
     * is needed when the free heap memory is below
     * <code>freeHeapSizeProximitySwitch</code>.<br>
     *
     * Otherwise expiry is needed if the maximum object count is reached or
     * the size estimate exceeds the highwater mark.
     *
     * @return See above
     */
    private boolean isExpiryRequired() {
        if( memoryCheckEnabled ) {
          // we need to detect the max. heap size (via the -Xmx JVM option),
          // to be able to compare with the current used heap size
          if( maxHeapSize < 0 )
            maxHeapSize = Runtime.getRuntime().maxMemory();

          long heapSize = Runtime.getRuntime().totalMemory();
          // Example: with a 64 MB maximum and 60 MB already allocated, the 4 MB gap is under 5 MB,
          // so free memory is checked.
          if( ( maxHeapSize - heapSize ) < maxHeapSizeProximitySwitch ) {
            long heapFreeSize = Runtime.getRuntime().freeMemory();
            // is the free size too low?
            if( heapFreeSize < freeHeapSizeProximitySwitch ) {
              return true;
            }
          }
        }

        // Count uses >=, so the cache counts as full when it holds exactly maximumObjectCount
        // entries. Size uses a strict >.
        return shm.size() >= maximumObjectCount || contentSize > sizeHighwaterMark;
    }

    /**
     * Performs a cache expiry. Uses the minimumExpiryAge as an indicator for the objects to remove.
     */
    protected synchronized void performExpiry() {
        if( shm.size() == 0 ) return;

        List expiryList = new ArrayList( shm.size() );

        // expire entries until sizes/counts match the requirements
        int sizeToPurge = contentSize - (int) ( (double) sizeHighwaterMark * sizeLowwaterPercent / 100.0 );
        int countToPurge = shm.size() - maximumObjectCount;
        // The result is always at least one. With a ratio of 10 and 50 entries, 6 entries are
        // removed.
        int minCountToPurge = ( shm.size() * expiryObjectCountRatio / 100 ) + 1;

        for( Iterator i = shm.keySet().iterator(); ( sizeToPurge > 0 || countToPurge > 0 || expiryList.size() < minCountToPurge ) && i.hasNext(); ) {
            Object key = i.next();
            CacheEntry value = (CacheEntry) shm.get( key );
            // The scan stops at the first entry younger than minimumExpiryAge; entries after it
            // are not examined.
            if( value.getAge() < minimumExpiryAge ) {
                break;
            }
            expiryList.add( key );
            sizeToPurge -= value.getSizeEstimate();
            countToPurge--;
        }

        // if there were too many not expirable objects, grab the oldest remaining ones
        minCountToPurge -= expiryList.size();
        if( minCountToPurge > 0 ) {
            // This fallback ignores the minimum age. It takes entries from the front of the
            // sequence until the minimum count is met.
            for( int i = 0; minCountToPurge > 0 && i < shm.size(); i++ ) {
                Object key = shm.get( i );
                if( !expiryList.contains( key ) ) {
                    expiryList.add( key );
                    minCountToPurge--;
                }
            }
        }

        for( Iterator i = expiryList.iterator(); i.hasNext(); ) {
            Object key = i.next();
            // Removal happens after the scan, so shm is not changed while being iterated.
            Object value = remove( key );
            processRemovedEntry(key, value);
        }
        expiryList.clear();
        if (null != sf) {
        	sf.updateModels();
        }
        
        /* As we dispose all entries and as the weak map contains stale
         * entries which must be disposed as well (wrong results for size()),
         * we need to expunge the stale entries */
        expungeStaleReferences();
    }
    
    /**
     * Will be called for every entry that is flushed out of the cache by expiry or clearing. This implementation
     * only logs the entry; sub-classes MAY do something more.
     * 
     * @param key The removed key
     * @param value The removed value
     */
    protected void processRemovedEntry( Object key, Object value ) {
    	if (Log.isLevelEnabled(LogAdapter.DEBUG, LOG_CONTEXT)) {
    		Log.debug(LOG_CONTEXT, "Dumped from LRU cache: " + key + "/" + value);
    	}
    }

    /**
     * Returns the maximum object count.
     * 
     * @return Maximum object count
     */
    public int getMaximumObjectCount() {
        return maximumObjectCount;
    }

    /**
     * Sets the maximum object count.
     * 
     * @param maximumSize
     */
    public void setMaximumObjectCount( int maximumSize ) {
    	// An unchanged value returns without triggering expiry.
    	if (maximumObjectCount == maximumSize) {
    		return;
    	}
    	
        this.maximumObjectCount = maximumSize;

        if( isExpiryRequired() ) {
            performExpiry();
        }

    }
    
    /**
     * Performs an expiry if one is currently required.
     *
     */
    public void scheduleExpiry() {
    	if( isExpiryRequired() ) {
            performExpiry();
        }
    }
    
    /**
     * Returns the minimum age in ms an object must have to be expired.
     * 
     * @return The minimum age
     */
    public int getMinimumExpiryAge() {
        return minimumExpiryAge;
    }

    /**
     * Sets the minimum expiry age of objects to dispose.
     * 
     * @param minimumExpiryAge
     */
    public void setMinimumExpiryAge( int minimumExpiryAge ) {
        this.minimumExpiryAge = minimumExpiryAge;
    }

    /**
     * Returns the maximum size to cache.
     * 
     * @return See above
     */
    public int getSizeHighwaterMark() {
        return sizeHighwaterMark;
    }

    /**
     * Sets the maximum size to cache.
     * 
     * @param sizeHighwaterMark
     */
    public void setSizeHighwaterMark( int sizeHighwaterMark ) {
        this.sizeHighwaterMark = sizeHighwaterMark;
    }

    /**
     * Gets the size lowwater mark in percent of the size highwater mark, down to which an expiry purges
     * the cache. The interval is [0;100].
     * 
     * @return See above
     */
    public int getSizeLowwaterPercent() {
        return sizeLowwaterPercent;
    }

    /**
     * Sets the size lowwater mark in percent of the size highwater mark, down to which an expiry purges
     * the cache. The interval is [0;100].
     * 
     * @param sizeLowwaterPercent
     */
    public void setSizeLowwaterPercent( int sizeLowwaterPercent ) {
    	if (sizeLowwaterPercent < 0 || sizeLowwaterPercent > 100) {
    		throw new IllegalArgumentException("Value must be within [0;100]");
    	}
        this.sizeLowwaterPercent = sizeLowwaterPercent;
    }
    
    /**
     * Gets the value of expiry object count ratio.
     * 
     * @return See above
     */
    public int getExpiryObjectCountRatio() {
        return expiryObjectCountRatio;
    }
    
    /**
     * Sets the percentage of the total number of objects that is at least expired (plus one) on each expiry.
     * Setting 0 here expires at least one object (the default).
     * The interval is [0;100].
     * 
     * @param expiryObjectCountRatio
     */
    public void setExpiryObjectCountRatio( int expiryObjectCountRatio ) {
    	if (expiryObjectCountRatio < 0 || expiryObjectCountRatio > 100) {
    		throw new IllegalArgumentException("Value must be within [0;100]");
    	}

    	this.expiryObjectCountRatio = expiryObjectCountRatio;
    }

    /**
     * Returns the current state of memory checking. Per default it's off.
     * 
     * @return See above
     * 
     * @see #setMemoryCheckEnabled(boolean)
     */
    public boolean isMemoryCheckEnabled() {
        return memoryCheckEnabled;
    }

    /**
     * Sets the memory checking state. This check keeps the cache
     * from causing heap problems.
     * <b>Enabling is only supported for JVMs 1.4 and newer.</b>
     * <p>
     * The default value is false.
     *
     * @param memoryCheckEnabled
     */
    public void setMemoryCheckEnabled( boolean memoryCheckEnabled ) {
    	if (this.memoryCheckEnabled == memoryCheckEnabled) {
    		return;
    	}
        // check the JVM version. this must be at least java version 1.4
        boolean supportMemCheck = true;

        if( memoryCheckEnabled ) {
	        try {
	            // Reads the character at index 2 of the version string, e.g. "1.4.2" gives 4,
	            // which is greater than 3. Any failure here leaves support assumed.
	            supportMemCheck = Integer.parseInt( System.getProperty( "java.version" ).substring( 2, 3 ) ) > 3;
	        }
	        catch( Throwable t ) {
	            // ignore
	        }
        }

        if( !supportMemCheck ) {
            throw new IllegalStateException( "Automatic memory check is only supported for JVM 1.4.x and newer ones." );
        }

        this.memoryCheckEnabled = memoryCheckEnabled;

        if( isExpiryRequired() ) {
            performExpiry();
        }
    }

    /**
     * @return See above
     */
    public long getFreeHeapSizeProximitySwitch() {
		return freeHeapSizeProximitySwitch;
	}
    
    /**
     * If the currently free heap memory of the JVM gets below the given value
     * while the heap is near its maximum size, the cache performs an expiry.
     *
     * @param freeHeapSizeProximitySwitchValue
     */
	public void setFreeHeapSizeProximitySwitch(long freeHeapSizeProximitySwitchValue) {
		this.freeHeapSizeProximitySwitch = freeHeapSizeProximitySwitchValue;
	}
	
	/**
	 * @return See above.
	 */
	public long getMaxHeapSizeProximitySwitch() {
		return maxHeapSizeProximitySwitch;
	}
	
    /**
     * Once we are "maxHeapSizeProximitySwitchValue" bytes away from the maximum allowed in the JVM, the free heap size is
     * queried. This method sets the distance to the absolute maximum heap size.
     * 
     * @param maxHeapSizeProximitySwitchValue
     * 
     * @see #setFreeHeapSizeProximitySwitch(long) for details.
     */
	public void setMaxHeapSizeProximitySwitch(long maxHeapSizeProximitySwitchValue) {
		this.maxHeapSizeProximitySwitch = maxHeapSizeProximitySwitchValue;
	}
    
    // status window showing the cache content, enabled by a system property
	private StatusFrame sf;
    private class StatusFrame extends JFrame {
        private abstract class CacheModel extends AbstractTableModel {
        	protected abstract void update();
        }
    	 
    	private NumberFormat sizeFormat = NumberFormat.getInstance();
    	{{
    		sizeFormat.setMaximumFractionDigits(2);
    		sizeFormat.setMinimumFractionDigits(0);
    	}}
    	
    	CacheModel cacheModel;
    	private JLabel totalLabel;
    	private JLabel totalObjectsLabel;

        private StatusFrame() {
        	cacheModel = new CacheModel() {
				public int getRowCount() {
					return shm.size();
				}

				public int getColumnCount() {
					return 4;
				}

				public Object getValueAt(int rowIndex, int columnIndex) {
					// Rows follow the LRU sequence; row 0 is the least recently used entry.
					Object key = shm.get(rowIndex);
					CacheEntry entry = ((CacheEntry)shm.get(key));
					switch (columnIndex) {
						case 0: return key != null ? key.toString() : "null";
						case 1: return entry.get() != null ? entry.get().toString() : "null";
						case 2: return sizeToString(entry.getSizeEstimate());
						case 3: return Long.toString(entry.getAge());
						default: return "";
					}
				}

				public String getColumnName(int column) {
					switch (column) {
						case 0: return "Key";
						case 1: return "Value";
						case 2: return "Estimated Size";
						case 3: return "Age";
						default: return super.getColumnName(column);
					}
				}
				
				public void update() {
					fireTableDataChanged();
				}
			};
			
			JPanel overviewPane = new JPanel();
			overviewPane.setLayout(new BoxLayout(overviewPane, BoxLayout.Y_AXIS));
			
			JPanel totalPane = new JPanel();
			JLabel totalSizeLabel = new JLabel("Total size estimate: ");
			totalPane.add(totalSizeLabel, BorderLayout.WEST);
			totalLabel = new JLabel("0");
			totalPane.add(totalLabel, BorderLayout.CENTER);
			
			JPanel totalObjectsPane = new JPanel();
			JLabel totalObjectsInfoLabel = new JLabel("Total object count: ");
			totalObjectsPane.add(totalObjectsInfoLabel, BorderLayout.WEST);
			totalObjectsLabel = new JLabel("0/" + Integer.toString(getMaximumObjectCount()));
			totalObjectsPane.add(totalObjectsLabel, BorderLayout.CENTER);
			
			overviewPane.add(totalPane);
			overviewPane.add(totalObjectsPane);
			
			JPanel contentPane = new JPanel(new BorderLayout());
			contentPane.add(overviewPane, BorderLayout.NORTH);

			JTable table = new JTable(cacheModel) {
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					// Rendering can race with cache changes made off the event thread. A failure
					// yields no component for that cell.
					try {
						return super.prepareRenderer(renderer, row, column);
					} catch (Exception e) {
						return null;
					}
				}
			};
			contentPane.add(new JScrollPane(table), BorderLayout.CENTER);
			
			this.getContentPane().add(contentPane, BorderLayout.CENTER);
			this.getContentPane().add(new JButton(new AbstractAction("Clear Cache") {
				public void actionPerformed(ActionEvent e) {
					clear();
				}
			}), BorderLayout.SOUTH);
			
			this.pack();
			this.setVisible(true);		
		}

        /**
         * @param size Size in bytes
         * @return The size formatted with a suitable unit
         */
        private String sizeToString(int size) {
            // The thresholds are strict, so exactly 1024 is shown as "1024 B".
            if (size > 1073741824) {
            	return sizeFormat.format(size / 1073741824.0) + " GB";
            } else if (size > 1048576) {
            	return sizeFormat.format(size / 1048576.0) + " MB";
            } else if (size > 1024) {
            	return sizeFormat.format(size / 1024.0) + " KB";
            }

            return Integer.toString(size) + " B";
        }

        private void updateModels() {
        	// Swing components are touched only on the event dispatch thread. Calls from other
        	// threads re-post themselves.
        	if (TGASwingUtil.isEventDispatchThread()) {
        		try {
        			cacheModel.update();
        		} catch (ConcurrentModificationException e) {
        			// doesn't matter
        		}
        		
        		totalLabel.setText(sizeToString(contentSize) + " / " + sizeToString(sizeHighwaterMark));
        		totalObjectsLabel.setText(Integer.toString(shm.size()) + "/" + Integer.toString(getMaximumObjectCount()));
        	} else {
        		TGASwingUtil.invokeLater(new Runnable() {
					public void run() {
						updateModels();
					}
				});
        	}
        }
    }
}
