/*
 * Covers small utilities, each in its own test: midnight and today checks on calendars, StopWatch
 * lap logging, a tokenizer read from the end, an empty Enumeration and Iterator, the environment
 * as Properties, the IdleTimer delay and cancel, and counting of pending operations per context
 * object.
 */
package com.belsatro.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class SmallUtilitiesTest
{
    @Test
    public void calendarMagicFindsMidnightAndToday()
    {
        Calendar midnight = CalendarMagic.getMidnightToday();
        assertEquals( 0, midnight.get( Calendar.HOUR_OF_DAY ) );
        // Summing minute, second and millisecond checks that all three are zero in one assertion,
        // since none of them can be negative.
        assertEquals( 0, midnight.get( Calendar.MINUTE ) + midnight.get( Calendar.SECOND ) + midnight.get( Calendar.MILLISECOND ) );
        assertEquals( Calendar.getInstance().get( Calendar.DAY_OF_YEAR ), midnight.get( Calendar.DAY_OF_YEAR ) );

        assertTrue( CalendarMagic.isToday( new java.util.Date() ) );
        assertTrue( CalendarMagic.isToday( midnight ) );
        // Cloning lets c move without changing midnight.
        Calendar c = (Calendar) midnight.clone();
        // One millisecond before midnight is yesterday, and adding a day reaches the last
        // millisecond of today. One more millisecond is the next midnight, so today is the
        // half-open span from this midnight up to the next one.
        c.add( Calendar.MILLISECOND, -1 );
        assertFalse( CalendarMagic.isToday( c ) );
        c.add( Calendar.DAY_OF_MONTH, 1 );
        assertTrue( CalendarMagic.isToday( c ) );
        c.add( Calendar.MILLISECOND, 1 );
        assertFalse( CalendarMagic.isToday( c ) );
    }

    @Test
    public void stopWatchReportsElapsedTimeAndRestarts() throws Exception
    {
        final StringBuilder out = new StringBuilder();
        // An anonymous logger with parent handlers turned off sends records only to the handler
        // below, which appends each message and a newline to out.
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers( false );
        l.addHandler( new Handler() {
            public void publish( LogRecord r ) { out.append( r.getMessage() ).append( '\n' ); }
            public void flush() {}
            public void close() {}
        } );

        StopWatch watch = new StopWatch();
        Thread.sleep( 200 );
        // Passing true restarts the watch, so the second lap measures only the time since this
        // call and stays under 200 ms.
        watch.takeTime( l, "load", true );
        watch.takeTime( l, "again", false );

        // matches requires the whole buffer to be exactly these two lines, so any extra record
        // fails the test.
        Matcher m = Pattern.compile( "load Time: (\\d+) ms.\nagain Time: (\\d+) ms.\n" ).matcher( out );
        assertTrue( out.toString(), m.matches() );
        assertTrue( Long.parseLong( m.group( 1 ) ) >= 200 );
        assertTrue( Long.parseLong( m.group( 2 ) ) < 200 );
    }

    @Test
    public void stringTokenizerBackGivesTokensLastFirst()
    {
        // The delimiters are comma and space; the empty run between the two commas gives no token,
        // which leaves three tokens: a, b and c.
        StringTokenizerBack st = new StringTokenizerBack( "a, b,,c", ", " );
        assertEquals( 3, st.countTokens() );
        // lastToken takes tokens from the end, and countTokens drops by one with each call.
        assertEquals( "c", st.lastToken() );
        assertEquals( 2, st.countTokens() );
        assertEquals( "b", st.lastToken() );
        assertEquals( "a", st.lastToken() );
        assertFalse( st.hasMoreTokens() );
        assertEquals( 0, st.countTokens() );
        // Once the tokens are used up, lastToken returns null instead of throwing.
        assertNull( st.lastToken() );

        assertFalse( new StringTokenizerBack( "", "," ).hasMoreTokens() );
    }

    @Test
    public void emptyEnumeratorIteratorIsEmpty()
    {
        EmptyEnumeratorIterator e = new EmptyEnumeratorIterator();
        // The object implements both interfaces, and each cast picks which view is checked.
        assertFalse( ( (Iterator) e ).hasNext() );
        assertFalse( ( (Enumeration) e ).hasMoreElements() );
        try
        {
            e.next();
            fail();
        }
        catch( NoSuchElementException expected )
        {
        }
        try
        {
            // Calling remove without a prior next fails with IllegalStateException.
            e.remove();
            fail();
        }
        catch( IllegalStateException expected )
        {
        }
    }

    @Test
    public void environmentListsTheProcessVariables() throws Exception
    {
        // Only PATH is compared; if it is unset, both sides are null and the check still passes.
        assertEquals( System.getenv( "PATH" ), Environment.getEnvironmentVariables().getProperty( "PATH" ) );
    }

    @Test
    public void idleTimerFiresAfterDelayUnlessCancelled() throws Exception
    {
        final AtomicInteger fired = new AtomicInteger();
        IdleTimer timer = new IdleTimer( 200, "test" ) {
            protected boolean fire()
            {
                fired.incrementAndGet();
                return true;
            }
        };
        // Cancelling right after trigger must stop the pending fire; waiting 400 ms, twice the
        // delay, shows that nothing ran.
        timer.trigger();
        timer.cancel();
        Thread.sleep( 400 );
        assertEquals( 0, fired.get() );

        timer.trigger();
        // The join is bounded at 5 seconds and waits for the timer to end after its one firing.
        timer.join( 5000 );
        assertEquals( 1, fired.get() );
        // fire() returned true, so the timer has shut down
        assertFalse( timer.isAlive() );
    }

    @Test
    public void pendingOperationsCountsPerContext()
    {
        Object context = new Object();
        PendingOperations ops = PendingOperations.getInstance( context );
        // The same context object always yields the same instance, and another context yields a
        // different one.
        assertSame( ops, PendingOperations.getInstance( context ) );
        assertNotSame( ops, PendingOperations.getInstance( new Object() ) );

        // Counts nest, so two starts of load need two finishes before load is no longer pending.
        ops.started( "load" );
        ops.started( "load" );
        ops.finished( "load" );
        assertTrue( ops.isPending( "load" ) );
        assertFalse( ops.isPending( "save" ) );
        ops.finished( "load" );
        // The no-argument isPending reports whether any operation at all is still pending.
        assertFalse( ops.isPending() );
        assertEquals( 0, ops.getPendingOperations().size() );
    }
}
