/*
 * Adds a cancel operation to a task; its effect is left to implementers.
 */
package com.belsatro.util.concurrent.tasks;

public interface CancelableTask<R> extends Task<R>
{
    void cancel();
}
