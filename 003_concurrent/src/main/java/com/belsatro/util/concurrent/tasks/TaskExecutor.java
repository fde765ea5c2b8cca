/*
 * Runs tasks and returns futures for them; its priority can be read and changed.
 */
package com.belsatro.util.concurrent.tasks;

import java.util.concurrent.Future;

public interface TaskExecutor<R>
{
    <T extends R> Future<T> execute(Task<T> task);

    void cancelAll();

    int getPriority();

    void setPriority(int priority);
}
