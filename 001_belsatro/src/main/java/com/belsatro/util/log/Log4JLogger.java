/*
 * Routes LogAdapter calls to Log4J. It maps the five levels to Log4J priorities by index and uses
 * one Log4J logger per context string, kept in a concurrent cache. The threshold is read from the
 * root logger's level, so Log4J configuration, not this class, decides what is written.
 */
package com.belsatro.util.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * LogAdapter implementation that writes to Log4J.
 */
public class Log4JLogger
        implements LogAdapter
{

    /** Log4J priorities indexed by LogAdapter level. */
    private static final Priority[] PRIO_MAP = new Priority[] {Priority.DEBUG, Priority.INFO, Priority.WARN, Priority.ERROR, Priority.FATAL};

    /** Cache of Log4J loggers by context; logging threads fill it at the same time. */
    private Map log4jLoggers = new ConcurrentHashMap();

    /**
     * @see com.belsatro.util.log.LogAdapter#getThreshold()
     */
    public int getThreshold()
    {
        // A null root level, or one outside the five mapped priorities, leaves the threshold at
        // DEBUG. A root level of WARN gives 2.
        Priority p = Logger.getRootLogger().getLevel();
        int threshold = LogAdapter.DEBUG;
        if (p != null) {
            for (int i = 0; i < PRIO_MAP.length; i++) {
                if (p.equals(PRIO_MAP[i])) {
                    threshold = i;
                    break;
                }
            }
        }
        return threshold;
    }

    /**
     * @see com.belsatro.util.log.LogAdapter#log(int,java.lang.String,java.lang.String,java.lang.Throwable)
     */
    public void log(int level, String context, String message, Throwable cause)
    {
        Logger logger = getLogger(context);
        // The level must be 0 to 4, because it indexes PRIO_MAP. Only debug messages are checked
        // here. Other levels go straight to Log4J, which applies its own level filter.
        if (level != LogAdapter.DEBUG || logger.isDebugEnabled()) {
            logger.log(PRIO_MAP[level], message, cause);
        }
    }

    private Logger getLogger(String context)
    {
        Logger logger = null;
        try {
            // A null context makes ConcurrentHashMap throw. The catch then leaves logger null, and
            // the root logger is used.
            logger = (Logger)log4jLoggers.get(context);
            if (null == logger) {
                // Two threads may both miss the cache here. Log4J returns the same logger for the
                // same name, so the second put stores the same instance.
                logger = Logger.getLogger(context);
                log4jLoggers.put(context, logger);
            }
        } catch (Exception e) {
        }
        return (null != logger) ? logger : Logger.getRootLogger();
    }

}
