package com.belsatro.util.log;

/**
 *<p>LogAdapter provides a default interface for logging
 *messages of common levels. It is used by
 *{@link com.belsatro.util.log.Log} and others.</p>
 *
 */
public interface LogAdapter
{
    /**
     * Debug level.
     */
    static final int DEBUG = 0;

    /**
     * Info level.
     */
    static final int INFO = 1;

    /**
     * Warnings level.
     */
    static final int WARNING = 2;

    /**
     * Error level.
     */
    static final int ERROR = 3;

    /**
     * Fatal level.
     */
    static final int FATAL = 4;

    /**
     * Logs the message to the adapter's destination at the given logging level.
     *
     * @param level the level of the message
     * @param context some string representing the context in which the event occured (e.g. the error's class)
     * @param message the actual message
     * @param cause an (optional) exception that shall be logged as well
     */
    public void log(int level, String context, String message, Throwable cause);

    /**
     * Gets the log threshold. Messages below this level aren't written to the
     * log output.
     *
     * @return The log threshold
     */
    public int getThreshold();
}
