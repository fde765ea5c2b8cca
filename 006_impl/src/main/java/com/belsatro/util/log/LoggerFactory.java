/*
 * Loggers come from a factory fetched once from LoggingBinder.SINGLETON when the class is
 * initialised, and qualified loggers wrap a plain logger in QualifiedLoggerAdapter.
 */
package com.belsatro.util.log;

import com.belsatro.util.log.impl.LoggingBinder;
import com.belsatro.util.log.qualified.QualifiedLogger;
import com.belsatro.util.log.qualified.QualifiedLoggerAdapter;

/**
 * Static entry to the logging API, bound through {@link LoggingBinder}.
 */
public final class LoggerFactory
{
    private static final ILoggerFactory FACTORY = LoggingBinder.SINGLETON.getLoggerFactory();

    private LoggerFactory() {}

    public static Logger getLogger(Class clazz)
    {
        return FACTORY.getLogger(clazz);
    }

    public static QualifiedLogger getQualifiedLogger(Class clazz)
    {
        return new QualifiedLoggerAdapter(getLogger(clazz));
    }
}
