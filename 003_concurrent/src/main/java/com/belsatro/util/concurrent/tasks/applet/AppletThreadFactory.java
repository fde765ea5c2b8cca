package com.belsatro.util.concurrent.tasks.applet;

import com.belsatro.util.concurrent.tasks.ExecutorManager;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.log.qualified.QualifiedLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadFactory;

/**
 * Every thread is created on the one ThreadCreator thread, so workers inherit their defaults from
 * that thread rather than from whichever thread made the pool grow.
 */
final class AppletThreadFactory implements ThreadFactory {

  private static final QualifiedLogger LOGGER = LoggerFactory.getQualifiedLogger(AppletExecutorThread.class);
  /**
   * Only the creator thread increments this, so the numbers handed to createThreadName are 1, 2, 3
   * and so on without gaps.
   */
  private volatile int counter = 0;
  private ThreadGroup tg;
  private final ThreadCreator creator;
  private final ExecutorManager.ConfigurationStrategy configurationStrategy;

  /**
   * Holds a thread creation demand and its result
   */
  private final static class ThreadDemand {
    private final Runnable runnable;
    /**
     * Written by the creator thread before done() and read by the caller after waitTillDone().
     */
    private volatile Thread thread;
    private boolean done = false;

    ThreadDemand(Runnable r) {
      this.runnable = r;
    }

    /**
     * Interrupts are ignored; the caller always waits until the creator has handled the demand.
     */
    synchronized void waitTillDone() {
      while (!done) {
        try {
          wait();
        } catch (InterruptedException ignored) {
        }
      }
    }

    synchronized private void done() {
      done = true;
      notify();
    }

    Thread getThread() {
      return thread;
    }

    void setThread(Thread thread) {
      this.thread = thread;
    }

    Runnable getRunnable() {
      return runnable;
    }
  }

  /**
   * Helper thread that creates all threads of the factory
   */
  private final static class ThreadCreator extends Thread {
    private final AppletThreadFactory threadFactory;
    private final List<ThreadDemand> jobs = new ArrayList<ThreadDemand>();

    ThreadCreator(AppletThreadFactory threadFactory) {
      super("Applet Thread Creator");
      this.threadFactory = threadFactory;
      // A daemon like the workers it makes, so it does not keep the JVM alive.
      setDaemon(true);
      // The creator starts as soon as it is built and serves demands in the order they were added.
      super.start();
    }

    public void run() {
      try {
        while (!Thread.currentThread().isInterrupted()) {
          ThreadDemand demand = null;
          synchronized (this) {
            while (!Thread.currentThread().isInterrupted() && jobs.size() == 0) {
              try {
                wait();
              } catch (InterruptedException e) {
              }
            }
            demand = jobs.size() > 0 ? jobs.remove(0) : null;
          }
          if (Thread.currentThread().isInterrupted()) {
            return;
          }
          if (demand != null) {
            demand.setThread(doCreate(demand.getRunnable()));
            // done() is called even when no thread could be made, so the caller is released and
            // receives null.
            demand.done();
          }
        }
      } catch (ThreadDeath td) {
        throw (td);
      } finally {
        jobs.clear();
      }
    }

    private Thread doCreate(Runnable r) {
      try {
        final ThreadGroup threadGroup = threadFactory.getThreadFactoryThreadGroup();
        final String name = threadFactory.configurationStrategy.createThreadName(++threadFactory.counter);
        Thread t = null;
        if (threadGroup != null) {
          try {
            // If a thread may not be created in this group, the thread is created in the creator
            // thread's own group instead.
            t = new AppletExecutorThread(threadGroup, r, name);
          } catch (SecurityException se) {
            // fall back to the creating thread's group below
          }
        }
        if (t == null) {
          t = new AppletExecutorThread(r, name);
        }
        final int priority = threadFactory.configurationStrategy.getThreadPriority();
        // A priority above the group's maximum is lowered to that maximum.
        t.setPriority(priority);
        // Daemon threads do not keep the JVM alive.
        t.setDaemon(true);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(t.getName() + " created.");
        }
        return t;
      } catch (IllegalThreadStateException itse) {
        // the thread could not be created: forget the group and return no thread
        threadFactory.tg = null;
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("new Jadice TaskService Thread creation fails: Caller is in illegal thread state.");
        }
      } catch (RuntimeException re) {
        // a priority outside 1..10, or a fallback thread that may not be made: return no thread,
        // so the creator lives on and the caller is released
      }
      return null;
    }

    Thread create(Runnable r) {
      ThreadDemand demand = new ThreadDemand(r);
      addThreadDemand(demand);
      demand.waitTillDone();
      return demand.getThread();
    }

    synchronized void addThreadDemand(ThreadDemand demand) {
      jobs.add(demand);
      notify();
    }
  }

  AppletThreadFactory(ExecutorManager.ConfigurationStrategy configurationStrategy) {
    this.configurationStrategy = configurationStrategy;
    creator = new ThreadCreator(this);
  }

  private ThreadGroup getThreadFactoryThreadGroup() {
    // Forget a group that has been destroyed.
    if (null != tg && tg.isDestroyed()) {
      tg = null;
    }

    // Create the thread group if necessary; if that is not permitted, null is returned.
    try {
      if (tg == null || tg.isDestroyed()) {
        tg = new ThreadGroup(configurationStrategy.createThreadGroupName());
        // A daemon group is destroyed when its last thread ends; a non-daemon group stays, so it
        // can be reused.
        tg.setDaemon(false);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(tg.getName() + " created.");
        }
      }
    } catch (SecurityException e) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Can't create thread group: " + e);
      }
    }
    
    // Null when no group exists and none may be created.
    return tg;
  }


  /*
   * (non-Javadoc)
   * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
   */
  public Thread newThread(Runnable r) {
    // Blocks the caller until the creator thread has handled the demand.
    return creator.create(r);
  }
}
