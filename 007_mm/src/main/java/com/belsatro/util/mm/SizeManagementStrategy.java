package com.belsatro.util.mm;

/**
 * By implementing and registering a SizeManagementStrategy one can take
 * custom control over the size of a cache.
 */
public interface SizeManagementStrategy
{
	/**
	 * Implementations should inspect the current cache size and manage it
	 * accordingly. When this method is called is completely up to the cache
	 * implementation. Typically one can expect this method to be called during
	 * each object addition or when objects are fetched from the cache.
	 */
	void manageCacheSize();
}
