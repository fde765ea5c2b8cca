/*
 * Checks that loggers from LoggerFactory write to log4j. A log4j logger with the test class's name
 * is set to INFO and given a collecting appender, and the events it records are inspected. One
 * test checks that a qualified error turns a MessageID with arguments into component-prefixed text
 * and keeps its throwable. Another checks that the MDC and NDC delegates from LoggingBinder change
 * log4j's own MDC and NDC.
 */
package com.belsatro.util.log;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.MDC;
import org.apache.log4j.NDC;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.varia.NullAppender;
import org.junit.Test;

import com.belsatro.util.log.impl.LoggingBinder;
import com.belsatro.util.log.internal.msgrepo.LogMessage;
import com.belsatro.util.log.internal.msgrepo.MessageComponentID;
import com.belsatro.util.log.qualified.MessageID;

public class LoggerFactoryTest
{
    /**
     * The annotation and getComponentID both give TEST.COMPONENT, which the expected text carries
     * as the prefix "[TEST.COMPONENT]".
     */
    @MessageComponentID("TEST.COMPONENT")
    enum TestMessages implements MessageID
    {
        /**
         * The doubled quotes come out as single quotes in the expected text, as in
         * java.text.MessageFormat patterns: with "load" and 3 this gives "Task 'load' failed after
         * 3 tries".
         */
        @LogMessage("Task ''{0}'' failed after {1} tries")
        TASK_FAILED;

        public String getComponentID() { return "TEST.COMPONENT"; }
    }

    /**
     * log4j keeps one logger per name, so appenders added by earlier calls stay attached; each
     * call returns a new list that holds only events logged from then on.
     */
    private List<LoggingEvent> capture()
    {
        final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
        org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger(LoggerFactoryTest.class);
        log4j.setLevel(Level.INFO);
        // Overriding doAppend records every event handed to the appender instead of discarding it
        // as NullAppender does.
        log4j.addAppender(new NullAppender() {
            public void doAppend(LoggingEvent event) { events.add(event); }
        });
        return events;
    }

    @Test
    public void loggerReachesLog4j()
    {
        List<LoggingEvent> events = capture();
        Logger logger = LoggerFactory.getLogger(LoggerFactoryTest.class);

        logger.info("hello");
        // DEBUG is below the INFO level set in capture, so only "hello" is recorded, and
        // isDebugEnabled is false while WARN stays enabled.
        logger.debug("hidden");

        assertEquals(1, events.size());
        assertEquals("hello", events.get(0).getMessage());
        assertEquals(Level.INFO, events.get(0).getLevel());
        assertFalse(logger.isDebugEnabled());
        assertTrue(logger.isWarnEnabled());
    }

    @Test
    public void qualifiedErrorLogsTheFormattedMessageText()
    {
        List<LoggingEvent> events = capture();
        Exception cause = new Exception("cause");

        LoggerFactory.getQualifiedLogger(LoggerFactoryTest.class).error(TestMessages.TASK_FAILED, cause, "load", 3);

        assertEquals("[TEST.COMPONENT] Task 'load' failed after 3 tries", events.get(0).getMessage());
        assertEquals(Level.ERROR, events.get(0).getLevel());
        // The cause must reach log4j as the same object, not as a copy or as text.
        assertSame(cause, events.get(0).getThrowableInformation().getThrowable());
    }

    @Test
    public void mdcAndNdcDelegatesHandOnToLog4j()
    {
        IMDCDelegate mdc = LoggingBinder.SINGLETON.getMDCDelegate();
        mdc.put("user", "alice");
        assertEquals("alice", MDC.get("user"));
        mdc.remove("user");
        assertNull(mdc.get("user"));

        INDCDelegate ndc = LoggingBinder.SINGLETON.getNDCDelegate();
        ndc.push("outer");
        ndc.push("inner");
        // NDC.get joins the pushed entries with a space, oldest first.
        assertEquals("outer inner", NDC.get());
        assertEquals(2, ndc.getDepth());
        assertEquals("inner", ndc.pop());
        // remove is expected to leave log4j's NDC empty even though "outer" was still on the
        // stack.
        ndc.remove();
        assertEquals(0, NDC.getDepth());
    }
}
