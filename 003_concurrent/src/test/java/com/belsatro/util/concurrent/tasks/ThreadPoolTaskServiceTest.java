/*
 * Tests how ThreadPoolTaskService merges equal tasks, orders queued ones by priority, cancels per
 * scope, and behaves around shutdown. With a single worker, block() parks a Job on the shared
 * release latch, so later submissions wait in the queue. Counting the latch down lets everything
 * run, and the runs list records, in order, which jobs actually executed call. Jobs that share a
 * key are treated as equal tasks.
 */
package com.belsatro.util.concurrent.tasks;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ThreadPoolTaskServiceTest
{
    private final List<String> runs = new CopyOnWriteArrayList<String>();
    private final CountDownLatch release = new CountDownLatch(1);
    private ThreadPoolTaskService service;

    @Before
    public void setUp()
    {
        service = new ThreadPoolTaskService("test");
        // one worker, so a running task holds back the queued ones
        service.setCorePoolSize(1);
        service.setMaximumPoolSize(1);
    }

    @After
    public void tearDown()
    {
        // Counting down first lets any job still waiting on the latch finish, so shutdown does not
        // leave a worker stuck in the job's five-second wait.
        release.countDown();
        service.shutdown();
    }

    /** Occupies the single worker until release. */
    private void block() throws InterruptedException
    {
        Job blocker = new Job("blocker", release, runs);
        service.getExecutor(new Job.Scope()).execute(blocker);
        // Returning only after the blocker has started guarantees that later submissions queue
        // behind it rather than racing it for the worker.
        assertTrue(blocker.started.await(5, SECONDS));
    }

    /**
     * Two scopes submit equal "a" jobs. Both futures and both scopes receive "result a", yet runs
     * holds "a" only once, so the second submission joined the first task instead of running
     * again.
     */
    @Test
    public void equalTasksFromTwoScopesRunOnceAndBothGetTheResult() throws Exception
    {
        Job.Scope scope1 = new Job.Scope();
        Job.Scope scope2 = new Job.Scope();
        Future<String> f1 = service.getExecutor(scope1).execute(new Job("a", release, runs));
        Future<String> f2 = service.getExecutor(scope2).execute(new Job("a", release, runs));
        release.countDown();

        assertEquals("result a", f1.get(5, SECONDS));
        assertEquals("result a", f2.get(5, SECONDS));
        assertEquals("result a", scope1.outcomes.poll(5, SECONDS));
        assertEquals("result a", scope2.outcomes.poll(5, SECONDS));
        assertEquals(Arrays.asList("a"), runs);
    }

    @Test
    public void higherPriorityRunsFirst() throws Exception
    {
        block();
        Future<String> low = service.getExecutor(new Job.Scope(), 2).execute(new Job("low", release, runs));
        // Although submitted after low, this priority 8 job is taken first once the blocker
        // finishes, giving the order blocker, high, low.
        Future<String> high = service.getExecutor(new Job.Scope(), 8).execute(new Job("high", release, runs));
        release.countDown();

        low.get(5, SECONDS);
        high.get(5, SECONDS);
        assertEquals(Arrays.asList("blocker", "high", "low"), runs);
    }

    @Test
    public void taskIsCancelledOnlyWhenItsLastScopeLeaves() throws Exception
    {
        block();
        TaskExecutor<String> exec1 = service.getExecutor(new Job.Scope());
        TaskExecutor<String> exec2 = service.getExecutor(new Job.Scope());
        Future<String> f1 = exec1.execute(new Job("x", release, runs));
        Future<String> f2 = exec2.execute(new Job("x", release, runs));

        // Cancelling from the first scope succeeds for that future, but the equal task stays alive
        // for the second scope, so f2 is not done.
        assertTrue(f1.cancel(false));
        assertTrue(f1.isCancelled());
        assertFalse(f2.isDone());

        // Removing the last scope cancels the task itself, and get then throws
        // CancellationException.
        exec2.cancelAll();
        assertTrue(f2.isDone());
        assertTrue(f2.isCancelled());
        try
        {
            f2.get(5, SECONDS);
            fail("cancelled");
        }
        catch (CancellationException expected)
        {
        }

        release.countDown();
        // Once "end" has finished, runs holds no "x", so the cancelled task's call never ran.
        service.getExecutor(new Job.Scope()).execute(new Job("end", release, runs)).get(5, SECONDS);
        assertEquals(Arrays.asList("blocker", "end"), runs);
    }

    /**
     * The first x is cancelled while still queued, and a second, equal x then starts as a new
     * task. While it runs, f3 submits a third equal x, and the single "x" in runs shows that f3
     * joined the running task rather than starting another.
     */
    @Test
    public void cancelledWrapperDoesNotDropTheEntryOfANewerEqualTask() throws Exception
    {
        block();
        Future<String> first = service.getExecutor(new Job.Scope()).execute(new Job("x", release, runs));
        first.cancel(false);
        // queued behind the cancelled wrapper, which still passes through the worker
        CountDownLatch hold = new CountDownLatch(1);
        Job second = new Job("x", hold, runs);
        Future<String> f2 = service.getExecutor(new Job.Scope()).execute(second);
        release.countDown();
        // The hold latch keeps the second x running while f3 is submitted.
        assertTrue(second.started.await(5, SECONDS));

        Future<String> f3 = service.getExecutor(new Job.Scope()).execute(new Job("x", hold, runs));
        hold.countDown();
        assertEquals("result x", f2.get(5, SECONDS));
        assertEquals("result x", f3.get(5, SECONDS));
        assertEquals(Arrays.asList("blocker", "x"), runs);
    }

    @Test
    public void shutdownLetsTheRunningTaskFinishAndASubmissionRevivesTheService() throws Exception
    {
        Job job = new Job("a", release, runs);
        Future<String> running = service.getExecutor(new Job.Scope()).execute(job);
        assertTrue(job.started.await(5, SECONDS));
        // Captured before shutdown so that its termination can be checked afterwards.
        QueuedAndActiveTaskThreadPoolExecutor executor = service.getExecutorService();

        // The pool is marked shut down, but the running job still completes once it is released.
        service.shutdown();
        assertTrue(executor.isShutdown());
        release.countDown();
        assertEquals("result a", running.get(5, SECONDS));
        assertTrue(executor.awaitTermination(5, SECONDS));

        // A submission made after shutdown still runs and returns its result.
        assertEquals("result b", service.getExecutor(new Job.Scope()).execute(new Job("b", release, runs)).get(5, SECONDS));
    }
}
