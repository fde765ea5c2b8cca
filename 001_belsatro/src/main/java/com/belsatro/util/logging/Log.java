/*
 * Keeps a rolling buffer of at most 200 entries per Log and passes each entry at or above a level
 * threshold on to its listeners. If no listener is registered, the entry goes to standard error
 * for errors and to standard output otherwise. Listeners are combined by LogEventMulticaster into
 * one chained listener. A static table maps string keys to Log instances, and a shared default Log
 * is created with the class.
 */
package com.belsatro.util.logging;

import java.util.Hashtable;
import java.util.Vector;

public class Log
{
	LogEventListener	logEventListener	= null;
	Vector							logEntries				= new Vector();
	/**
	 * Entries start passing only at LOG_ERROR; after setLoggingLevel(LOG_TRACE) both trace (1) and
	 * error (2) entries pass, while debug (0) entries are only stored.
	 */
	int									loggingLevel			= LogEntry.LOG_ERROR;
	static Hashtable							registeredLogs			= new Hashtable();
	static Log							defaultLog				= new Log();

	public synchronized void addLogEventListener(LogEventListener l)
	{
		// With no prior listener this stores l itself; otherwise it stores a multicaster chaining
		// the old listener with l.
		logEventListener = LogEventMulticaster.add(logEventListener, l);
	}

	public static void addLog(String key, Log value)
	{
		registeredLogs.put(key, value);
	}

	public void doReset()
	{
		logEntries.removeAllElements();
	}

	public static Log getDefaultLog()
	{
		return defaultLog;
	}

	public Vector getLogEntries()
	{
		return logEntries;
	}

	public synchronized int getLoggingLevel()
	{
		return loggingLevel;
	}

	public static Log getLog(String key)
	{
		return (Log) registeredLogs.get(key);
	}

	public void logEvent(int lvl, String msg)
	{
		logEvent(new LogEntry(lvl, msg));
	}

	public void logEvent(LogEntry event)
	{
		if (event.getLevel() == LogEntry.LOG_ERROR)
		{
		}

		// Trims from the front so that the buffer holds at most 200 entries after the add; at 200
		// entries the oldest one is dropped first.
		while (logEntries.size() > 199)
		{
			logEntries.removeElementAt(0);
		}

		// Every entry is stored whatever its level; only the dispatch below is filtered.
		logEntries.addElement(event);

		if (event.getLevel() >= getLoggingLevel())
		{
			if (logEventListener != null)
			{
				logEventListener.processLogEvent(new LogEvent(this, event));
			}
			else
			{
				if (event.getLevel() == LogEntry.LOG_ERROR)
				{
					System.err.println(event);
				}
				else
				{
					System.out.println(event);
				}
			}
		}
	}

	public void logEvent(Throwable ex)
	{
		logEvent(new LogEntry(ex));
	}

	public synchronized void removeLogEventListener(LogEventListener l)
	{
		logEventListener = LogEventMulticaster.remove(logEventListener, l);
	}

	public static void removeLog(String key)
	{
		registeredLogs.remove(key);
	}

	public synchronized void setLoggingLevel(int lvl)
	{
		loggingLevel = lvl;
	}
}
