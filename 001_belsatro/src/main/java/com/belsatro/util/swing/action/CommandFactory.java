package com.belsatro.util.swing.action;

/**
 * Creates {@link Command}s by their keys.
 */
public interface CommandFactory
{
    /**
     * Returns the command associated with <code>key</code> or <code>null</code>.
     */
    public Command getCommand(String key);
}
