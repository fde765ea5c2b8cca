package com.belsatro.util.mm;

/**
 * Wrapper class for cache entries providing a size estimate for counting
 * purposes, a regeneration cost and an access timestamp.
 */
public final class CacheEntry
{
    /**
     * Payload, size and cost are fixed at construction. Only the access timestamp changes, through
     * touch().
     */
    private Object payload = null;
    private int estimatedSize = 0;
    /**
     * 50 is the same cost the two-argument constructor passes.
     */
    private int regenerationCost = 50;
    private long lruTimestamp = 0;

    /**
     * Constructs a cache entry wrapping the given <code>payload</code>,
     * using <code>estimatedSize</code> as its estimated size and a 
     * <code>regenerationCost</code> of 50.
     * 
     * @param payload 
     *          the payload object in this cache entry
     * @param estimatedSize 
     *          the size of the entry in bytes
     */
    public CacheEntry( Object payload, int estimatedSize )
    {
        this( payload, estimatedSize, 50 );
    }
    /**
     * Constructs a cache entry wrapping the given <code>payload</code>,
     * using <code>estimatedSize</code> as its estimated size and the given
     * regeneration cost.
     * 
     * @param payload 
     *          the payload object in this cache entry
     * @param estimatedSize 
     *          the size of the entry in bytes
     * @param regenerationCost
     *          an integer denoting the cost of regenerating the payload.
     */
    public CacheEntry( Object payload, int estimatedSize, int regenerationCost )
    {
        this.payload = payload;
        // The size is stored as given, with no check. Zero or negative values are kept.
        this.estimatedSize = estimatedSize;
        this.regenerationCost = regenerationCost;
        // Age counts from construction until the first touch().
        this.lruTimestamp = System.currentTimeMillis();
    }

    /**
     * Returns the payload object of this cache entry.
     * 
     * @return the payload object of this cache entry
     */
    public Object get()
    {
        return this.payload;
    }

    /**
     * Returns the entry's size estimate, as specified on object creation, in
     * bytes.
     * 
     * @return the size of the entry in bytes.
     */
    public int getSizeEstimate()
    {
        return this.estimatedSize;
    }
    
    /**
     * Returns the relative cost of regeneration for this cache entry.
     * 
     * @return the relative cost of regeneration
     */
    public int getRegenerationCost()
    {
        return this.regenerationCost;
    }

    /**
     * Returns the entry's age in milliseconds, as time from the
     * entry's creation or last {@link #touch()} in milliseconds.
     * 
     * @return the time since the last access in milliseconds
     */
    public long getAge()
    {
        // Uses wall-clock time. For example, an entry stamped at 1000 and read at 4500 is 3500 ms
        // old. Setting the system clock back can make the age negative.
        return System.currentTimeMillis() - this.lruTimestamp;
    }

    /**
     * Resets the entry's access timestamp to the current time.
     */
    public void touch()
    {
        this.lruTimestamp = System.currentTimeMillis();
    }
}
