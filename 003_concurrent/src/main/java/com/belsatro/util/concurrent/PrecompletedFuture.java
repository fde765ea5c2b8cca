/*
 * A Future whose outcome is fixed when it is built, either a value or a failure. It never blocks,
 * cannot be cancelled and always reports done, so callers can treat an immediate result like one
 * that came from an executor.
 */
package com.belsatro.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PrecompletedFuture<V> implements Future<V>
{
    private final V value;
    private final Throwable throwable;

    public PrecompletedFuture(V value)
    {
        this.value = value;
        this.throwable = null;
    }

    public PrecompletedFuture(Throwable throwable)
    {
        this.value = null;
        this.throwable = throwable;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        return false;
    }

    @Override
    public V get() throws ExecutionException
    {
        // A stored failure is rethrown wrapped in ExecutionException on every call, the same way a
        // task that threw would surface.
        if (null != throwable)
            throw new ExecutionException(throwable);

        return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException
    {
        // it's already here, it can't timeout.
        return get();
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public boolean isDone()
    {
        return true;
    }
}
