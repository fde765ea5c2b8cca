/*
 * Each call of the logging API is passed to a log4j logger with the same level, so that logger's
 * level and appenders decide what is written.
 */
package com.belsatro.util.log.impl;

import com.belsatro.util.log.Logger;

import org.apache.log4j.Level;

/**
 * Hands every call of the logging API on to a log4j logger.
 */
class Log4JLoggerAdapter implements Logger {

    private final org.apache.log4j.Logger logger;

    Log4JLoggerAdapter (org.apache.log4j.Logger logger)
    {
        this.logger = logger;
    }

    public boolean isDebugEnabled () { return logger.isDebugEnabled (); }

    /**
     * log4j's Logger has no isWarnEnabled method, so the check is made with
     * isEnabledFor(Level.WARN).
     */
    public boolean isWarnEnabled () { return logger.isEnabledFor (Level.WARN); }

    public void debug (String message) { logger.debug (message); }

    public void debug (String message, Throwable cause) { logger.debug (message, cause); }

    public void info (String message) { logger.info (message); }

    public void warn (String message) { logger.warn (message); }

    public void error (String message) { logger.error (message); }

    public void error (String message, Throwable cause) { logger.error (message, cause); }

    public void fatal (String message, Throwable cause) { logger.fatal (message, cause); }
}
