package com.belsatro.util.progress;

/**
 * Tells a change of a {@link ProgressSource}: the event type is <code>progressChanged</code> or
 * <code>statusChanged</code>, the status one of <code>inProgress</code>, <code>finished</code>,
 * <code>cancelled</code> and <code>aborted</code>. The source may be null.
 */
public class ProgressEvent
{
	private ProgressSource source;
	private String eventType;
	private String status;

	public ProgressEvent(ProgressSource source, String eventType, String status)
	{
		this.source = source;
		this.eventType = eventType;
		this.status = status;
	}

	public ProgressSource getSource()
	{
		return source;
	}

	public String getEventType()
	{
		return eventType;
	}

	public String getStatus()
	{
		return status;
	}

	/** The progress of the source, or null without a source. */
	public Progress getProgress()
	{
		// Read from the source on each call, so it gives the current progress rather than the
		// progress when the event was fired.
		return source == null ? null : source.getProgress();
	}
}
