package com.belsatro.util.base;

/**
 * Creates a new value on each call.
 */
public interface Factory<T, E extends Exception>
{
    /**
     * Failures surface as the checked exception type E chosen by the implementer.
     */
    T create() throws E;
}
