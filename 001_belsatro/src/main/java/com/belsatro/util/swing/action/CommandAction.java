package com.belsatro.util.swing.action;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * The <code>Action</code> implementation of a command.
 *
 * Instances of subclasses of this class are used as <code>Action</code>s
 * in Swing application toolkits, mainly in menus.
 *
 * <h3><code>Command</code>s</h3>
 *
 * Commands are small objects that define an atomic behavior of an application
 * or plugin. A command is a single component of a sometimes complex
 * functionality.
 *
 * Users always want a certain functionality that is made up of Commands. These
 * Commands are bound to UI components such as menu items, toolbar buttons and
 * shortcuts.
 */
public class CommandAction extends AbstractAction implements ContextListener {
    private static final long serialVersionUID = 1L;

    /**
     * The property key watched by the Action* button classes; its value is a Boolean stored via
     * setChecked.
     */
    protected static final String CHECKED = "checked";

    /** The <code>Command</code>s that this <code>Action</code> executes when
     * performed. */
    private Collection commandList;

    /** The <code>Context</code> within which this <code>Action</code> executes
     * its <code>Command</code>s when performed. */
    private Context context;

    public CommandAction (
        Context context,
        Collection commands,
        String key,
        Object name,
        String shortDescription,
        String longDescription,
        Icon smallIcon,
        String actionCommandKey,
        KeyStroke acceleratorKey,
        int mnemonicKey,
        HashMap otherParameters)
    {
        // Context must not be null; it is dereferenced to register this action right after.
        super();

        // Store the context within this Action.
        this.context = context;

        // Store the commands for later execution
        this.commandList = commands;

        // Record the context to get information on changes of context state.
        this.context.addContextChangeListener(this);

        // Falls back to the short description, then to an empty string, so NAME is never null.
        this.putValue (
            Action.NAME,
            (null != name)
                ? name
                : ((null != shortDescription) ? shortDescription : ""));

        if (null != shortDescription) {
            this.putValue (
                Action.SHORT_DESCRIPTION,
                shortDescription);
        }

        if (null != longDescription) {
            this.putValue (
                Action.LONG_DESCRIPTION,
                longDescription);
        }

        if (null != smallIcon) {
            this.putValue (
                Action.SMALL_ICON,
                smallIcon);
        }

        if (null != actionCommandKey) {
            this.putValue (
                Action.ACTION_COMMAND_KEY,
                actionCommandKey);
        }

        if (null != acceleratorKey) {
            this.putValue (
                Action.ACCELERATOR_KEY,
                acceleratorKey);
        }

        // Zero or negative means no mnemonic.
        if (mnemonicKey > 0) {
            this.putValue (
                Action.MNEMONIC_KEY,
                new Integer(mnemonicKey));
        }

        if (otherParameters != null && otherParameters.size() > 0) {
          Set keys = otherParameters.keySet ();
          Iterator it = keys.iterator ();
          while (it.hasNext ()) {
            // Keys must be strings; a non-string key throws ClassCastException, and null or empty
            // keys are skipped.
            String k = (String)it.next ();
            if (k != null && k.length () > 0)
              this.putValue (k, otherParameters.get (k));
          }
        }

        // Initially refresh the 'enabled' and toggle state of this Action.
        updateEnableCheckState(context);
    }


    /**
     * Both contextChanged variants refresh the same way; this one uses the notifying context,
     * which may differ from the stored one.
     */
    public void contextChanged(Context source) {
        updateEnableCheckState(source);
    }


    /**
     * A context has notified us of a change in the context state. 
     * Refresh the 'enabled' and toggle state of this <code>Action</code>.
     * @param e
     *          The object describing a change in some <code>Context</code> state.
     */
    public void contextChanged(ContextEvent e) {
        updateEnableCheckState(e.getContext());
    }

    /**
     * A Context has notified us of a change in the context state.
     * Refresh the 'enabled' and toggle state of this <code>Action</code>.
     *
     * @param context
     *          The context to check the commands against.
     */
    private void updateEnableCheckState(Context context) {
        // Assume that everything is o.k.
        Iterator it = commandList.iterator();
        // Starting true means an empty command list gives an enabled and checked action.
        boolean enabled = true;
        boolean checked = true;

        // Assume enabled if ALL commands want to be enabled for the given
        // context. Assume checked if ALL commands want to be checked for the
        // given  context.
        while (it.hasNext()) {
          // Every element must be a Command, otherwise ClassCastException.
          Command command = (Command) it.next();

          // Determine 'enableness' for the given context.
          if (!command.checkQuickly(context)) {
              // Disable if a single Command wants to be disabled.
              enabled = false;
          }

          // Not short-circuited after disabling, so every command is still asked about its checked
          // state.
          if (!command.isChecked(context)) {
            checked = false;
          }
        }

        // Refresh 'enableness' of this Action.
        this.setEnabled(enabled);

        // Refresh 'checkedness' of this Action.
        setChecked(checked);
    }

    /**
     * Called when this <code>Action</code> gets performed (usually when a
     * menu item is clicked). Executes each command with the context.
     * @param e
     *          The event that causes this method to be executed (most probably
     *          a click on the associated menu item).
     */
    public void actionPerformed(ActionEvent e) {
        // Execute all commands that come in the collection assigned for this
        // CommandAction.
        Iterator iterator = commandList.iterator();
        // Each command runs its own checks in execute(), so a command whose check fails is skipped
        // while the others still run.
        while (iterator.hasNext()) {
            ((Command) iterator.next()).execute(context);
        }
    }

    /**
     * Unregisters this action from its context.
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
        super.finalize();

        // The listener is only removed at finalization; while the context holds this action it
        // stays reachable, so this runs only after the context itself is unreachable.
        context.removeContextChangeListener(this);
    }

    /**
     * Quick access to the action's short description.
     */
    public String toString() {
        // Returns null when no short description was given.
        return (String) this.getValue(SHORT_DESCRIPTION);
    }

    /**
     * Determines the commands that this this <code>Action</code> will
     * execute.
     * @return the commands
     */
    protected Collection getCommands() {
        // The collection passed in is returned as is, so changes to it affect what this action
        // executes.
        return commandList;
    }

    public void setChecked (boolean newValue) {
    	// Fires a property change for "checked" only when the value differs, which the Action*
    	// buttons listen for.
    	this.putValue(CHECKED, new Boolean (newValue));
    }

}
