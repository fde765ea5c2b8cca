/*
 * Keeps objects through weak references that are all registered with one queue, so holding an
 * object here does not keep it from being collected. Every public method but the constructor and
 * clear first drains that queue and drops the references it yields, then works on the remaining
 * entries. Lookups compare referents by identity and stop at the oldest match.
 */
package com.belsatro.util.ref;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A collection of WeakReferences, that doesn't prevent its elements from getting garbage collected.
 */
public class WeakReferenceContainer {
    
	private class WeakReferenceEnumeration
	implements Enumeration 
	{
		Enumeration innerEnum = null;
		WeakReferenceEnumeration(Enumeration enumeration) 
		{
			innerEnum = enumeration;
		}
		
		public boolean hasMoreElements() 
		{
			return innerEnum.hasMoreElements();
		}
	
		public Object nextElement() 
		{
			WeakReference wRef = (WeakReference)innerEnum.nextElement();
			// Yields null for a referent that was reclaimed after elements() last purged the
			// queue.
			return wRef.get();
		}
    
	}
    private Vector weakReferences = null;
	private ReferenceQueue queue = null;

    public WeakReferenceContainer() 
    {
    	weakReferences = new Vector();
    	queue = new ReferenceQueue();
	}
    
    public synchronized Enumeration elements() 
    {
        purgeStaleReferences();
		return new WeakReferenceEnumeration(weakReferences.elements());
	}

    public synchronized void add(Object object)
    {
        purgeStaleReferences();
        WeakReference weakRef = new WeakReference(object, queue);
        weakReferences.add(weakRef);
    }
    
    public synchronized Object remove(Object object)
    {
        purgeStaleReferences();
        Object removed = null;
        int index =  indexOf(object);
        if (index != -1)
        {
            // The value returned is the WeakReference that held the object, not the object itself,
            // or null when nothing matched.
            removed = weakReferences.remove(index);
        }
        return removed;
    }

	private void purgeStaleReferences() 
	{
		Reference ref = null;
		while ( (ref = queue.poll()) != null )
		{
			// WeakReference keeps Object's identity equals, so this removes exactly the enqueued
			// entry.
			weakReferences.remove(ref);
		}
	}

    public synchronized int getSize()
    {
        purgeStaleReferences();
        return weakReferences.size();
    }
    
    public synchronized void clear()
    {
        // References of cleared entries may still be enqueued later; a later purge then finds no
        // match and removes nothing.
        weakReferences.clear();
    }
    
    public synchronized boolean contains(Object object)
    {
        purgeStaleReferences();
        return indexOf(object) != -1;
    }
    
    private int indexOf(Object object)
    {
        int index=-1;
        for (int i=0; i<weakReferences.size(); i++)
        {
            WeakReference weakRef = (WeakReference)weakReferences.get(i);
            Object referent = weakRef.get();
            // With a null argument this matches the first entry whose referent is already cleared
            // or was added as null.
            if (referent == object)
            {
                index = i;
                break;
            }
        }
        return index;
    }
}
