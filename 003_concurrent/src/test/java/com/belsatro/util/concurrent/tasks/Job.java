package com.belsatro.util.concurrent.tasks;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Test task: adds its key to a shared list when it runs, waits for a release latch and returns
 * "result KEY", or fails when the key is "fail".
 */
class Job extends AbstractTask<String>
{
    /**
     * Counted down only after the key is in runs, so once a test sees the task start, runs already
     * holds it.
     */
    final CountDownLatch started = new CountDownLatch(1);
    private final String key;
    private final CountDownLatch release;
    private final List<String> runs;

    Job(String key, CountDownLatch release, List<String> runs)
    {
        super(key);
        this.key = key;
        this.release = release;
        this.runs = runs;
    }

    public String call() throws Exception
    {
        runs.add(key);
        started.countDown();
        // The 5-second bound keeps a test that never releases the latch from holding a worker; the
        // task then fails with TimeoutException.
        if (!release.await(5, TimeUnit.SECONDS))
            throw new TimeoutException();
        if ("fail".equals(key))
            throw new IOException("boom");
        return "result " + key;
    }

    /**
     * A scope that queues the results and failures it is told of.
     */
    static class Scope implements TaskScope<String>
    {
        /**
         * Results and exceptions share one queue, kept in the order the scope is told of them.
         */
        final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<Object>();

        public void taskCompleted(String result)
        {
            outcomes.add(result);
        }

        public void taskFailed(Task<String> task, Throwable exception)
        {
            outcomes.add(exception);
        }
    }
}
