/*
 * Tests WeakSingleton and Util.formatMemorySize. The singleton should be shared while a strong
 * reference to it exists, be collected once none is left, and be rebuilt on the next call. The
 * size formatter should stay in bytes up to 1024 and switch to KB, MB or GB for larger values.
 */
package com.belsatro.util.mm;

import static org.junit.Assert.*;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

import org.junit.Test;

public class MemoryHelpersTest
{
    @Test
    public void weakSingletonIsSharedWhileReferencedAndCollectable() throws Exception
    {
        WeakSingleton first = WeakSingleton.getInstance();
        assertSame( first, WeakSingleton.getInstance() );

        WeakReference gone = new WeakReference( first );
        // Dropping the only strong reference leaves the instance reachable solely through weak
        // references.
        first = null;
        // The loop runs up to 100 rounds of System.gc with 20 ms sleeps, about 2 seconds, because
        // one gc call does not promise a collection.
        for( int i = 0; i < 100 && gone.get() != null; i++ )
        {
            System.gc();
            Thread.sleep( 20 );
        }
        assertNull( gone.get() );
        assertNotNull( WeakSingleton.getInstance() );
    }

    @Test
    public void formatMemorySizePicksTheUnit()
    {
        // Fractional expectations use the default locale's NumberFormat, so the decimal separator
        // follows that locale.
        NumberFormat nf = NumberFormat.getInstance();
        assertEquals( "0 B", Util.formatMemorySize( 0 ) );
        assertEquals( "1024 B", Util.formatMemorySize( 1024 ) );
        assertEquals( nf.format( 1.5 ) + " KB", Util.formatMemorySize( 1536 ) );
        assertEquals( "3 MB", Util.formatMemorySize( 3L * 1024 * 1024 ) );
        // 5 × 2^30 / 4 = 1,342,177,280 bytes is 1.25 GB.
        assertEquals( nf.format( 1.25 ) + " GB", Util.formatMemorySize( 5L * 1024 * 1024 * 1024 / 4 ) );
    }
}
