/*
 * Holds one log message with its level, the time it was created and an optional throwable, and
 * formats it as "date - LEVEL - message". Levels are numbered 0 to 2 so Log can compare them
 * against its threshold.
 */
package com.belsatro.util.logging;

import java.util.Date;

public class LogEntry
{
	public static final int	LOG_DEBUG		= 0;
	public static final int	LOG_TRACE		= 1;
	public static final int	LOG_ERROR		= 2;

	int											level;
	String									message;
	Date										date				= null;

	Throwable								thrown			= null;

	public Date getDate()
	{
		return date;
	}

	public int getLevel()
	{
		return level;
	}

	public String getMessage()
	{
		return message;
	}

	public Throwable getThrowable()
	{
		return thrown;
	}

	public LogEntry(int level, String message)
	{
		this.level = level;
		this.message = message;

		date = new Date();
	}

	public LogEntry(Throwable thrown)
	{
		// An entry built from a throwable is always LOG_ERROR and takes thrown.toString() as its
		// message, so thrown must not be null.
		this(LOG_ERROR, thrown.toString());

		date = new Date();
		this.thrown = thrown;
		message = thrown.toString();
	}

	public String toString()
	{
		String retString = null;

		switch (level)
		{
			case LOG_DEBUG:
				retString = new StringBuffer().append(date.toString()).append(" - DEBUG - ").append(message).toString();
				break;

			case LOG_TRACE:
				retString = new StringBuffer().append(date.toString()).append(" - TRACE - ").append(message).toString();
				break;

			// Any level other than 0 or 1, even an out-of-range value such as 5, is labelled
			// ERROR.
			default:
				retString = new StringBuffer().append(date.toString()).append(" - ERROR - ").append(message).toString();
		}

		return retString;
	}
}
