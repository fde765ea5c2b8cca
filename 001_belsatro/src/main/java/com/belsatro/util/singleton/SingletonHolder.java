package com.belsatro.util.singleton;

/**
 * An interface for SingletonHolder (helper) classes.
 */
public interface SingletonHolder {
    /**
     * Callback that supplies the instance. Holders call it lazily on the first getInstance().
     */
    public interface SingletonCreator {
        public Object createInstance();
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public Object getInstance();
}
