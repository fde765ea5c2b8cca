package com.belsatro.util.swing.action;

import java.util.Collection;

/**
 * A command: an atomic behaviour of an application, executed on a collection of
 * arguments (usually a {@link Context}).
 */
public interface Command
{
    /**
     * Executes the command for the given arguments.
     */
    public void execute(Collection args);

    /**
     * Checks quickly whether the command can be executed for the given arguments.
     */
    public boolean checkQuickly(Collection args);

    /**
     * Defines whether the action bound to this command should appear checked.
     */
    public boolean isChecked(Collection args);

    /**
     * Whether the command is available at all.
     */
    public boolean isAvailable();
}
