/*
 * Builds and tears down the worker pool for this package. createExecutor pairs a
 * QueuedAndActiveTaskThreadPoolExecutor with an AppletThreadFactory and an
 * AppletPriorityBlockingQueue, both configured from the same strategy. shutdownExecutor returns at
 * once and leaves teardown to a separate thread. That thread first lowers keep-alive, then drops
 * queued wrappers and queued tasks, then shuts the pool down. If shutdown throws, it kills the
 * queue instead, so workers blocked on it wake up and end.
 */
package com.belsatro.util.concurrent.tasks.applet;

import com.belsatro.util.concurrent.tasks.ExecutorManager;
import com.belsatro.util.concurrent.tasks.QueuedAndActiveTaskThreadPoolExecutor;
import com.belsatro.util.concurrent.tasks.TaskService;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

import java.util.concurrent.TimeUnit;

public class AppletExecutorManager implements ExecutorManager {

  private static final QualifiedLogger LOGGER = LoggerFactory.getQualifiedLogger(AppletExecutorManager.class);

  /**
   * @see com.belsatro.util.concurrent.tasks.ExecutorManager#createExecutor(com.belsatro.util.concurrent.tasks.ExecutorManager.ConfigurationStrategy)
   */
  public QueuedAndActiveTaskThreadPoolExecutor createExecutor(ConfigurationStrategy configurationStrategy) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Creating ThreadPoolExecutor");
    }
    // The factory takes thread names, group name and priority from the same strategy that gives
    // the pool sizes.
    final AppletThreadFactory factory = new AppletThreadFactory(configurationStrategy);
    // Threads above the core size end after one second idle; the queue reports Integer.MAX_VALUE
    // as remaining capacity.
    return new QueuedAndActiveTaskThreadPoolExecutor(configurationStrategy.getCorePoolSize(), configurationStrategy
        .getMaxPoolSize(), 1, TimeUnit.SECONDS, new AppletPriorityBlockingQueue<Runnable>(), factory);
  }

  /**
   * @see com.belsatro.util.concurrent.tasks.ExecutorManager#shutdownExecutor(com.belsatro.util.concurrent.tasks.TaskService,
   *      com.belsatro.util.concurrent.tasks.QueuedAndActiveTaskThreadPoolExecutor)
   */
  public void shutdownExecutor(TaskService taskService, final QueuedAndActiveTaskThreadPoolExecutor tpe) {
    // Teardown runs here so the caller never waits on it.
    Thread t = new Thread("Executor service disposer") {
      @Override
      public void run() {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(Thread.currentThread().getName() + " started");
        }
        // Let idle worker threads die immediately; failures are only logged.
        try {
          tpe.setKeepAliveTime(0, TimeUnit.SECONDS);
        } catch (Exception ex) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(Thread.currentThread().getName() + " got an exception: " + ex.getLocalizedMessage() + " during shutdown, decreasing alive time.");
          }
        }
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("clearing the executor task map");
        }
        // Waiting tasks are discarded before shutdown because ThreadPoolExecutor.shutdown would
        // otherwise still run them.
        tpe.clearQueuedTaskWrappers();
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("clearing the executor queue");
        }
        tpe.getQueue().clear();
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("trying to gently shutdown the executor");
        }
        try {
          tpe.shutdown();
        } catch (Exception ex) {
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("gentle shutdown failed. Trying harder...");
          }
          ((AppletPriorityBlockingQueue<?>) tpe.getQueue()).kill();
        }
      }
    };
    t.start();
  }
}
