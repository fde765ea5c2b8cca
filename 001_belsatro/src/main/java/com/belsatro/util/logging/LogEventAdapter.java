/*
 * Provides an empty processLogEvent so that subclasses can override it as needed.
 */
package com.belsatro.util.logging;

public abstract class LogEventAdapter implements LogEventListener
{
	public void processLogEvent(LogEvent ev)
	{}
}
