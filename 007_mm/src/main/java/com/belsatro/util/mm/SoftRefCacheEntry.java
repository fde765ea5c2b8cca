/*
 * Cache entry whose value is held only softly, so the collector may clear it under memory
 * pressure. The entry is then placed on the queue given at construction, and it keeps its key so
 * that the cache can find and drop the matching map slot.
 */
package com.belsatro.util.mm;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

final class SoftRefCacheEntry extends SoftReference<Object> implements CacheEntry
{
	private final int estimatedSize;
	private long lruTimestamp;
	private final Object key;

	public SoftRefCacheEntry(Object key, Object value, int estimatedSize, ReferenceQueue<? super Object> rq)
	{
		super(value, rq);
		lruTimestamp = System.currentTimeMillis();
		this.key = key;
		this.estimatedSize = estimatedSize;
	}

	public int getSizeEstimate()
	{
		return estimatedSize;
	}

	public long getAge()
	{
		return System.currentTimeMillis() - lruTimestamp;
	}

	public void touch()
	{
		lruTimestamp = System.currentTimeMillis();
	}

	public long getLastRecentUse()
	{
		return lruTimestamp;
	}

	public Object getKey()
	{
		return this.key;
	}
	
	@Override
	public boolean enqueue()
	{
		System.out.println("Enqueuing soft ref entry for key " + key);
		return super.enqueue();
	}
}
