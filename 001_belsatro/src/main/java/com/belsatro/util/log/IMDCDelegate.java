package com.belsatro.util.log;

/**
 * The mapped diagnostic context of one logging implementation (values per thread).
 */
public interface IMDCDelegate
{
    Object get(String key);

    /**
     * The value stays with the calling thread until it is removed under the same key.
     */
    void put(String key, Object o);

    void remove(String key);
}
