/*
 * Runs tasks on a pool executor that an ExecutorManager creates, letting several scopes share one
 * queued execution of the same task and firing lifecycle events to listeners. A ScopedExecutor
 * either attaches its scope to a TaskWrapper already waiting for that task or queues a new
 * wrapper, and hands back a ScopedFuture bound to that scope. A wrapper runs only while at least
 * one scope stays registered; the last deregistration cancels it. On completion the wrapper
 * reports the result or failure to every registered scope and then to the listeners. The executor
 * is created lazily and shutdown() drops it, so later calls build a fresh one.
 */
package com.belsatro.util.concurrent.tasks;

import com.belsatro.util.base.Objects;
import com.belsatro.util.concurrent.ConcurrentMessages;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolTaskService implements TaskService {
	static final QualifiedLogger LOGGER = LoggerFactory
			.getQualifiedLogger(ThreadPoolTaskService.class);

	// -- Instance management -------------------------------------------------------

	private static volatile ThreadPoolTaskService defaultInstance;

	/**
	 * Double-checked locking; the volatile field makes a fully constructed instance visible to
	 * threads that skip the synchronized block.
	 */
	public static ThreadPoolTaskService getDefault() {
		if (null == defaultInstance) {
			synchronized (ThreadPoolTaskService.class) {
				if (null == defaultInstance) {
					defaultInstance = new ThreadPoolTaskService("default");
				}
			}
		}

		return defaultInstance;
	}

	/**
	 * Shared by every instance, both to create executors and to shut them down, so replacing it
	 * affects instances created or shut down afterwards.
	 */
	private static ExecutorManager executorManager = new DefaultExecutorManager();

	public static void setExecutorManager(ExecutorManager executorManager) {
		if (executorManager == null)
			throw new IllegalArgumentException("executorManager must not be null");
		
		ThreadPoolTaskService.executorManager = executorManager;
	}

	public static void shutdownDefault() {
		synchronized (ThreadPoolTaskService.class) {
			// The field is cleared under the class lock before shutting down, so a concurrent
			// getDefault() builds a new instance rather than returning the one being torn down.
			ThreadPoolTaskService instance = defaultInstance;
			defaultInstance = null;

			if (instance != null) {
				instance.listeners.clear();
				instance.shutdown();
			}
		}
	}

	// -- Instance implementation ---------------------------------------------------

	private final ExecutorManager.ConfigurationStrategy config;

	/**
	 * Constructs a new instance of {@link ThreadPoolTaskService}.
	 * 
	 * @param name the name of this task service.
	 */
	public ThreadPoolTaskService(String name) {
		config = new DefaultConfiguration(name);
		// Creates the executor eagerly. After shutdown() the pool-size and count getters and setters,
		// like a submission, create a new one.
		getExecutorService();
	}

	// -- TaskService implementation ------------------------------------------------
	
	private final List<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();

	private volatile QueuedAndActiveTaskThreadPoolExecutor executor;

	/**
	 * Synchronized so that concurrent first callers, or callers racing after shutdown(), create
	 * only one executor through the manager.
	 */
	synchronized QueuedAndActiveTaskThreadPoolExecutor getExecutorService() {
		if (null == executor) {
			executor = executorManager.createExecutor(config);
		}
		return executor;
	}

	/**
	 * Zero-length array that only gives toArray the element type; toArray allocates an array of
	 * the right size.
	 */
	private static final TaskWrapper<?>[] DUMMY = new TaskWrapper<?>[0]; 

	class ScopedExecutor<R> implements TaskExecutor<R> {
		int priority = Thread.NORM_PRIORITY;

		private final TaskScope<? extends R> scope;

		public ScopedExecutor(TaskScope<R> scope) {
			this.scope = scope;
		}

		public ScopedExecutor(TaskScope<R> scope, int priority) {
			this.scope = scope;
			this.priority = priority;
		}

		/**
		 * Joins an existing queued wrapper for the same task when possible, so the task runs once
		 * for all scopes; if none is queued or it is already done, a new wrapper is queued. The
		 * queued and scope-registered events fire before execute(), so listeners see them ahead of
		 * the started event.
		 */
		public <TR extends R> Future<TR> execute(final Task<TR> task) {
			final TaskWrapper<TR> wrapper = (TaskWrapper<TR>) ThreadPoolTaskService.this
					.getExecutorService().getQueuedTaskWrapper(task);

			if (null != wrapper && wrapper.tryRegisterScope(scope, priority)) {
				return new ScopedFuture<R, TR>(scope, wrapper);
			}

			final TaskWrapper<TR> taskWrapper = new TaskWrapper<TR>(task, priority);
			taskWrapper.register(scope);
			fireTaskQueued(task, priority);
			fireScopeRegistered(task, scope);

			getExecutorService().execute(taskWrapper);
			return new ScopedFuture<R, TR>(scope, taskWrapper);
		}

		/**
		 * Works on a snapshot of the queue, so only waiting tasks are affected and running ones
		 * are left alone; a wrapper whose last scope is removed here gets cancelled.
		 */
		public void cancelAll() {
			for (final TaskWrapper<?> wrapper : getExecutorService().getQueue()
					.toArray(DUMMY)) {
				if (wrapper.deregister(scope, false)) {
					fireScopeDeregistered(wrapper.task, scope);
				}
			}
		}

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}
	}

	/**
	 * Future seen by one scope: cancelling it withdraws only that scope, so the shared task keeps
	 * running for others.
	 */
	class ScopedFuture<R, TR extends R> implements Future<TR> {

		private final TaskScope<? extends R> scope;
		private final TaskWrapper<TR> target;
		private volatile boolean cancelled;

		public ScopedFuture(TaskScope<? extends R> scope, TaskWrapper<TR> target) {
			if (target == null)
				throw new IllegalArgumentException("target must not be null");
			if (scope == null)
				throw new IllegalArgumentException("scope must not be null");

			this.scope = scope;
			this.target = target;
		}

		public boolean cancel(boolean mayInterruptIfRunning) {
			// Set before deregistering, so this future reports cancelled even if the scope was
			// already removed; for example with scopes A and B on one wrapper, A's cancel leaves
			// B's get() returning the result.
			cancelled = true;
			boolean deregistered = target.deregister(scope, mayInterruptIfRunning);
			if (deregistered) {
				fireScopeDeregistered(target.task, scope);
			}
			return deregistered;
		}

		public boolean isCancelled() {
			return cancelled || target.isCancelled();
		}

		public boolean isDone() {
			if (cancelled) {
				return true;
			} else {
				return target.isDone();
			}
		}

		public TR get() throws InterruptedException, ExecutionException {
			if (cancelled) {
				throw new CancellationException();
			}
			return target.get();
		}

		public TR get(long timeout, TimeUnit unit) throws InterruptedException,
				ExecutionException, TimeoutException {
			if (cancelled) {
				throw new CancellationException();
			}
			return target.get(timeout, unit);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((scope == null) ? 0 : scope.hashCode());
			result = prime * result + ((target == null) ? 0 : target.hashCode());
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (!(obj instanceof ScopedFuture)) return false;
			
			ScopedFuture<R, TR> other = (ScopedFuture<R, TR>) obj;
			// Two futures are equal when they tie the same scope to the same wrapper, as happens
			// when a scope asks twice for a task that is still queued.
			return Objects.equals(scope, other.scope) && Objects.equals(target, other.target);
		}
	}

	// -- Execution -----------------------------------------------------------------

	final class TaskWrapper<R> extends FutureTask<R> implements
			Comparable<TaskWrapper<R>> {
		
		/**
		 * Drawn from a class-wide counter, so later wrappers get larger numbers, which compareTo
		 * uses to keep equal priorities in submission order.
		 */
		private final int number = TASK_ENUMERATOR.getAndIncrement();
		private int priority;
		/**
		 * Guarded by this wrapper's monitor; every method that reads or changes it is
		 * synchronized.
		 */
		private final Set<TaskScope<R>> scopes = new HashSet<TaskScope<R>>();

		final Task<R> task;

		public TaskWrapper(final Task<R> task, int priority) {
			super(new Callable<R>() {

				public R call() throws Exception {
					// Runs on the worker thread just before the task body, so the started event
					// reflects real execution rather than queueing.
					fireTaskStarted(task);
					return task.call();
				}
			});

			this.task = task;
			this.priority = priority;
		}

		/**
		 * Raises the priority and re-queues this wrapper if it is still waiting
		 * in the executor's queue. Not synchronized.
		 */
		boolean adjustPriority(int newPriority) {
			// Only raises priority. Removing and re-submitting is what makes an ordered queue
			// place the wrapper again; a wrapper already taken from the queue keeps the new value
			// but returns false.
			if (this.priority < newPriority) {
				this.priority = newPriority;

				BlockingQueue<Runnable> queue = getExecutorService().getQueue();
				if (queue.remove(this)) {
					executor.execute(this);
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// The task is told first so it can stop cooperatively; the FutureTask cancel then
			// decides the outcome.
			if (task instanceof CancelableTask) {
				((CancelableTask) task).cancel();
			}

			boolean cancelled = super.cancel(mayInterruptIfRunning);
			if (cancelled) {
				// Only a successful cancel drops the wrapper from the executor's queued-task
				// lookup and reports the cancellation, so listeners get one cancel event per
				// wrapper.
				getExecutorService().removeQueuedTaskWrapper(task, this);
				fireTaskCancelled(task);
			}

			return cancelled;
		}

		public int compareTo(TaskWrapper<R> o) {
			// Higher priority sorts first: this at 7 against o at 5 gives 5 - 7 = -2. Equal
			// priorities fall back to the number, so 3 sorts before 9.
			int diff = o.priority - priority;
			if (diff != 0) {
				return diff;
			}

			return number - o.number;
		}

		synchronized boolean deregister(TaskScope<?> scope,
				boolean mayInterruptIfRunning) {
			// Returns false for a scope that was never registered or was already removed, so
			// callers fire no duplicate deregistration event.
			boolean result = scopes.remove(scope);
			if (result) {
				if (scopes.isEmpty()) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("No more scopes interested in " + task + " - canceling it.");
					}
					cancel(mayInterruptIfRunning);
				}
			}
			return result;
		}

		@Override
		protected synchronized void done() {
			// Cancelled wrappers are skipped because cancel() already fired their event; get()
			// does not block here since the task is finished.
			if (!isCancelled()) {
				try {
					R result = get();

					for (final TaskScope<R> s : scopes) {
						s.taskCompleted(result);
					}
					fireTaskCompleted(task, result);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					for (final TaskScope<R> s : scopes) {
						// The cause is unwrapped, so scopes and listeners see the task's own
						// exception rather than the ExecutionException.
						s.taskFailed(task, e.getCause());
					}
					fireTaskFailed(task, e.getCause());
				}
			}
		}

		@SuppressWarnings("unchecked")
		synchronized void register(TaskScope<?> scope) {
			// Held in a HashSet, so registering the same scope twice keeps one entry and it gets
			// one completion callback.
			scopes.add((TaskScope<R>) scope);
		}

		@Override
		public void run() {
			super.run();
		}

		@Override
		public String toString() {
			return "Wrapper " + number + " for " + task.toString() + " with priority " + priority;
		}

		/**
		 * @param scope
		 *           the scope to be registered
		 * @param priority
		 *           the priority of the scope's executor
		 * @return whether registration was successful, i.e. the task was not
		 *         done yet.
		 */
		synchronized boolean tryRegisterScope(TaskScope<?> scope, int priority) {
			// done() takes the same lock, so a scope registered after this check passes is still
			// in the set when done() iterates it.
			if (isDone())
				return false;

			// A higher priority of the new scope's executor raises the task and re-queues it if it
			// is still waiting; that is reported as a cancel and a new queueing.
			if (adjustPriority(priority)) {
				fireTaskCancelled(task);
				fireTaskQueued(task, priority);
			}

			register(scope);
			fireScopeRegistered(task, scope);
			return true;
		}

		int getPriority() {
			return priority;
		}

		int getNumber() {
			return number;
		}
	}

	static final AtomicInteger TASK_ENUMERATOR = new AtomicInteger(0);

	private static final class DefaultConfiguration implements
			ExecutorManager.ConfigurationStrategy {
		private final int threadCount;
		/**
		 * Bumped by each new thread group, so thread names reflect the latest group; the first
		 * group ends in -1.
		 */
		private volatile int threadGroupCounter;
		private final String name;

		public DefaultConfiguration(String name) {
			// At least two threads even on a single-processor machine: 1 processor gives 2, 8 give
			// 8. Core and maximum pool sizes are equal.
			threadCount = Math.max(Runtime.getRuntime().availableProcessors(), 2);
			this.name = name;
		}

		public int getThreadPriority() {
			// One below normal, so pool threads yield to threads of normal priority.
			return Thread.NORM_PRIORITY - 1;
		}

		public int getMaxPoolSize() {
			return threadCount;
		}

		public int getCorePoolSize() {
			return threadCount;
		}

		public String createThreadName(int threadIndex) {
			return "Jadice TaskService Worker " + name + "-" + threadGroupCounter + "/" + threadIndex;
		}

		public String createThreadGroupName() {
			return "Jadice TaskService " + name + "-" + ++threadGroupCounter;
		}
	}

	// -- TaskListener --------------------------------------------------------------

	void fireScopeDeregistered(Task<?> task, TaskScope<?> scope) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Deregistered scope " + scope + " with task " + task);
		}

		// The list is copy-on-write, so listeners can be added or removed while an event is being
		// delivered.
		if (listeners.size() > 0) {
			for (TaskListener tl : listeners) {
				tl.scopeDeregistered(task, scope);
			}
		}
	}

	void fireScopeRegistered(Task<?> task, TaskScope<?> scope) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Registered scope " + scope + " with task " + task);
		}

		if (listeners.size() > 0) {
			for (TaskListener tl : listeners) {
				tl.scopeRegistered(task, scope);
			}
		}
	}

	void fireTaskCancelled(Task<?> task) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Cancelled task " + task);
		}

		if (listeners.size() > 0) {
			for (TaskListener tl : listeners) {
				tl.taskCancelled(task);
			}
		}
	}

	/**
	 * The result is logged only at debug level and is not passed to the listeners.
	 */
	void fireTaskCompleted(Task<?> task, Object result) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Completed task " + task);
		}

		if (listeners.size() > 0) {
			for (TaskListener tl : listeners) {
				tl.taskCompleted(task);
			}
		}
	}

	void fireTaskFailed(Task<?> task, Throwable cause) {
		// Logged as an error whatever the debug setting, then listeners are told without the
		// cause.
		LOGGER.error(ConcurrentMessages.TS_UNCAUGHT_EXCEPTION_IN_TASK, cause, task);

		if (listeners.size() > 0) {
			for (TaskListener tl : listeners) {
				tl.taskFailed(task);
			}
		}
	}

	void fireTaskQueued(Task<?> task, int priority) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Queued new task " + task + " with priority " + priority);
		}

		if (listeners.size() > 0) {
			for (TaskListener tl : listeners) {
				tl.taskQueued(task, priority);
			}
		}
	}

	void fireTaskStarted(Task<?> task) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Started task " + task);
		}

		if (listeners.size() > 0) {
			for (TaskListener tl : listeners) {
				tl.taskStarted(task);
			}
		}
	}

	public int getActiveTaskCount() {
		return getExecutorService().getActiveCount();
	}

	public int getCorePoolSize() {
		return getExecutorService().getCorePoolSize();
	}

	/**
	 * @return a TaskExecutor for the current Thread+ThreadPriority. If called
	 *         with a new Thread a new TaskExecutor is returned.
	 */
	public TaskExecutor<Object> getExecutor() {
		// The executor is cached per thread, so its priority is the calling thread's priority at
		// the first call; later priority changes are not picked up.
		final ThreadLocal<TaskExecutor<Object>> local = threadLocalExecutor;
		TaskExecutor<Object> taskExecutor = local.get();

		if (null == taskExecutor) {
			// All tasks submitted through one thread's executor share this scope, whose callbacks
			// discard results and failures.
			taskExecutor = new ScopedExecutor<Object>(new TaskScope<Object>() {
				public void taskCompleted(Object result) {
				}

				public void taskFailed(Task<Object> task, Throwable cause) {
				}
			}, Thread.currentThread().getPriority());
			local.set(taskExecutor);
		}

		return taskExecutor;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belsatro.util.concurrent.tasks.TaskService#getExecutor(com.belsatro.util.concurrent.tasks.TaskScope)
	 */
	public <R> TaskExecutor<R> getExecutor(TaskScope<R> scope) {
		// A new executor on each call, at normal thread priority.
		return new ScopedExecutor<R>(scope);
	}

	/*
	 * (non-Javadoc)
	 * @see com.belsatro.util.concurrent.tasks.TaskService#getExecutor(com.belsatro.util.concurrent.tasks.TaskScope, int)
	 */
	public <R> TaskExecutor<R> getExecutor(TaskScope<R> scope, int priority) {
		return new ScopedExecutor<R>(scope, priority);
	}

	public int getMaximumPoolSize() {
		return getExecutorService().getMaximumPoolSize();
	}

	public int getQueuedTaskCount() {
		// Counts only waiting tasks; running ones are in getActiveTaskCount().
		return getExecutorService().getQueue().size();
	}

	public void removeTaskListener(TaskListener listener) {
		listeners.remove(listener);
	}

	public void addTaskListener(TaskListener listener) {
		listeners.add(listener);
	}

	public void setCorePoolSize(int corePoolSize) {
		getExecutorService().setCorePoolSize(corePoolSize);
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		getExecutorService().setMaximumPoolSize(maximumPoolSize);
	}

	public void shutdown() {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Shutdown called for executor...");
		}

		// The field is cleared before the manager shuts the old executor down, so calls made
		// meanwhile through getExecutorService() create a new executor.
		QueuedAndActiveTaskThreadPoolExecutor executor = this.executor;
		this.executor = null;

		if (null != executor) {
			executorManager.shutdownExecutor(this, executor);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Shutdown call for executor... finished");
		}
	}

	/**
	 * Per service instance, so each service keeps its own executor for a given thread.
	 */
	private final ThreadLocal<TaskExecutor<Object>> threadLocalExecutor = new ThreadLocal<TaskExecutor<Object>>();
}
