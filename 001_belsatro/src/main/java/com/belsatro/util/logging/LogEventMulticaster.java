/*
 * Combines listeners into an immutable binary tree. add wraps the current listener and the new one
 * in a node, and processLogEvent calls first and then second, so listeners run in the order they
 * were added. remove returns the other branch when the removed listener is a direct child,
 * rebuilding new nodes only where a branch changed.
 */
package com.belsatro.util.logging;

class LogEventMulticaster implements LogEventListener
{
	final LogEventListener	first, second;

	protected static LogEventListener addInternal(LogEventListener a, LogEventListener b)
	{
		if (a == null)
		{
			return b;
		}
		if (b == null)
		{
			return a;
		}

		return new LogEventMulticaster(a, b);
	}

	public static LogEventListener add(LogEventListener a, LogEventListener b)
	{
		return addInternal(a, b);
	}

	protected LogEventMulticaster(LogEventListener first, LogEventListener second)
	{
		this.first = first;
		this.second = second;
	}

	public void processLogEvent(LogEvent ev)
	{
		first.processLogEvent(ev);
		second.processLogEvent(ev);
	}

	protected static LogEventListener removeInternal(LogEventListener l, LogEventListener oldl)
	{
		// Removing the only listener, or removing anything from null, leaves null.
		if (l == oldl || l == null)
		{
			return null;
		}
		else if (l instanceof LogEventMulticaster)
		{
			return ((LogEventMulticaster) l).remove(oldl);
		}
		else
		{
			return l; // it's not here
		}
	}

	protected LogEventListener remove(LogEventListener oldl)
	{
		if (oldl == first)
		{
			return second;
		}
		if (oldl == second)
		{
			return first;
		}
		LogEventListener a2 = removeInternal(first, oldl);
		LogEventListener b2 = removeInternal(second, oldl);
		// If neither branch changed, the listener was absent, and the same node is returned
		// without being rebuilt.
		if (a2 == first && b2 == second)
		{
			return this; // it's not here
		}
		return addInternal(a2, b2);
	}

	public static LogEventListener remove(LogEventListener l, LogEventListener oldl)
	{
		return removeInternal(l, oldl);
	}

}
