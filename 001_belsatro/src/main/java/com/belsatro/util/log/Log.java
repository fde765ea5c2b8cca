/*
 * Static facade that forwards each level method to one shared LogAdapter. That adapter is a
 * DefaultLogger unless setInstance replaces it. Each two-argument overload is the same as the
 * three-argument one with a null cause.
 */
package com.belsatro.util.log;

/**
 * <p>Provides simple static methods to log messages of varying levels using
 * the configured LogAdapter, by default writing to System.err/out. </p>
 */
public class Log
{
    /**
     * Created when the class loads. Every call reads the field anew, so a replacement takes effect
     * at once for all callers.
     */
    private static LogAdapter defaultInstance = new DefaultLogger();

    private Log() {}

    public static LogAdapter getInstance()
    {
        return defaultInstance;
    }

    /**
     * No null check: after setInstance(null), every later logging call throws
     * NullPointerException.
     */
    public static void setInstance(LogAdapter newDefault) {
        defaultInstance = newDefault;
    }

    public static void debug(String context, String message, Throwable cause)
    {
        defaultInstance.log(LogAdapter.DEBUG, context, message, cause);
    }

    public static void debug(String context, String message)
    {
        defaultInstance.log(LogAdapter.DEBUG, context, message, null);
    }

    public static void info(String context, String message, Throwable cause)
    {
        defaultInstance.log(LogAdapter.INFO, context, message, cause);
    }

    public static void info(String context, String message)
    {
        defaultInstance.log(LogAdapter.INFO, context, message, null);
    }

    public static void warning(String context, String message, Throwable cause)
    {
        defaultInstance.log(LogAdapter.WARNING, context, message, cause);
    }

    public static void warning(String context, String message)
    {
        defaultInstance.log(LogAdapter.WARNING, context, message, null);
    }

    public static void error(String context, String message, Throwable cause)
    {
        defaultInstance.log(LogAdapter.ERROR, context, message, cause);
    }

    public static void error(String context, String message)
    {
        defaultInstance.log(LogAdapter.ERROR, context, message, null);
    }

    public static void fatal(String context, String message, Throwable cause)
    {
        defaultInstance.log(LogAdapter.FATAL, context, message, cause);
    }

    public static void fatal(String context, String message)
    {
        defaultInstance.log(LogAdapter.FATAL, context, message, null);
    }

    /**
     * True when the adapter's threshold is at or below the level. With threshold INFO (1), DEBUG
     * (0) gives false and WARNING (2) gives true.
     */
    public static boolean isLevelEnabled(int level, String context)
    {
        return defaultInstance.getThreshold() <= level;
    }
}
