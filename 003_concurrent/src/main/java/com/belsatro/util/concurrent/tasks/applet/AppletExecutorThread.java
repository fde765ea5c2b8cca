/*
 * Worker thread for the pool: it keeps the target itself and runs it only if its thread group
 * still exists and it was not interrupted first. A killed queue ends it quietly with a debug line,
 * while ThreadDeath is logged and rethrown.
 */
package com.belsatro.util.concurrent.tasks.applet;

import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

class AppletExecutorThread extends Thread {
  private static final QualifiedLogger LOGGER = LoggerFactory.getQualifiedLogger(AppletExecutorThread.class);

  /**
   * The target is not passed to Thread, so only the run override below decides whether it runs.
   */
  private final Runnable runnable;

  /**
   * @see java.lang.Thread#Thread(java.lang.Runnable, java.lang.String)
   */
  public AppletExecutorThread(Runnable target, String name) {
    super(name);
    runnable = target;
  }

  /**
   * @see java.lang.Thread#Thread(java.lang.ThreadGroup, java.lang.Runnable,
   *      java.lang.String)
   */
  public AppletExecutorThread(ThreadGroup group, Runnable target, String name) {
    super(group, name);
    runnable = target;
  }

  /**
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    final ThreadGroup tg = getThreadGroup();
    // getThreadGroup returns null once the thread has terminated; then, or if the group is
    // destroyed, the target never runs.
    if (null == tg || tg.isDestroyed() || Thread.currentThread().isInterrupted()) {
      return;
    }
    try {
      runnable.run();
    } catch (AppletPriorityBlockingQueue.QueueDestroyedException e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(Thread.currentThread().getName() + ": started to shutdown");
      }
    } catch (ThreadDeath td) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(Thread.currentThread().getName() + ": got a ThreadDeath within Jadice TaskService Worker run");
      }
      // Rethrown so the thread still dies as ThreadDeath requires.
      throw(td);
    }
  }
}
