/*
 * Base for tasks whose identity is a caller-supplied key. Equality and hash come from the key
 * alone, while each instance also gets a process-wide sequence number that toString shows next to
 * the name.
 */
package com.belsatro.util.concurrent.tasks;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTask<R> implements Task<R>
{
    private static final AtomicInteger TASK_ID_COUNTER = new AtomicInteger();

    private final int id;
    private final Object key;
    private final String name;

    protected AbstractTask(Object key)
    {
        // The key must be non-null here, since its toString becomes the name.
        this(key, key.toString());
    }

    protected AbstractTask(Object key, String name)
    {
        this.key = key;
        this.name = name;
        this.id = TASK_ID_COUNTER.incrementAndGet();
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof AbstractTask<?> && this.key.equals(((AbstractTask<?>) other).key);
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return name + " [" + id + "]";
    }
}
