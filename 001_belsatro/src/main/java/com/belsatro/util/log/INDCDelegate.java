package com.belsatro.util.log;

import java.util.Stack;

/**
 * The nested diagnostic context of one logging implementation (a stack per thread).
 */
public interface INDCDelegate
{
    void clear();

    /**
     * A copy of the calling thread's stack, for passing to inherit on another thread.
     */
    Stack cloneStack();

    int getDepth();

    void inherit(Stack stack);

    String peek();

    String pop();

    void push(String message);

    void remove();

    void setMaxDepth(int maxDepth);
}
