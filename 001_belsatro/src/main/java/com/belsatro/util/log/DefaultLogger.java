/*
 * Writes formatted log lines to the standard streams: WARNING and above to System.err, lower
 * levels to System.out. The threshold starts at INFO. The "log-level" system property, read once
 * in the constructor, can override it, and setThreshold can change it later. Each line holds the
 * padded level name, a timestamp, the context in brackets, the message and, if present, the cause
 * with its stack trace.
 */
package com.belsatro.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *<p> A simple LogAdapter implementation. </p>
 */
public class DefaultLogger
        implements LogAdapter
{

    /**
     * Indexed by the level constants DEBUG=0 to FATAL=4. Each name is padded to seven characters
     * so the columns line up.
     */
    private static final String[] levelStrings = new String[] {"DEBUG  ", "INFO   ", "WARNING", "ERROR  ", "FATAL  "};

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS");

    /**
     * Log threshold.
     */
    private int threshold = LogAdapter.INFO;

    /**
     * Creates a logger, checks "log-level" SystemProperty if present
     */
    protected DefaultLogger()
    {
        String configuredLevel =  null;
        try {
            // A SecurityException from restricted property access leaves the default threshold in
            // place.
            configuredLevel = System.getProperty("log-level");
        } catch (SecurityException se) {}

        if (null != configuredLevel) { // try to set the level
            configuredLevel = configuredLevel.toUpperCase();
            int l;
            // Matches by prefix after upper-casing. "warn" becomes "WARN", matches "WARNING" and
            // sets threshold 2. "e" matches "ERROR  " (3). An empty value matches the first entry,
            // DEBUG.
            for (l = 0; l < levelStrings.length && !levelStrings[l].startsWith(configuredLevel); l++);
            if (l < levelStrings.length) {
                threshold = l;
            } else {
                System.err.println("Unrecognized log threshold: " + configuredLevel);
            }
        }
    }

    /**
     * @see com.belsatro.util.log.LogAdapter#log(int,java.lang.String,java.lang.String,java.lang.Throwable)
     */
    public void log(int level, String context, String message, Throwable cause)
    {
        // Out-of-range levels are rejected here, before format uses the level as an index into
        // levelStrings.
        if (level < LogAdapter.DEBUG || level > LogAdapter.FATAL) {
            throw new IllegalArgumentException("Illegal log level");
        }
        // With threshold INFO (1), a DEBUG (0) message returns here unprinted.
        if (level < threshold) {
            return;
        }
        if (level >= LogAdapter.WARNING) {
            System.err.println(format(level, context, message, cause));
        } else {
            System.out.println(format(level, context, message, cause));
        }
    }

    private String format(int level, String context, String message, Throwable cause)
    {
        StringBuffer sb = new StringBuffer(levelStrings[level]);
        sb.append(" ");
        synchronized (SDF) { // the formatter is shared between threads and keeps state while formatting
            sb.append(SDF.format(new Date(System.currentTimeMillis())));
        }
        sb.append(" [");
        sb.append(context);
        sb.append("]: ");
        sb.append(message);
        if (null != cause) {
            sb.append("  Cause: ");
            formatThrowable(cause, sb, "  ");
        }
        return sb.toString();
    }

    /**
     * Appends the throwable's toString, a newline, and then the stack trace printed into a
     * StringWriter.
     */
    private void formatThrowable(Throwable t, StringBuffer sb, String indent) {
        sb.append(t.toString());
        sb.append("\n");
        indent += "  ";
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        sb.append(sw);
    }

    /**
     * @see com.belsatro.util.log.LogAdapter#getThreshold()
     */
    public int getThreshold()
    {
        return threshold;
    }

    /**
     * @param threshold the threshold to set
     */
    public void setThreshold(int threshold)
    {
        // No range check. A value above FATAL, such as 5, makes log drop every message.
        this.threshold = threshold;
    }
}
