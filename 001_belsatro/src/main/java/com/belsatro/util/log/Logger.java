package com.belsatro.util.log;

/**
 * A named logger of the logging API; {@link LoggerFactory} hands out the bound implementation.
 */
public interface Logger
{
    /**
     * Check this before building costly debug text, so the work is skipped when debug output is
     * off.
     */
    boolean isDebugEnabled();

    boolean isWarnEnabled();

    void debug(String message);

    void debug(String message, Throwable cause);

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable cause);

    void fatal(String message, Throwable cause);
}
