/*
 * Callback that Log calls for each entry passing its level threshold.
 */
package com.belsatro.util.logging;

import java.util.EventListener;

public interface LogEventListener extends EventListener
{
	public abstract void processLogEvent(LogEvent ev);
}
