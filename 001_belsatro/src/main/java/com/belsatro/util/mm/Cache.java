/*
 * Cache contract holding CacheEntry wrappers by key or by group and key, with lookups returning
 * either a plain Object or the CacheEntry itself.
 */
package com.belsatro.util.mm;

public interface Cache
{
    public Object put( Object key, CacheEntry entry );
    public Object put( Object group, Object key, CacheEntry entry );
    
    public Object putWeakly( Object key, CacheEntry entry );

    public Object get( Object key );
    public Object get( Object group, Object key );
    public CacheEntry getEntry( Object key );
    public CacheEntry getEntry( Object group, Object key );    
    
    public void clear();
    public Object remove( Object key );
}
