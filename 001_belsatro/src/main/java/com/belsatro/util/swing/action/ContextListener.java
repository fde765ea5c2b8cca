package com.belsatro.util.swing.action;

import java.util.EventListener;

/**
 * Notified when the objects of a {@link Context} change.
 */
public interface ContextListener extends EventListener
{
    /**
     * Receives the changed context itself rather than a ContextEvent.
     */
    public void contextChanged(Context context);
}
