/*
 * Creates and shuts down the task executor, with thread naming and pool sizes supplied by a
 * ConfigurationStrategy.
 */
package com.belsatro.util.concurrent.tasks;

public interface ExecutorManager
{
    interface ConfigurationStrategy
    {
        String createThreadGroupName();

        /**
         * counter is the sequence number of the new thread; the default manager starts it at 1.
         */
        String createThreadName(int counter);

        int getThreadPriority();

        int getMaxPoolSize();

        int getCorePoolSize();
    }

    QueuedAndActiveTaskThreadPoolExecutor createExecutor(ConfigurationStrategy configurationStrategy);

    void shutdownExecutor(TaskService taskService, QueuedAndActiveTaskThreadPoolExecutor executor);
}
