/*
 * Tests that SingletonHolderSynchronized and SingletonHolderThreadLocal call the creator once and
 * hand the same instance to the test thread and to another thread. It also tests that the
 * synchronized holder calls the creator again after the creator returned null.
 */
package com.belsatro.util.singleton;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class SingletonHolderTest
{
    /**
     * JUnit 4 creates a new test instance for each test method, so every test starts counting from
     * 0.
     */
    private final AtomicInteger created = new AtomicInteger();
    private final SingletonHolder.SingletonCreator creator = () -> "instance " + created.incrementAndGet();

    private void assertOneInstanceForAllThreads( SingletonHolder holder ) throws Exception
    {
        Object first = holder.getInstance();
        assertSame( first, holder.getInstance() );
        final AtomicReference other = new AtomicReference();
        Thread t = new Thread( () -> other.set( holder.getInstance() ) );
        t.start();
        t.join();
        assertSame( first, other.get() );
        // A count of 1 shows the second thread received the existing instance and did not create
        // its own.
        assertEquals( 1, created.get() );
    }

    @Test
    public void synchronizedHolderCreatesOnce() throws Exception
    {
        assertOneInstanceForAllThreads( new SingletonHolderSynchronized( creator ) );
    }

    @Test
    public void threadLocalHolderCreatesOnce() throws Exception
    {
        assertOneInstanceForAllThreads( new SingletonHolderThreadLocal( creator ) );
    }

    @Test
    public void synchronizedHolderRetriesWhenCreatorGaveNull()
    {
        // The first call sees a count of 1 and returns null, and the second call sees 2 and
        // returns "late".
        SingletonHolder holder = new SingletonHolderSynchronized( () -> created.incrementAndGet() == 1 ? null : "late" );
        assertNull( holder.getInstance() );
        assertEquals( "late", holder.getInstance() );
    }
}
