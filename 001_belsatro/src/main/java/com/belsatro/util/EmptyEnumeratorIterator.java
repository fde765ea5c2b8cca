/*
 * An enumeration and iterator that never holds elements: both has-checks return false, and
 * fetching an element throws NoSuchElementException.
 */
package com.belsatro.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A class that is an empty enumeration and have Iterator behaviour.
 *  
 */
public class EmptyEnumeratorIterator implements Iterator, Enumeration
{
    public boolean hasMoreElements()
    {
        return false;
    }

    public Object nextElement()
    {
        throw new NoSuchElementException( "Empty Enumerator" );
    }

    public void remove()
    {
        // No element is ever returned, so there is nothing to remove.
        throw new IllegalStateException( "Empty Iterator" );
    }

    public boolean hasNext()
    {
        return false;
    }

    public Object next()
    {
        throw new NoSuchElementException( "Empty Iterator" );
    }
}
