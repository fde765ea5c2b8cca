/*
 * Checks the events a ThreadPoolTaskService reports to its listeners, and how a TaskView's table
 * follows them. Each test registers the recorder, which turns every callback into a string on a
 * blocking queue. It then submits Job tasks through executors bound to fresh scopes and polls the
 * queue in the expected order. The view test also reads the JTable model behind the view, flushing
 * the Swing event queue before each look so the view's updates have been applied.
 */
package com.belsatro.util.concurrent.tasks;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

public class TaskListenerTest
{
    private final List<String> runs = new CopyOnWriteArrayList<String>();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private final ThreadPoolTaskService service = new ThreadPoolTaskService("listener");

    /** Records the events in order; added after the TaskView, it hears of each event after the view. */
    private final TaskListener recorder = new TaskListener()
    {
        public void taskQueued(Task<?> task, int priority)
        {
            events.add("queued " + priority);
        }

        public void taskStarted(Task<?> task)
        {
            events.add("started");
        }

        public void taskFailed(Task<?> task)
        {
            events.add("failed");
        }

        public void taskCompleted(Task<?> task)
        {
            events.add("completed");
        }

        public void taskCancelled(Task<?> task)
        {
            events.add("cancelled");
        }

        public void scopeRegistered(Task<?> task, TaskScope<?> scope)
        {
            events.add("scope");
        }

        public void scopeDeregistered(Task<?> task, TaskScope<?> scope)
        {
            events.add("scope gone");
        }
    };

    @After
    public void tearDown()
    {
        // Each test builds its own service, so each must shut it down here.
        service.shutdown();
    }

    /**
     * Polls each expected event with a five-second limit, so a missing event fails the
     * assertEquals with null instead of hanging. Only the listed events are checked, and any
     * events after the last one stay unread.
     */
    private void expect(String... expected) throws InterruptedException
    {
        for (String e : expected)
            assertEquals(e, events.poll(5, SECONDS));
    }

    /**
     * Three tasks run in turn: one completes at priority 7, one fails at the default priority, and
     * one is cancelled while running.
     */
    @Test
    public void listenerSeesQueuedStartedCompletedFailedAndCancelled() throws Exception
    {
        service.addTaskListener(recorder);
        // A release latch already at zero lets the job return at once.
        service.getExecutor(new Job.Scope(), 7).execute(new Job("a", new CountDownLatch(0), runs));
        expect("queued 7", "scope", "started", "completed");

        // No priority is given here, and the recorded "queued 5" shows that the default executor
        // priority is 5.
        service.getExecutor(new Job.Scope()).execute(new Job("fail", new CountDownLatch(0), runs));
        // The "fail" key makes Job.call throw an IOException, which is reported as "failed".
        expect("queued 5", "scope", "started", "failed");

        Job job = new Job("b", new CountDownLatch(1), runs);
        Future<String> f = service.getExecutor(new Job.Scope()).execute(job);
        // Waiting for started makes the cancel hit a running task, so "started" comes before
        // "cancelled".
        assertTrue(job.started.await(5, SECONDS));
        // cancel(true) interrupts the job's latch wait, and the task is reported as cancelled,
        // followed by its scope's deregistration.
        f.cancel(true);
        expect("queued 5", "scope", "started", "cancelled", "scope gone");
    }

    @Test
    public void taskViewShowsTheRunningTaskAndDropsItWhenCompleted() throws Exception
    {
        TaskView view = new TaskView();
        service.addTaskListener(view);
        service.addTaskListener(recorder);
        // The view's first child is a scroll pane around the JTable whose model the test reads.
        TableModel model = ((JTable) ((JScrollPane) view.getComponent(0)).getViewport().getView()).getModel();

        CountDownLatch release = new CountDownLatch(1);
        Job job = new Job("a", release, runs);
        service.getExecutor(new Job.Scope(), 3).execute(job);
        assertTrue(job.started.await(5, SECONDS));
        flushEventQueue();
        // Column 0 holds the task's toString, column 1 its state, and column 3 the priority passed
        // to getExecutor, here 3.
        assertEquals(1, model.getRowCount());
        assertEquals(job.toString(), model.getValueAt(0, 0));
        assertEquals("RUNNING", model.getValueAt(0, 1));
        assertEquals(1, model.getValueAt(0, 2));
        assertEquals(3, model.getValueAt(0, 3));

        release.countDown();
        // The recorder was added after the view, so once it has heard "completed" the view has
        // heard it too.
        expect("queued 3", "scope", "started", "completed");
        flushEventQueue();
        // A completed task is removed from the table.
        assertEquals(0, model.getRowCount());
    }

    /**
     * invokeAndWait with an empty runnable returns only after every event already queued on the
     * Swing event thread has run. Updates the view posted before this call are then visible in the
     * model.
     */
    private static void flushEventQueue() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });
    }
}
