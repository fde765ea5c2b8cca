/*
 * Exercises a named Log: registering it by name, notifying listeners only for entries at the
 * logging level, and a buffer that keeps only the latest entries.
 */
package com.belsatro.util.logging;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LogTest
{
    @Test
    public void namedLogBuffersTheLast200EntriesAndTellsListenersAtTheThreshold()
    {
        Log log = new Log();
        Log.addLog("test", log);
        assertSame(log, Log.getLog("test"));

        final List seen = new ArrayList();
        LogEventListener first = new LogEventAdapter() {
            public void processLogEvent(LogEvent ev) { seen.add("1:" + ev.getLogEntry().getMessage()); }
        };
        LogEventListener second = new LogEventAdapter() {
            public void processLogEvent(LogEvent ev) { seen.add("2:" + ev.getLogEntry().getMessage()); }
        };
        log.addLogEventListener(first);
        log.addLogEventListener(second);
        log.setLoggingLevel(LogEntry.LOG_TRACE);

        // With the level set to LOG_TRACE, a LOG_DEBUG entry reaches no listener, while a
        // LOG_TRACE entry reaches both.
        log.logEvent(LogEntry.LOG_DEBUG, "below");
        log.logEvent(LogEntry.LOG_TRACE, "at");
        log.removeLogEventListener(first);
        // A throwable is logged with its toString as the message, and only the remaining listener
        // sees it.
        log.logEvent(new IllegalStateException("boom"));
        assertEquals("[1:at, 2:at, 2:java.lang.IllegalStateException: boom]", seen.toString());

        // After 250 more entries the buffer holds 200 of them, n50 to n249, so everything older
        // was dropped.
        for (int i = 0; i < 250; i++) {
            log.logEvent(LogEntry.LOG_DEBUG, "n" + i);
        }
        assertEquals(200, log.getLogEntries().size());
        assertEquals("n50", ((LogEntry) log.getLogEntries().get(0)).getMessage());

        Log.removeLog("test");
        assertNull(Log.getLog("test"));
    }
}
