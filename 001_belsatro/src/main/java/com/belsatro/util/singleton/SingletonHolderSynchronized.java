/*
 * Creates the shared object through the creator on the first getInstance call and returns that
 * same object afterwards. A null result is not kept, so the creator runs again on the next call.
 */
package com.belsatro.util.singleton;

/**
 * This helper class handles synchronized lazy singleton initialization.
 *
 */
public class SingletonHolderSynchronized implements SingletonHolder {

    private Object instance;
    private SingletonHolder.SingletonCreator creator;

    public SingletonHolderSynchronized(SingletonHolder.SingletonCreator creator)
    {
        this.creator = creator;
    }

    public Object getInstance()
    { 
        synchronized(this)
        {
            if (this.instance == null)
            {
                this.instance = creator.createInstance();
            }
        }        
        return instance;        
    }
}
