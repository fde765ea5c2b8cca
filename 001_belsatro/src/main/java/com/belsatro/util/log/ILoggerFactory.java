package com.belsatro.util.log;

/**
 * Creates the loggers of one logging implementation.
 */
public interface ILoggerFactory
{
    /**
     * Each class gets its own logger; the string form accepts any name.
     */
    Logger getLogger(Class clazz);

    Logger getLogger(String name);

    Logger getRootLogger();
}
