package com.belsatro.util.swing.action;

import com.belsatro.util.PendingOperations;
import com.belsatro.util.progress.BlueLineProgressEventListener;
import com.belsatro.util.progress.Progress;
import com.belsatro.util.progress.ProgressEvent;
import com.belsatro.util.progress.ProgressManager;
import com.belsatro.util.progress.ProgressSource;
import com.belsatro.util.swing.SwingWorker;

import java.lang.reflect.Constructor;
import java.util.Collection;

/**
 * This abstract class is a specialization of <code>AbstractCommand</code> and
 * serves as the base clase when you need a command that takes some time to
 * finish.
 * <p>
 * The abstract <code>construct(Collection, ProgressSource)</code> method is
 * called in the <code>construct()</code> method of a <code>SwingWorker</code>,
 * so it runs in the background.
 * <p>
 * The following events will be fired by a command derived from this class:
 * <ul>
 * <li>In <code>construct()</code> a <code>ProgressEvent</code> with a name
 * <code>statusChanged</code> and value <code>inProgress</code>,
 * <li>At the end of <code>construct()</code> a <code>ProgressEvent</code> with
 * the name <code>statusChanged</code> and the value <code>finished</code> is
 * fired.
 * <li>Furthermore, you may fire progress events within your method
 * implementation using this object as source.
 * <li>In <code>cancel()</code> or in <code>abort()</code> after updating the
 * in progress-flag a <code>ProgressEvent</code> with the name
 * <code>statusChanged</code> and the values <code>cancelled</code> or
 * <code>aborted</code>, respectively, are fired.
 * </ul>
 * 
 * By default, a command with more than one step will be handled by a
 * <code>BlueLineProgressEventListener</code>. If you want to register your own
 * default progress event listener, call
 * <code>AbstractAsyncCommand.setListenerClass(String className)</code> with the
 * listener's full qualified class name. The listener's constructor must
 * accept a single <code>ProgressSource</code> parameter. Additionally, you can
 * register other listeners using the <code>ProgressManager</code> singleton.
 */
public abstract class AbstractAsyncCommand extends AbstractCommand {

    /**
     * The global command context key for async commands.
     */
    public static final String CONTEXT_KEY = "commands.async";

    /**
     * A counter for number of invocations, used in the worker thread names.
     */
    private static int executionCounter = 0;

    /**
     * The class name of the listener to be used as default for this application
     * class.
     */
    private static String listenerClass = null;

    /**
     * Runs this command within a <code>SwingWorker</code>; creates a
     * <code>Progress</code> object and, if the command has more than one step,
     * registers a progress event listener for the source.
     */
    public class CommandSwingWorker extends SwingWorker implements
            ProgressSource {

        /**
         * The argument collection handed to construct(), finished() and getStepCount(); it is kept
         * as given and may be null.
         */
        private Collection args;

        private Progress progress;

        /**
         * Cleared by cancel() and abort(); construct() reads it after the command's own work to
         * decide whether to fire "finished".
         */
        private volatile boolean inProgress = true;

        public CommandSwingWorker(Collection args) {
            // The counter is static and incremented without locking, so two commands started at
            // once from different threads may get the same number in their thread names.
            super("AsyncCommand: " + AbstractAsyncCommand.this.toString()
                    + "(" + (executionCounter++) + ")");
            this.args = args;
        }

        public Object construct() {
            // create Progress object
            progress = new Progress(0, getStepCount(args), 0,
                    getProgressSourceName(), true, this);

            // if we have more than one step, register the progress listener
            if (getStepCount(args) > 1) {
                // No class name set means the built-in listener; the same fallback is used below
                // when the configured class cannot be loaded or instantiated.
                if (listenerClass == null) {
                    new BlueLineProgressEventListener(this);
                } else {
                    try {
                        // Class.forName uses this class's loader, so the listener class must be
                        // visible to it.
                        Class listenerType = Class.forName(listenerClass);
                        Class[] paramTypes = new Class[1];
                        // The lookup below needs a constructor taking exactly this type, not a
                        // subtype.
                        paramTypes[0] = ProgressSource.class;
                        Constructor constructor = listenerType
                                .getConstructor(paramTypes);
                        // The listener is expected to register itself from its constructor; the
                        // new instance is not kept here.
                        constructor.newInstance(this);
                    } catch (Exception e) {
                        // Any failure, including a missing constructor or an exception thrown by
                        // it, is only printed and the built-in listener is used instead.
                        e.printStackTrace();
                        new BlueLineProgressEventListener(this);
                    }

                }
            }

            // fire "inProgress" property
            ProgressManager.getInstance().fireProgressEvent(
                    new ProgressEvent(this, "statusChanged",
                            "inProgress"));

            // call command's construct()
            PendingOperations.getInstance(CONTEXT_KEY).started(this);
            // Runs on the worker thread, not the event dispatch thread; the command must not touch
            // Swing components here.
            Object returnValue = AbstractAsyncCommand.this.construct(args, this);
            
            // fire "finished" property
            // only if construct() was NOT interrupted!
            if (inProgress) {
                // Skipped when cancel() or abort() ran meanwhile, so a listener sees either
                // "finished" or "cancelled"/"aborted" as the last status, never both.
                ProgressManager.getInstance().fireProgressEvent(
                        new ProgressEvent(this, "statusChanged",
                                "finished"));
            }
            
            // Handed back by the worker and later delivered to finished(args, value) through
            // getValue().
            return returnValue;
        }

        public void finished() {
            // The command's finished() runs before the pending operation is cleared, so anyone
            // waiting on PendingOperations sees the command's results already applied.
            AbstractAsyncCommand.this.finished(args, getValue());
            PendingOperations.getInstance(CONTEXT_KEY).finished(this);
            
        }

        public boolean canCancel() {
            // Delegates to the command, so every worker of one command shares the same cancel
            // policy.
            return AbstractAsyncCommand.this.canCancel();
        }

        /**
         * Marks the worker as no longer in progress, fires a
         * <code>cancelled</code> progress event and flags the progress as
         * cancelled.
         */
        public void cancel() {
            // Cleared before firing so that listeners reacting to "cancelled" already see the
            // worker as stopped, and construct() suppresses its "finished" event.
            inProgress = false;
            ProgressManager.getInstance().fireProgressEvent(
                    new ProgressEvent(this, "statusChanged",
                            "cancelled"));
            // progress is only created in construct(); a cancel before the worker thread has run
            // that far would fail here.
            progress.setCancelled(true);
        }

        public Progress getProgress() {
            return progress;
        }

        public String getProgressSourceName() {
            return AbstractAsyncCommand.this.getProgressSourceName();
        }

        public void abort() {
            // Unlike cancel(), the Progress object is not flagged, so a command polling only its
            // progress will not see an abort.
            inProgress = false;
            ProgressManager.getInstance().fireProgressEvent(
                    new ProgressEvent(this, "statusChanged",
                            "aborted"));
        }
    }

    public final void doExecute(Collection args) {
        // Runs on the caller's thread before the worker starts, so subclasses can do UI-side
        // preparation here.
        doPrepare(args);
        // Returns at once; the command's construct() runs on the worker thread and finished()
        // follows later.
        new CommandSwingWorker(args).start();
    }

    protected void doPrepare(Collection args) {
    }

    /**
     * Like doExecute(), but waits until the worker thread has completed.
     */
    public final void doExecuteSynchronously(Collection args) {
        // Unlike doExecute(), doPrepare() is not called here, and no argument checks are made.
        CommandSwingWorker worker = new CommandSwingWorker(args);
        worker.start();
        try {
            // An interrupt ends the wait early, and the method returns while the worker may still
            // be running; the interrupt is set again for the caller to see.
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Executes this command using the given args within the current thread.
     * 
     * @param args
     */
    public final void executeSynchronously(Collection args) {
        // The same two checks as execute(), so an invalid call does nothing rather than throwing.
        if (!checkQuickly(args))
            return;
        if (!checkDeeply(args))
            return;
        // Runs entirely on the calling thread with a throwaway ProgressSource: no progress events
        // are fired, nothing is registered with PendingOperations, and cancelling has no effect.
        finished(args, construct(args, new ProgressSource() {

            public String getProgressSourceName() {
                return "foo";
            }

            public Progress getProgress() {
                // A fresh Progress is returned on every call, so progress set by the command
                // through it is not kept.
                return new Progress();
            }

            public boolean canCancel() {
                return false;
            }

            public void cancel() {
            }

            public void abort() {
            }
        }));
    }

    /**
     * This method gets the number of steps the command's operation will perform.
     * 
     * @param args
     *            the command's arguments.
     * @return the number of steps.
     */
    public abstract int getStepCount(Collection args);

    /**
     * Returns the name of this command. This name will be used to identify the
     * progress source of the command.
     * 
     * @return the progress source name
     */
    public abstract String getProgressSourceName();

    /**
     * Indicates if this command can be canceled while processing. If that
     * command cannot be canceled, return false.
     * 
     * @return
     */
    public abstract boolean canCancel();

    /**
     * This abstract method is called by the <code>SwingWorker</code> object's
     * <code>construct()</code> method.
     * 
     * @param args
     *            contains any arguments to the command
     * @param callback
     */
    public abstract Object construct(Collection args, ProgressSource callback);

    /**
     * This method is called by the <code>SwingWorker</code> object's
     * <code>finished()</code> method.
     * 
     * @param args
     *            contains any arguments to the command
     * @param commandReturnValue
     */
    public abstract void finished(Collection args, Object commandReturnValue);

    /**
     * Sets the default listener for the progress events fired by this object.
     * 
     * @param name
     *            The class name of the default listener
     */
    public static void setListenerClass(String name) {
        // Static, so it changes the default listener for every async command; it only affects
        // workers started afterwards.
        listenerClass = name;
    }

}
