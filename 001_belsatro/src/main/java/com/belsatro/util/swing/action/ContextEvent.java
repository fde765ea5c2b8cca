package com.belsatro.util.swing.action;

import java.util.EventObject;

/**
 * Describes a change of a {@link Context}; the context is the source.
 */
public class ContextEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public ContextEvent(Context context)
    {
        super(context);
    }

    public Context getContext()
    {
        // The cast holds because the constructor accepts only a Context as source.
        return (Context) getSource();
    }
}
