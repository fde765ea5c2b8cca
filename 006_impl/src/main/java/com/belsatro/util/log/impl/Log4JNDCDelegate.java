/*
 * Forwards each INDCDelegate call to log4j's static NDC, the per-thread stack of context strings,
 * so this class holds no state itself.
 */
package com.belsatro.util.log.impl;

import com.belsatro.util.log.INDCDelegate;

import java.util.Stack;

import org.apache.log4j.NDC;

public class Log4JNDCDelegate implements INDCDelegate {

    @Override
    public void clear ()
    {
        NDC.clear ();
    }

    /**
     * Returns a copy of the calling thread's context stack, which can be handed to inherit on
     * another thread.
     */
    @SuppressWarnings ("unchecked")
    @Override
    public Stack cloneStack ()
    {
        return NDC.cloneStack ();
    }

    @Override
    public int getDepth ()
    {
        return NDC.getDepth ();
    }

    /**
     * Makes the given stack, such as one from cloneStack on a parent thread, the calling thread's
     * context.
     */
    @SuppressWarnings ("unchecked")
    @Override
    public void inherit (Stack stack)
    {
        NDC.inherit (stack);
    }

    @Override
    public String peek ()
    {
        return NDC.peek ();
    }

    @Override
    public String pop ()
    {
        return NDC.pop ();
    }

    @Override
    public void push (String message)
    {
        NDC.push (message);
    }

    @Override
    public void remove ()
    {
        NDC.remove ();
    }

    @Override
    public void setMaxDepth (int maxDepth)
    {
        NDC.setMaxDepth (maxDepth);
    }
}
