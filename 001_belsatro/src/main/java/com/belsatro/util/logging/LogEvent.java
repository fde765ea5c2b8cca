/*
 * Carries a LogEntry to listeners, with the Log that produced it as the event source.
 */
package com.belsatro.util.logging;

import java.util.EventObject;

public class LogEvent extends EventObject
{
	LogEntry			logEntry	= null;

	public LogEntry getLogEntry()
	{
		return logEntry;
	}

	public LogEvent(Object log, LogEntry event)
	{
		super(log);
		logEntry = event;
	}
}
