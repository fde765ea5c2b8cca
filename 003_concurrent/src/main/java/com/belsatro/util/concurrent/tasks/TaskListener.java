/*
 * Callbacks for a task's lifecycle, from queueing through start to completion, failure or
 * cancellation, plus changes in scope registration.
 */
package com.belsatro.util.concurrent.tasks;

/**
 * A listener for events on tasks.
 */
public interface TaskListener
{
    void taskQueued(Task<?> task, int priority);

    void taskStarted(Task<?> task);

    void taskFailed(Task<?> task);

    void taskCompleted(Task<?> task);

    void taskCancelled(Task<?> task);

    void scopeRegistered(Task<?> task, TaskScope<?> scope);

    void scopeDeregistered(Task<?> task, TaskScope<?> scope);
}
