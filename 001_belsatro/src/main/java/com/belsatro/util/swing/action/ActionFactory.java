package com.belsatro.util.swing.action;

/**
 * Creates {@link CommandAction}s by their keys.
 */
public interface ActionFactory
{
    /**
     * Returns the action for <code>key</code> within <code>context</code>, or
     * <code>null</code> if there is none.
     */
    public CommandAction getAction(Context context, String key);
}
