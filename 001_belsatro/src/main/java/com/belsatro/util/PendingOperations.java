package com.belsatro.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps track of pending operations, one instance per context.
 */
public class PendingOperations
{
	/**
	 * Instances are kept per context forever, since nothing ever removes them; the check-then-put
	 * is not atomic, so two racing threads may briefly get different instances.
	 */
	private static Hashtable instances = new Hashtable();
	
	private Vector pendingOperations = new Vector();
	
	/**
	 * Constructor for PendingOperations.
	 */
	private PendingOperations()
	{
		super();
	}
	
	public static PendingOperations getInstance(Object context)
	{
		if (!instances.containsKey(context))
		{
			instances.put(context, new PendingOperations());
		}
		return (PendingOperations) instances.get(context);
	}
	
	/**
	 * Signals that a pending operation started.
	 *
	 * @param context
	 */
	public void started(Object context)
	{
		// Duplicates are allowed: starting the same context twice needs two finished calls, as
		// removeElement removes only the first match.
		pendingOperations.addElement(context);
	}
	
	/**
	 * Signals that a pending operation finished.
	 *
	 * @param context
	 */
	public void finished(Object context)
	{
		pendingOperations.removeElement(context);
	}
	
	/**
	 * Signals is an pending operations for the given context is running.
	 *
	 * @param context
	 * @return isPending
	 */
	public boolean isPending(Object context)
	{
		return pendingOperations.contains(context);
	}

	/**
	 * Signals is any operations for any context is running.
	 *
	 * @return isPending
	 */
	public boolean isPending()
	{
		return pendingOperations.size()>0;
	}
	
	
	/**
	 * Returns the pendingOperations. Never null.
	 * @return Vector
	 */
	public Vector getPendingOperations()
	{
		// A copy, so callers may iterate or modify it without affecting the tracked operations.
		return new Vector(pendingOperations);
	}

}
