package com.belsatro.util.concurrent.tasks;

/**
 * Represents the scope a {@link Task} has been submitted from. You can register a {@link TaskScope} for a given Task
 * using the scoped API on the {@link TaskService}.
 * 
 * @param <R>
 *            is the final result type of the task this scope is associated with
 */
public interface TaskScope<R>
{
    /**
     * Receives the task's result on success.
     */
    void taskCompleted(R result);

    /**
     * Receives the failed task and its cause.
     */
    void taskFailed(Task<R> task, Throwable exception);
}
