/*
 * Checks that SwingWorkerAdapter runs performWork on the event dispatch thread, whether it is
 * started through run or through runNow.
 */
package com.belsatro.util;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SwingWorkerAdapterTest
{
    private static class Worker extends SwingWorkerAdapter
    {
        final CountDownLatch done = new CountDownLatch( 1 );
        /**
         * This field is volatile because it is written on the event thread and read on the test
         * thread.
         */
        volatile boolean onEventThread;

        protected void performWork()
        {
            onEventThread = SwingUtilities.isEventDispatchThread();
            done.countDown();
        }
    }

    @Test
    public void runAndRunNowPerformWorkOnTheEventThread() throws Exception
    {
        Worker later = new Worker();
        // run returns without waiting, so the latch is awaited for up to five seconds.
        later.run();
        assertTrue( later.done.await( 5, TimeUnit.SECONDS ) );
        assertTrue( later.onEventThread );

        Worker now = new Worker();
        now.runNow();
        // runNow has already finished the work by the time it returns.
        assertEquals( 0, now.done.getCount() );
        assertTrue( now.onEventThread );
    }
}
