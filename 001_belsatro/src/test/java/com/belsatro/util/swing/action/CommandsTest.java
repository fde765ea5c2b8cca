/*
 * Tests for the command layer. They check the argument-validation modes, and that synchronous
 * execution runs only on valid arguments. They also cover background commands that report progress
 * through a listener class set by name, context trees that merge objects from children or parents
 * and notify listeners, and command actions and a properties-driven command factory. The small
 * command subclasses here record their runs, or the thread and pending state they observe, as
 * strings for the assertions. Swing work runs inside invokeAndWait, which copies results into an
 * array that is asserted after the event thread returns.
 */
package com.belsatro.util.swing.action;

import static org.junit.Assert.*;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.belsatro.util.PendingOperations;
import com.belsatro.util.progress.DefaultProgressEventListener;
import com.belsatro.util.progress.ProgressEvent;
import com.belsatro.util.progress.ProgressManager;
import com.belsatro.util.progress.ProgressSource;

import org.junit.Test;

public class CommandsTest
{
    /** Valid for exactly one String; checked when the context holds "on"; records its runs. */
    public static class EchoCommand extends AbstractCommand
    {
        /**
         * Each successful execution stores a copy of its arguments, so later changes to the
         * caller's list leave the record unchanged. argumentChecksFollowTheirModes expects exactly
         * one entry after one invalid call and one valid call.
         */
        final List runs = new ArrayList();
        /**
         * Uses the ONE mode with String.class. {"a", "b"} fails because it holds two Strings, {b1,
         * "a"} passes, and a context holding only "on" or "off" also passes.
         */
        public boolean checkDeeply(Collection args) { return isArgumentValid(ONE, String.class, args); }
        protected void doExecute(Collection args) { runs.add(new ArrayList(args)); }
        /**
         * Read by CommandAction as its "checked" value. A context of ["on"] gives true and ["off"]
         * gives false.
         */
        public boolean isChecked(Collection args) { return args.contains("on"); }
    }

    /** The progress listener a caller configures for async commands; records its source's events. */
    public static class Recorder extends DefaultProgressEventListener
    {
        /**
         * Static because the test passes only the class name to setListenerClass and never holds
         * the instance. Synchronized because events can be added from the background thread while
         * the test thread reads the list.
         */
        static final List events = Collections.synchronizedList(new ArrayList());
        /**
         * Registers this listener with the ProgressManager for the one source it is given.
         */
        public Recorder(ProgressSource source) { ProgressManager.getInstance().addProgressEventListener(this, source, null); }
        /**
         * Records "eventType:status". The expected log in the async test shows that status-change
         * events also arrive through this method.
         */
        public void progressChanged(ProgressEvent e) { events.add(e.getEventType() + ":" + e.getStatus()); }
    }

    /** Three steps in the background; returns the argument count. */
    static class StepsCommand extends AbstractAsyncCommand
    {
        /**
         * Synchronized because construct adds from a worker thread and finished adds from the
         * event thread.
         */
        final List seen = Collections.synchronizedList(new ArrayList());
        /**
         * Released at the end of finished, so the test thread can wait for the whole run to
         * complete.
         */
        final CountDownLatch done = new CountDownLatch(1);
        public boolean checkDeeply(Collection args) { return true; }
        /**
         * Three steps, matching the three setValue calls in construct. The expected log holds two
         * progress events between the two status events.
         */
        public int getStepCount(Collection args) { return 3; }
        public String getProgressSourceName() { return "steps"; }
        public boolean canCancel() { return false; }
        public Object construct(Collection args, ProgressSource callback)
        {
            // Records whether construct is off the event thread and whether an operation is
            // pending under CONTEXT_KEY. The test expects edt=false and pending=true.
            seen.add("construct edt=" + SwingUtilities.isEventDispatchThread() + " pending="
                    + PendingOperations.getInstance(CONTEXT_KEY).isPending());
            for (int i = 1; i <= 3; i++) callback.getProgress().setValue(i);
            // For the arguments {"a", "b"} this returns 2, which is handed to finished as its
            // value.
            return Integer.valueOf(args.size());
        }
        public void finished(Collection args, Object value)
        {
            // Expected to run on the event dispatch thread with the value returned by construct,
            // giving "finished edt=true value=2".
            seen.add("finished edt=" + SwingUtilities.isEventDispatchThread() + " value=" + value);
            done.countDown();
        }
    }

    @Test
    public void asyncCommandRunsInTheBackgroundFiresProgressAndFinishes() throws Exception
    {
        // Must be set before execute so the command creates a Recorder for its progress source.
        AbstractAsyncCommand.setListenerClass(Recorder.class.getName());
        try {
            StepsCommand command = new StepsCommand();
            command.execute(Arrays.asList(new Object[] {"a", "b"}));
            // await returns false after ten seconds without finished, which fails the test instead
            // of hanging it.
            assertTrue(command.done.await(10, TimeUnit.SECONDS));
            // An empty task waited on behind any event-thread work queued before it, so that work
            // has run before the logs and pending flag are checked.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
            assertEquals("[construct edt=false pending=true, finished edt=true value=2]", command.seen.toString());
            assertEquals("[statusChanged:inProgress, progressChanged:inProgress, progressChanged:inProgress, "
                    + "statusChanged:finished]", Recorder.events.toString());
            // Once the command completes, nothing may still be pending under the shared context
            // key.
            assertFalse(PendingOperations.getInstance(AbstractAsyncCommand.CONTEXT_KEY).isPending());
        }
        finally {
            // Resetting in finally keeps a failed assertion from leaving the listener class set
            // for other tests.
            AbstractAsyncCommand.setListenerClass(null);
        }
    }

    @Test
    public void argumentChecksFollowTheirModes()
    {
        EchoCommand c = new EchoCommand();
        JButton b1 = new JButton();
        JButton b2 = new JButton();
        List none = new ArrayList();
        // In NONE mode the null entry is not a Component, so {"x", null} is valid and {"x", b1} is
        // not.
        assertTrue(c.isArgumentValid(AbstractCommand.NONE, Component.class, Arrays.asList(new Object[] {"x", null})));
        assertFalse(c.isArgumentValid(AbstractCommand.NONE, Component.class, Arrays.asList(new Object[] {"x", b1})));
        // ONE ignores entries of other types, and the same instance listed twice still passes. Two
        // distinct buttons fail, and so does an empty list.
        assertTrue(c.isArgumentValid(AbstractCommand.ONE, Component.class, Arrays.asList(new Object[] {b1, "x", b1})));
        assertFalse(c.isArgumentValid(AbstractCommand.ONE, Component.class, Arrays.asList(new Object[] {b1, b2})));
        assertFalse(c.isArgumentValid(AbstractCommand.ONE, Component.class, none));
        // ONE_OR_MORE needs at least one Component and tolerates other types, so {"x"} alone
        // fails.
        assertTrue(c.isArgumentValid(AbstractCommand.ONE_OR_MORE, Component.class, Arrays.asList(new Object[] {"x", b2})));
        assertFalse(c.isArgumentValid(AbstractCommand.ONE_OR_MORE, Component.class, Arrays.asList(new Object[] {"x"})));
        // The exclusive modes reject any object of another type, such as "x". The case at 106
        // shows that null entries are tolerated.
        assertTrue(c.isArgumentValid(AbstractCommand.ONE_EXCLUSIVE, Component.class, Arrays.asList(new Object[] {b1})));
        assertFalse(c.isArgumentValid(AbstractCommand.ONE_EXCLUSIVE, Component.class, Arrays.asList(new Object[] {b1, "x"})));
        assertTrue(c.isArgumentValid(AbstractCommand.ONE_OR_MORE_EXCLUSIVE, Component.class, Arrays.asList(new Object[] {b1, null, b2})));
        assertFalse(c.isArgumentValid(AbstractCommand.ONE_OR_MORE_EXCLUSIVE, Component.class, Arrays.asList(new Object[] {b1, "x"})));
        // An unknown mode value returns false rather than throwing.
        assertFalse(c.isArgumentValid(99, Component.class, Arrays.asList(new Object[] {b1})));

        // Returns the first Component in iteration order, so b2, which precedes b1, is chosen.
        assertSame(b2, c.getAssociatedComponent(Arrays.asList(new Object[] {"x", b2, b1})));
        // Two Strings fail the ONE check, so doExecute is skipped. Only the next call, holding
        // exactly one String, is recorded.
        c.execute(Arrays.asList(new Object[] {"a", "b"}));
        c.execute(Arrays.asList(new Object[] {b1, "a"}));
        assertEquals(1, c.runs.size());
        assertSame(b1, ((List) c.runs.get(0)).get(0));
    }

    @Test
    public void contextAggregatesChildrenAndTellsListeners() throws Exception
    {
        // Results are copied out of the event-thread task and asserted on the test thread
        // afterwards.
        final Object[] out = new Object[4];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                JFrame frame = new JFrame();
                JPanel outer = new JPanel();
                JPanel left = new JPanel();
                JPanel right = new JPanel();
                outer.add(left);
                outer.add(right);
                frame.getContentPane().add(outer);
                // no context above outer: the walk up must pass the frame
                Context parent = Context.install(outer, Context.ACTIVE_CHILD);
                // Leaf contexts under an ACTIVE_CHILD parent. The parent yields its own objects
                // followed by those of whichever child is active.
                Context c1 = Context.install(left, Context.NO_CHILDREN);
                Context c2 = Context.install(right, Context.NO_CHILDREN);
                final List seen = new ArrayList();
                parent.addContextChangeListener(new ContextListener() {
                    // Snapshots the parent's contents at each notification so the last one can be
                    // checked later.
                    public void contextChanged(Context context) { seen.add(new ArrayList(context)); }
                });
                c1.add("a");
                c2.add("b");
                parent.add("p");
                // With c1 active the parent yields [p, a]. Activating c2 switches it to [p, b],
                // and c1 reports inactive afterwards.
                c1.setActive(true);
                out[0] = new ArrayList(parent);
                c2.setActive(true);
                out[1] = new ArrayList(parent);
                // The last notification already shows c2's object, so listeners are told after the
                // switch.
                out[2] = seen.get(seen.size() - 1);
                out[3] = Boolean.valueOf(c1.isActive());
                frame.dispose();
            }
        });
        assertEquals("[p, a]", out[0].toString());
        assertEquals("[p, b]", out[1].toString());
        assertEquals("[p, b]", out[2].toString());
        assertEquals(Boolean.FALSE, out[3]);
    }

    @Test
    public void contextMovesToAnotherParentAndAnUpwardContextCountsWhatItYields() throws Exception
    {
        final Object[] out = new Object[4];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                Context first = new Context(new JPanel(), Context.ALL_CHILDREN);
                Context second = new Context(new JPanel(), Context.ALL_CHILDREN);
                Context child = new Context(new JPanel(), Context.NO_CHILDREN);
                child.add("c");
                // Adding the child to second after first moves it. Its parent becomes second,
                // first no longer lists it, and first yields [] because it has no own objects.
                first.addChildContext(child);
                second.addChildContext(child);
                out[0] = Boolean.valueOf(child.getParent() == second);
                out[1] = first.getChildren().contains(child) + " " + second.getChildren().contains(child);
                out[2] = new ArrayList(first) + " " + new ArrayList(second);
                // without objects of its own, an all-parents context yields its parent's
                Context top = new Context(new JPanel(), Context.NO_CHILDREN);
                Context upwards = new Context(new JPanel(), Context.ALL_PARENTS);
                top.add("t");
                top.addChildContext(upwards);
                // The size and isEmpty checks agree with the yielded parent's object. The context
                // reports 1 and false although it holds nothing itself.
                out[3] = new ArrayList(upwards) + " " + upwards.size() + " " + upwards.isEmpty();
            }
        });
        assertEquals(Boolean.TRUE, out[0]);
        assertEquals("false true", out[1]);
        assertEquals("[] [c]", out[2]);
        assertEquals("[t] 1 false", out[3]);
    }

    @Test
    public void commandActionFollowsTheContext() throws Exception
    {
        final Object[] out = new Object[6];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                Context context = new Context(new JPanel(), Context.NO_CHILDREN);
                EchoCommand command = new EchoCommand();
                // The character 'E' passed here comes back as the action's mnemonic value, Integer
                // 69.
                CommandAction action = new CommandAction(context, Arrays.asList(new Object[] {command}), "echo",
                        "Echo", "short", null, null, null, null, 'E', null);
                // An empty context holds no String, so the ONE check fails and the action is
                // disabled.
                out[0] = Boolean.valueOf(action.isEnabled());
                context.add("on");
                // ["on"] makes the action enabled and checked. After the replace with ["off"] it
                // stays enabled, since that is still one String, but becomes unchecked.
                out[1] = Boolean.valueOf(action.isEnabled());
                out[2] = action.getValue("checked");
                context.replace(Arrays.asList(new Object[] {"off"}));
                out[3] = action.getValue("checked");
                // Runs the command with the context's current contents, giving a single run of
                // [off].
                action.actionPerformed(null);
                out[4] = command.runs.toString();
                out[5] = action.getValue(Action.MNEMONIC_KEY);
            }
        });
        assertEquals(Boolean.FALSE, out[0]);
        assertEquals(Boolean.TRUE, out[1]);
        assertEquals(Boolean.TRUE, out[2]);
        assertEquals(Boolean.FALSE, out[3]);
        assertEquals("[[off]]", out[4]);
        assertEquals(Integer.valueOf('E'), out[5]);
    }

    @Test
    public void commandFactoryBuildsCachedCommandsWithParameters()
    {
        // Command definitions are read from the test-commands.properties resource.
        CommandFactory factory = DefaultCommandFactory.getInstance("test-commands.properties");
        AbstractCommand command = (AbstractCommand) factory.getCommand("some.framework.echo");
        assertTrue(command instanceof EchoCommand);
        // Repeated lookups return the same cached instance, whether by the full key or the short
        // key "echo".
        assertSame(command, factory.getCommand("some.framework.echo"));
        assertSame(command, factory.getCommand("echo"));
        assertEquals("echo", command.getKey());
        assertEquals("first", command.getCommandParameter(0, null));
        // Parameter 1 yields an empty string rather than the null default, and parameter 2 parses
        // to the int 3.
        assertEquals("", command.getCommandParameter(1, null));
        assertEquals(3, command.getCommandParameterAsInt(2, -1));
        // An undefined key yields null instead of throwing.
        assertNull(factory.getCommand("unknown"));
    }
}
