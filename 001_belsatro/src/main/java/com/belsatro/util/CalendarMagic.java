/*
 * Static helpers that reset a calendar to the start of its day and test whether a time falls
 * within the current local day.
 */
package com.belsatro.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Utility functions for magic calendar manipulations.
 */
public class CalendarMagic
{
    public static Calendar getMidnightToday()
    {
        return getMidnightOf( Calendar.getInstance() );
    }
    
    public static Calendar getMidnightOf(Calendar minNow)
    {
        if( minNow == null )
            minNow = Calendar.getInstance();
        // Sets HOUR, HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND to their minimums; the passed
        // calendar is changed in place and returned.
        for ( int i = Calendar.HOUR; i <= Calendar.MILLISECOND; i++ )
            minNow.set( i, minNow.getActualMinimum( i ) );
        return minNow;
    }
    
    public static boolean isToday(Calendar c)
    {
        // Works on a copy, so the caller's calendar is left unchanged; the result is true only
        // when today's midnight <= c < tomorrow's midnight.
        Calendar mc = (Calendar)c.clone();
        
        Calendar midnight = getMidnightToday();
        if( mc.before( midnight ) )
            return false;
        
        midnight.add( Calendar.DAY_OF_MONTH, 1 );
        if( !mc.before( midnight ) )
            return false;
        
        return true;
    }
    
    public static boolean isToday(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime( date );
        return isToday( c );
    }

}
