/*
 * A thread pool that also tracks which tasks are queued or running. Each submitted wrapper is
 * entered in a map keyed by its task before it reaches the pool, and it is removed once it
 * finishes running, so lookups by task see the work from submission until completion. Only
 * TaskWrapper instances may be submitted; anything else fails the cast in execute.
 */
package com.belsatro.util.concurrent.tasks;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QueuedAndActiveTaskThreadPoolExecutor extends ThreadPoolExecutor
{

    private static final Logger LOGGER = LoggerFactory.getLogger(QueuedAndActiveTaskThreadPoolExecutor.class);
    /**
     * The concurrency level scales with processor count, because pool threads and submitting
     * threads update the map at the same time.
     */
    final Map<Task<?>, ThreadPoolTaskService.TaskWrapper<?>> queuedAndActiveTaskMap = new ConcurrentHashMap<Task<?>, ThreadPoolTaskService.TaskWrapper<?>>(
            20, 0.75f, Runtime.getRuntime().availableProcessors() * 4);

    public QueuedAndActiveTaskThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
        TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);
        ThreadPoolTaskService.TaskWrapper<?> tw = (ThreadPoolTaskService.TaskWrapper<?>) r;
        // Passing tw makes the removal conditional, so a newer wrapper of an equal task that
        // replaced this one stays tracked.
        removeQueuedTaskWrapper(tw.task, tw);
    }

    @Override
    public void execute(Runnable command)
    {
        ThreadPoolTaskService.TaskWrapper<?> tw = (ThreadPoolTaskService.TaskWrapper<?>) command;
        // The wrapper is registered before it is handed to the pool, so a task that finishes at
        // once still finds its entry to remove in afterExecute.
        putQueuedTaskWrapper(tw.task, tw);
        super.execute(command);
    }

    ThreadPoolTaskService.TaskWrapper<?> getQueuedTaskWrapper(Task<?> task)
    {
        return this.queuedAndActiveTaskMap.get(task);
    }

    ThreadPoolTaskService.TaskWrapper<?> removeQueuedTaskWrapper(Task<?> task, ThreadPoolTaskService.TaskWrapper<?> tw)
    {
        // Returns null when the entry was already removed, for example by clearQueuedTaskWrappers
        // or an earlier removal, or when it now holds a newer wrapper of an equal task.
        ThreadPoolTaskService.TaskWrapper<?> rm = this.queuedAndActiveTaskMap.remove(task, tw) ? tw : null;

        if (LOGGER.isDebugEnabled())
        {
            if (null != rm)
                LOGGER.debug("Removed task " + task + "(" + task.hashCode() + "). Queued and active tasks: "
                        + queuedAndActiveTaskMap.size());
            else
                LOGGER.debug("Task " + task + "(" + task.hashCode()
                        + ") has already been remove otherwise. Queued and active tasks: "
                        + queuedAndActiveTaskMap.size());
        }
        return rm;
    }

    public void clearQueuedTaskWrappers()
    {
        // After this, removals from afterExecute report the task as already removed.
        queuedAndActiveTaskMap.clear();
    }

    void putQueuedTaskWrapper(Task<?> task, ThreadPoolTaskService.TaskWrapper<?> tw)
    {
        // If an equal task is already present, its wrapper is replaced, and the earlier wrapper's
        // later removal then finds no match.
        this.queuedAndActiveTaskMap.put(task, tw);

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Added task " + task + "(" + task.hashCode() + "). Queued and active tasks: "
                    + queuedAndActiveTaskMap.size());
    }

}
