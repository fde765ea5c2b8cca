/*
 * Times intervals from construction or the last restart and writes the elapsed milliseconds to
 * standard output, a log4j logger or a java.util.logging logger.
 */
package com.belsatro.util;

import org.apache.log4j.Logger;

/**
 * Measures the time elapsed since creation or the last reset and reports it
 * to System.out or a logger.
 */
public class StopWatch
{
	private long start;

	public StopWatch()
	{
		this.start = System.currentTimeMillis();
	}

	public void takeTime(String event, boolean makeNewTime)
	{
		System.out.println(makeMessage(event));
		if (makeNewTime)
			this.start = System.currentTimeMillis();
	}

	private String makeMessage(String event)
	{
		// For example, event "load" 250 ms after start gives "load Time: 250 ms.".
		return event + " Time: " + (System.currentTimeMillis() - this.start) + " ms.";

	}

	public void takeTime(Logger l, String event, boolean makeNewTime)
	{
		l.info(makeMessage(event));
		if (makeNewTime)
			this.start = System.currentTimeMillis();
	}

	public void takeTime(java.util.logging.Logger l, String event, boolean makeNewTime)
	{
		l.info(makeMessage(event));
		if (makeNewTime)
			this.start = System.currentTimeMillis();
	}

	public void takeTime(Logger l, String event)
	{
		// This overload always restarts the interval after logging.
		takeTime(l, event, true);
	}

}
