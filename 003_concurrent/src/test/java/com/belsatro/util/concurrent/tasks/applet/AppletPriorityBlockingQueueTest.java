/*
 * Checks that AppletPriorityBlockingQueue hands out elements smallest first, whichever insertion
 * method was used. It also checks that a timed poll on an empty queue returns null, and that kill
 * wakes a thread blocked in take with a QueueDestroyedException.
 */
package com.belsatro.util.concurrent.tasks.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class AppletPriorityBlockingQueueTest
{
    @Test
    public void takesInPriorityOrder() throws Exception
    {
        AppletPriorityBlockingQueue<Integer> queue = new AppletPriorityBlockingQueue<Integer>();
        queue.offer(3);
        queue.put(1);
        queue.add(2);

        // The elements were inserted as 3, 1, 2, yet they come out in natural order: 1, 2, 3.
        assertEquals(Integer.valueOf(1), queue.take());
        assertEquals(Integer.valueOf(2), queue.poll(1, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(3), queue.take());
        assertEquals(null, queue.poll(10, TimeUnit.MILLISECONDS));
    }

    @Test
    public void killReleasesAWaitingTaker() throws Exception
    {
        final AppletPriorityBlockingQueue<Integer> queue = new AppletPriorityBlockingQueue<Integer>();
        final AtomicReference<Throwable> thrown = new AtomicReference<Throwable>();
        Thread taker = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    queue.take();
                }
                catch (Throwable t)
                {
                    thrown.set(t);
                }
            }
        };
        taker.start();
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for the taker to park in its untimed take, so that kill acts on
        // a blocked waiter. If that state never appears, the test carries on after the deadline.
        while (taker.getState() != Thread.State.WAITING && System.currentTimeMillis() < deadline)
            Thread.sleep(5);

        queue.kill();
        taker.join(5000);
        assertFalse(taker.isAlive());
        // kill makes take throw, and the taker stores the throwable and ends.
        assertTrue(thrown.get() instanceof AppletPriorityBlockingQueue.QueueDestroyedException);
    }
}
