package com.belsatro.util.base;

/**
 * Hands out a value on request.
 */
public interface Provider<T, E extends Exception>
{
    /**
     * Unlike Factory, nothing here promises a new value on each call.
     */
    T get() throws E;
}
