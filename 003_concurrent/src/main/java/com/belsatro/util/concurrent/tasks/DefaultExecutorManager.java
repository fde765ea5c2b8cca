/*
 * Builds the pool that runs queued tasks and later winds it down. createExecutor pairs a priority
 * work queue with a thread factory that names threads through the configuration strategy.
 * shutdownExecutor clears the executor's task tracking before asking it to shut down, and it logs
 * any failure instead of propagating it.
 */
package com.belsatro.util.concurrent.tasks;

import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultExecutorManager implements ExecutorManager
{
    private final QualifiedLogger LOGGER = LoggerFactory.getQualifiedLogger(DefaultExecutorManager.class);

    @Override
    public QueuedAndActiveTaskThreadPoolExecutor createExecutor(final ConfigurationStrategy configurationStrategy)
    {
        final ThreadFactory tf = new ThreadFactory()
        {
            // One thread group per executor, created once with the factory, so all pool threads
            // are grouped under the strategy's group name.
            private final ThreadGroup tg = new ThreadGroup(configurationStrategy.createThreadGroupName());

            // Atomic, so two threads created at once never share a number.
            private final AtomicInteger counter = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r)
            {
                final Thread t = new Thread(tg, r, configurationStrategy.createThreadName(counter.incrementAndGet()));
                t.setPriority(4);
                // Daemon threads do not keep the JVM alive, so an executor that is never shut down
                // does not block exit.
                t.setDaemon(true);
                return t;
            }
        };

        // Idle threads above the core size end after one second. The PriorityBlockingQueue hands
        // out queued runnables in their natural order, not in submission order.
        return new QueuedAndActiveTaskThreadPoolExecutor(configurationStrategy.getCorePoolSize(),
                configurationStrategy.getMaxPoolSize(), 1, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), tf);
    }

    @Override
    public void shutdownExecutor(final TaskService taskService, final QueuedAndActiveTaskThreadPoolExecutor executor)
    {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("try gentle executor shutdown.");

        executor.clearQueuedTaskWrappers();
        // let active tasks complete but forbid new tasks to start
        try
        {
            executor.shutdown();
        }
        catch (Exception e)
        {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("gentle executor shutdown failed.", e);
        }
    }

}
