package com.belsatro.util.concurrent.tasks;

/**
 * This is the entry point of the interface. It provides executors for submitted tasks, optionally bound to a
 * {@link TaskScope} which is informed of the outcome of the task.
 */
public interface TaskService
{
    /**
     * An executor whose tasks report to no scope.
     */
    TaskExecutor<? extends Object> getExecutor();

    public <R> TaskExecutor<R> getExecutor(TaskScope<R> scope);

    /**
     * Tasks from this executor report their outcome to scope and are queued at the given priority.
     */
    public <R> TaskExecutor<R> getExecutor(TaskScope<R> scope, int priority);

    public void removeTaskListener(TaskListener listener);

    public void addTaskListener(TaskListener listener);
}
