/*
 * Supplies project Logger objects backed by log4j, wrapping each LogManager logger, looked up by
 * class, name or root, in a new Log4JLoggerAdapter.
 */
package com.belsatro.util.log.impl;

import com.belsatro.util.log.ILoggerFactory;
import com.belsatro.util.log.Logger;

import org.apache.log4j.LogManager;

/**
 * The static block touches LogManager when this class loads, so log4j sets itself up before any
 * logger is handed out.
 */
class Log4JLogFactory implements ILoggerFactory {

    static {
        // initialize log
        LogManager.getRootLogger ();
    }

    @Override
    @SuppressWarnings ("unchecked")
    public Logger getLogger (Class clazz)
    {
        return new Log4JLoggerAdapter (LogManager.getLogger (clazz));
    }

    @Override
    public Logger getLogger (String name)
    {
        return new Log4JLoggerAdapter (LogManager.getLogger (name));
    }

    @Override
    public Logger getRootLogger ()
    {
        return new Log4JLoggerAdapter (LogManager.getRootLogger ());
    }

}
