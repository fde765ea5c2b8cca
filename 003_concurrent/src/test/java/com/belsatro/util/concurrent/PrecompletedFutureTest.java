/*
 * Checks PrecompletedFuture made already finished, with either a value or a Throwable: it is done
 * at once, both get forms return the value, and a failure is rethrown as an ExecutionException
 * carrying the same cause.
 */
package com.belsatro.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PrecompletedFutureTest
{
    @Test
    public void value() throws Exception
    {
        PrecompletedFuture<String> future = new PrecompletedFuture<String>("v");
        assertTrue(future.isDone());
        assertEquals("v", future.get());
        // A zero timeout still returns the value.
        assertEquals("v", future.get(0, TimeUnit.SECONDS));
    }

    @Test
    public void failure()
    {
        IOException cause = new IOException("boom");
        try
        {
            // Even with a zero timeout, the failure is expected as an ExecutionException.
            new PrecompletedFuture<String>(cause).get(0, TimeUnit.SECONDS);
            fail("ExecutionException expected");
        }
        catch (ExecutionException e)
        {
            // The cause must be the same instance that was passed in.
            assertSame(cause, e.getCause());
        }
    }
}
