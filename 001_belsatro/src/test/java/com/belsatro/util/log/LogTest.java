/*
 * Tests the Log facade with its two back ends. Each test replaces the shared Log instance or the
 * System streams. restore puts back the original streams, clears the log-level property and
 * installs a new DefaultLogger, so no test leaks state into the next. The log4j test captures
 * events with an appender instead of reading output.
 */
package com.belsatro.util.log;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.NullAppender;
import org.junit.After;
import org.junit.Test;

public class LogTest
{
    /**
     * The streams are captured at construction, before any test swaps them.
     */
    private final PrintStream out = System.out, err = System.err;

    @After
    public void restore()
    {
        System.setOut(out);
        System.setErr(err);
        System.clearProperty("log-level");
        Log.setInstance(new DefaultLogger());
    }

    @Test
    public void defaultLoggerTakesItsLevelFromTheSystemPropertyAndWritesWarningsToStderr()
    {
        System.setProperty("log-level", "warning");
        Log.setInstance(new DefaultLogger());
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true));
        System.setErr(new PrintStream(e, true));

        Log.info("ctx", "not shown");
        Log.warning("ctx", "shown", new IllegalStateException("why"));
        Log.debug("ctx", "not shown either");

        // At warning level, info and debug output is dropped and stdout stays empty.
        assertEquals("", o.toString());
        assertTrue(e.toString(), e.toString().contains("WARNING"));
        assertTrue(e.toString().contains("[ctx]: shown"));
        assertTrue(e.toString().contains("IllegalStateException: why"));
        assertFalse(Log.isLevelEnabled(LogAdapter.INFO, "ctx"));
        assertTrue(Log.isLevelEnabled(LogAdapter.ERROR, "ctx"));
    }

    @Test
    public void log4jLoggerHandsOnToTheLoggerOfTheContext()
    {
        final LoggingEvent[] seen = new LoggingEvent[1];
        // This appender stores the last event instead of writing it anywhere.
        Logger.getLogger("some.context").addAppender(new NullAppender() {
            public void doAppend(LoggingEvent event) { seen[0] = event; }
        });
        Log.setInstance(new Log4JLogger());

        Log.error("some.context", "broken");

        assertEquals(Level.ERROR, seen[0].getLevel());
        assertEquals("broken", seen[0].getMessage());
        assertEquals("some.context", seen[0].getLoggerName());
    }
}
