package com.belsatro.util.progress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Singleton that hands {@link ProgressEvent}s on to the listeners registered for their source. A
 * listener's type filter is a regular expression over the event type, for example
 * <code>"progressChanged|statusChanged"</code>.
 */
public class ProgressManager
{
	private static final ProgressManager theInstance = new ProgressManager();

	private static class Registration
	{
		DefaultProgressEventListener listener;
		ProgressSource source;
		Pattern typeFilter;
	}

	private List registrations = new ArrayList();

	private ProgressManager()
	{
	}

	public static ProgressManager getInstance()
	{
		return theInstance;
	}

	/**
	 * Registers a listener for the events of one source whose type matches the filter (all types if
	 * the filter is null).
	 */
	public synchronized void addProgressEventListener(DefaultProgressEventListener listener,
			ProgressSource source, String typeFilter)
	{
		Registration r = new Registration();
		r.listener = listener;
		r.source = source;
		// Compiled once here; an invalid expression throws PatternSyntaxException before anything
		// is registered.
		r.typeFilter = typeFilter == null ? null : Pattern.compile(typeFilter);
		registrations.add(r);
	}

	/** Removes every registration of the listener. */
	public synchronized void removeProgressEventListener(DefaultProgressEventListener listener)
	{
		for (Iterator it = registrations.iterator(); it.hasNext();)
		{
			// Compared by identity, so an equal but distinct listener stays registered.
			if (((Registration) it.next()).listener == listener)
				it.remove();
		}
	}

	/**
	 * Delivers the event on the calling thread; listeners may remove themselves while it runs.
	 */
	public void fireProgressEvent(ProgressEvent e)
	{
		Object[] current;
		synchronized (this)
		{
			// Copied under the lock and delivered outside it, so listeners can add or remove
			// registrations without deadlock or ConcurrentModificationException.
			current = registrations.toArray();
		}
		for (int i = 0; i < current.length; i++)
		{
			Registration r = (Registration) current[i];
			// Sources are compared by identity, and the whole event type must match the filter,
			// not just part of it.
			if (r.source == e.getSource()
					&& (r.typeFilter == null || r.typeFilter.matcher(e.getEventType()).matches()))
				r.listener.progressChanged(e);
		}
	}
}
