package com.belsatro.util.ref;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

/**
 * A general utility class that implements an EventListenerList class which
 * maintains listener references as WeakReferences.
 * All Weak References are registered with one Reference Queue, which is used
 * to drop the references whose listeners have been reclaimed.
 */
public class WeakEventListenerList extends EventListenerList {
   
    /**
     * Every reference created in add() is registered with this queue, so cleanupDeadReferences()
     * can find entries whose listeners were reclaimed.
     */
    private ReferenceQueue referenceQueue = new ReferenceQueue();
   
    /**
     * Kept in insertion order. A listener added twice gets two separate entries.
     */
    private ArrayList referenceList = new ArrayList();
    /**
     * Maps each reference to the type it was added under. WeakReference keeps Object's identity
     * equality, so lookups need the exact reference object. Entries are added and removed together
     * with referenceList.
     */
    private HashMap classesForListeners = new HashMap();
    /**
     * Passes back the event listener list as an array of Objects with each pair
     * consisting of the class of a listener followed by the listener itself. The list
     * is in the order the listeners were added. References already enqueued as
     * reclaimed are dropped before the list is built.
     *
     * @return An array of Objects.
     */
    @Override
	public synchronized Object[] getListenerList() {		
    	
    	cleanupDeadReferences();

        // Each listener takes two slots, type then listener; e.g. 3 entries give an array of 6.
        ArrayList listeners = new ArrayList(2 * referenceList.size());
        for (Iterator iter = referenceList.iterator(); iter.hasNext(); ) {
            WeakReference wr = (WeakReference) iter.next();            
            // A listener reclaimed while its reference is not yet enqueued is left out.
            Object l = wr.get();
            if (l != null) {
                listeners.add(classesForListeners.get(wr));
                listeners.add(l);
            }
        }
        return listeners.toArray();
    }

    /**
     * Passes back all listeners that were added for the given type, in the order
     * they were added. References already enqueued as reclaimed are dropped first.
     *
     * @return An array containing all the listeners of a given type
     */  
    public synchronized EventListener[] getListeners(Class t) {
    	
    	cleanupDeadReferences();
    
		
        Collection listeners = new ArrayList();
        for (Iterator iter = referenceList.iterator(); iter.hasNext(); ) {
            WeakReference wr = (WeakReference) iter.next();
            Object l = wr.get();
            // Types are compared by identity, so a listener added under a subtype is not returned
            // for its supertype. A listener reclaimed but not yet enqueued is left out.
            if (classesForListeners.get(wr) == t && l != null) {
                listeners.add(l);
            }
        }
        // an array of the given type, as EventListenerList.getListeners returns
        EventListener[] el = (EventListener[]) Array.newInstance(t, listeners.size());
        return (EventListener[]) listeners.toArray(el);
    }

    /**
     * Returns the total number of listeners listening for events
     * from all event types.  This is a count of the number of
     * listeners i.e. a listener is a matched pair of an event
     * listener and event type. If a listener was added and it has still
     * not been reclaimed then it will be counted.
     *
     * @return the total number of all listener types present in the listener list
     */
    public int getListenerCount() {
        // Does not poll the queue first, so entries for listeners already reclaimed may still be
        // counted.
        return referenceList.size();
    }

    /**
     * Returns the total number of listeners of a given type currently listening
     * to the event type specified.  This is a count of
     * the number of listeners i.e. a listener is a matched pair of
     * an event listener and event type. If a listener was added and it has still
     * not been reclaimed then it will be counted.
     *
     * @return the total number of listeners of a given type current present
     *      in the listener list
     */
    public synchronized int getListenerCount(Class t) {
        int count = 0;
        for (Iterator iter = referenceList.iterator(); iter.hasNext(); ) {
            WeakReference wr = (WeakReference) iter.next();
            if (classesForListeners.get(wr) == t) {
                count++;
            }
        }
        return count;
    }

    /**
     * Add the event listener "l" to this listener list, specifying the
     * event type as "t".
     *
     * @param t the type of this event listener
     * @param l a valid event listener
     */
    public synchronized void add(Class t, EventListener l) {
        if (l == null) {
            return;
        }
        // The type check happens before anything is stored, so a rejected call leaves both
        // structures unchanged.
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }
        WeakReference wr = new WeakReference(l, referenceQueue);
        referenceList.add(wr);
        classesForListeners.put(wr, t);
    }

    /**
     * Removes the event listener "l" from this listener list of the
     * listener type specified.
     *
     * @param t the event type associated with the event listener
     * @param l a valid event listener
     */
    public synchronized void remove(Class t, EventListener l) {
        if (l == null) {
            return;
        }
        if (!t.isInstance(l)) {
            throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
        }
        int index = -1;
        for (Iterator iter = referenceList.iterator(); iter.hasNext();) {
            WeakReference wr = (WeakReference) iter.next();           
            // Matches the type and, by equals, the referent and stops at the first, oldest match,
            // so a listener added twice needs two removes. A reclaimed referent is null and never
            // matches.
            if (classesForListeners.get(wr) == t && l.equals(wr.get())) {
            	// indexOf uses identity equality on references, so it returns this same entry's
            	// position.
            	index = referenceList.indexOf(wr);
            	break;
            }
        }
        if(index != -1){
        	// The type mapping and the list entry are dropped together to keep the two structures
        	// in step.
        	classesForListeners.remove(referenceList.get(index));
        	referenceList.remove(index);
        }
        
    }

    /**
     * Return a string representation of the EventListenerList.
     */
  
    public synchronized String toString() {
        String s = "EventListenerList: ";
        s = s + getListenerCount() + " listeners: ";
        for (Iterator iter = referenceList.iterator(); iter.hasNext();) {
            WeakReference wr = (WeakReference) iter.next();
            s = s + " type " + ((Class) classesForListeners.get(wr)).getName();
            s = s + " listener " + wr.get();
        }
        return s;
    }
    
    /**
     * Drains the queue completely. Each polled reference is the same object held in referenceList,
     * so remove(Object) hits exactly that entry.
     */
    private void cleanupDeadReferences() {
    	while (true) {
    		Object ref = referenceQueue.poll();
    		if (ref == null) {
    			break;
    		}
    		referenceList.remove(ref);
    		classesForListeners.remove(ref);
    	}
    }
}
