/*
 * Tests WeakEventListenerList, an EventListenerList subclass, and WeakReferenceContainer. A
 * listener or element whose only strong reference is dropped disappears, while the other entries
 * and listener types remain. Reads of the list block while another thread holds its monitor.
 */
package com.belsatro.util.ref;

import static com.belsatro.util.GcTestUtil.collectUntil;
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.junit.Test;

public class WeakReferencesTest
{
    @Test
    public void weakEventListenerListDropsCollectedListeners() throws Exception
    {
        final WeakEventListenerList list = new WeakEventListenerList();
        ActionListener kept = e -> {};
        ActionListener dropped = new ActionListener() { // a fresh object, unlike a plain lambda
            public void actionPerformed( ActionEvent e ) {}
        };
        ChangeListener change = e -> {};
        list.add( ActionListener.class, kept );
        list.add( ActionListener.class, dropped );
        list.add( ChangeListener.class, change );
        assertEquals( 2, list.getListenerCount( ActionListener.class ) );

        // Dropping the local leaves dropped reachable only through the list's weak reference.
        dropped = null;
        assertTrue( collectUntil( () -> list.getListeners( ActionListener.class ).length == 1 ) );
        assertSame( kept, list.getListeners( ActionListener.class )[0] );
        // getListenerList returns type and listener pairs, as EventListenerList does, with the
        // collected listener gone.
        assertArrayEquals( new Object[]{ ActionListener.class, kept, ChangeListener.class, change }, list.getListenerList() );

        list.remove( ChangeListener.class, change );
        assertEquals( 0, list.getListeners( ChangeListener.class ).length );
        try
        {
            // The cast compiles, but kept is not a ChangeListener, so add rejects it with
            // IllegalArgumentException.
            list.add( ChangeListener.class, (EventListener) kept );
            fail();
        }
        catch( IllegalArgumentException expected )
        {
        }
    }

    @Test
    public void removeKeepsOtherTypesAndReadsAreTypedAndLocked() throws Exception
    {
        final WeakEventListenerList list = new WeakEventListenerList();
        // A single object registered under two types lets the test show that removing one type
        // keeps the other.
        class Both implements ActionListener, ChangeListener
        {
            public void actionPerformed( ActionEvent e ) {}
            public void stateChanged( ChangeEvent e ) {}
        }
        Both both = new Both();
        list.add( ActionListener.class, both );
        list.add( ChangeListener.class, both );
        list.remove( ChangeListener.class, both );
        // Reading through the base type checks that getListeners still returns an array assignable
        // to ActionListener[].
        EventListenerList base = list;
        ActionListener[] actions = base.getListeners( ActionListener.class );
        assertArrayEquals( new Object[]{ both }, actions );
        assertEquals( 0, list.getListenerCount( ChangeListener.class ) );

        // reads wait while add or remove holds the list
        for( Runnable r : new Runnable[]{ list::getListenerList, () -> list.getListeners( ActionListener.class ) } )
        {
            Thread t = new Thread( r );
            synchronized( list )
            {
                t.start();
                // The loop spins until the reader blocks on the list's monitor. If it finishes
                // instead, it read without the lock.
                while( t.getState() != Thread.State.BLOCKED )
                    assertTrue( "read while add or remove held the list", t.isAlive() );
            }
            t.join();
        }
    }

    @Test
    public void weakReferenceContainerDropsCollectedElements() throws Exception
    {
        final WeakReferenceContainer container = new WeakReferenceContainer();
        Object kept = new Object();
        Object dropped = new Object();
        container.add( kept );
        container.add( dropped );
        assertEquals( 2, container.getSize() );

        dropped = null;
        // After dropped loses its last strong reference, the test expects the size to fall to 1.
        assertTrue( collectUntil( () -> container.getSize() == 1 ) );
        assertSame( kept, container.elements().nextElement() );
        assertFalse( container.contains( new Object() ) );
        // remove returns a non-null value for an element that is present.
        assertNotNull( container.remove( kept ) );
        assertFalse( container.contains( kept ) );
        assertEquals( 0, container.getSize() );
    }
}
