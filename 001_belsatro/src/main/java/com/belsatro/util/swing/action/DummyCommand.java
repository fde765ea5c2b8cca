package com.belsatro.util.swing.action;

import java.util.Collection;

/**
 * A command that is always valid and does nothing; used for actions without commands.
 */
public class DummyCommand extends AbstractCommand
{
    /**
     * Accepts any arguments, even an empty collection; executing it has no effect.
     */
    public boolean checkDeeply(Collection args)
    {
        return true;
    }

    protected void doExecute(Collection args)
    {
    }
}
