/*
 * A Callable that the task executors and listeners accept as a unit of work.
 */
package com.belsatro.util.concurrent.tasks;

import java.util.concurrent.Callable;

public interface Task<R> extends Callable<R>
{

}
