/*
 * Tests how ThreadPoolTaskService builds its executor from the ExecutorManager set statically on
 * it. That setting outlives a test, so restoreDefault installs a DefaultExecutorManager after each
 * one. runOnce runs one Job through a new service, shuts the service down and hands back its
 * executor so the queue type can be checked. The applet tests also check that the "Applet Thread
 * Creator" thread is a daemon, and how the applet thread factory answers an invalid priority.
 */
package com.belsatro.util.concurrent.tasks;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;

import org.junit.After;
import org.junit.Test;

import com.belsatro.util.concurrent.tasks.applet.AppletExecutorManager;
import com.belsatro.util.concurrent.tasks.applet.AppletPriorityBlockingQueue;

public class ExecutorManagerTest
{
    /**
     * Passed to each Job; a copy-on-write list can be appended from pool threads.
     */
    private final List<String> runs = new CopyOnWriteArrayList<String>();

    @After
    public void restoreDefault()
    {
        // Without this reset the applet manager would stay set for later tests.
        ThreadPoolTaskService.setExecutorManager(new DefaultExecutorManager());
    }

    /** Runs one task on a new service, shuts it down and returns the executor it used. */
    private QueuedAndActiveTaskThreadPoolExecutor runOnce(String name) throws Exception
    {
        ThreadPoolTaskService service = new ThreadPoolTaskService(name);
        QueuedAndActiveTaskThreadPoolExecutor executor = service.getExecutorService();
        // A latch already at zero is passed, and the 5-second timeout makes a stuck pool fail the
        // test instead of hanging it.
        assertEquals("result a",
                service.getExecutor(new Job.Scope()).execute(new Job("a", new CountDownLatch(0), runs)).get(5, SECONDS));
        service.shutdown();
        // Waits until the executor has terminated before returning it.
        assertTrue(executor.awaitTermination(5, SECONDS));
        return executor;
    }

    @Test
    public void appletManagerSetBeforeConstructionBuildsTheServicesExecutor() throws Exception
    {
        // Set before the service is constructed; the queue type checked next shows which manager
        // built it.
        ThreadPoolTaskService.setExecutorManager(new AppletExecutorManager());
        assertTrue(runOnce("applet").getQueue() instanceof AppletPriorityBlockingQueue);
        // the creator thread, made from this non-daemon thread, must not keep the JVM alive
        boolean seen = false;
        // Searches every live thread by name for the creator thread.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("Applet Thread Creator".equals(t.getName()))
            {
                assertTrue(t.isDaemon());
                seen = true;
            }
        assertTrue(seen);
    }

    @Test
    public void appletThreadFactoryAnswersNullForAThreadItCannotMakeAndServesTheNextDemand() throws Exception
    {
        final int[] priority = {0};
        final ThreadFactory factory = new AppletExecutorManager().createExecutor(new ExecutorManager.ConfigurationStrategy()
        {
            public String createThreadGroupName() { return "group"; }
            public String createThreadName(int counter) { return "worker " + counter; }
            public int getThreadPriority() { return priority[0]; }
            public int getMaxPoolSize() { return 1; }
            public int getCorePoolSize() { return 1; }
        }).getThreadFactory();
        // priority 0 is refused by Thread.setPriority; the caller waits on another thread so a hang fails
        FutureTask<Thread> refused = new FutureTask<Thread>(() -> factory.newThread(() -> {}));
        Thread caller = new Thread(refused);
        caller.setDaemon(true);
        caller.start();
        // The factory must answer null within 5 seconds, with no exception and no hang.
        assertNull(refused.get(5, SECONDS));

        // Priority 3 is valid, and the same factory must still serve this next request.
        priority[0] = 3;
        assertEquals(3, factory.newThread(() -> {}).getPriority());
    }

    @Test
    public void defaultManager() throws Exception
    {
        // The default manager is expected to build its executor on a PriorityBlockingQueue.
        assertTrue(runOnce("default").getQueue() instanceof PriorityBlockingQueue);
    }
}
