package com.belsatro.util;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the garbage collector until a condition holds (or about two seconds pass).
 */
public final class GcTestUtil
{
    private GcTestUtil()
    {
    }

    public static boolean collectUntil( BooleanSupplier done ) throws InterruptedException
    {
        for( int i = 0; i < 100 && !done.getAsBoolean(); i++ )
        {
            System.gc();
            Thread.sleep( 20 );
        }
        // Checked once more, so a condition met during the last sleep still counts.
        return done.getAsBoolean();
    }
}
