package com.belsatro.util.progress;

import java.util.EventListener;

import org.apache.log4j.Logger;

/**
 * Listener for {@link ProgressEvent}s handed to {@link ProgressManager}; this default only logs the
 * events, subclasses show them.
 */
public class DefaultProgressEventListener implements EventListener
{
	public DefaultProgressEventListener()
	{
	}

	public void progressChanged(ProgressEvent e)
	{
		// Logged at debug level, so nothing appears unless debug is enabled for this class.
		Logger.getLogger(DefaultProgressEventListener.class).debug(
				e.getEventType() + ": " + e.getStatus());
	}
}
