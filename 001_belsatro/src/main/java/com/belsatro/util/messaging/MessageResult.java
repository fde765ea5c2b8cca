package com.belsatro.util.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * The answers of the listeners to one message, by key: for example
 * <code>YES_NO_CANCEL_DECISION</code>, <code>BOOLEAN_DECISION</code> or
 * <code>STANDARD_INPUT_STRING</code>.
 */
public class MessageResult
{
	private Message message;
	/**
	 * All access goes through synchronized methods, so answers can be written and read on
	 * different threads.
	 */
	private Map results = new HashMap();

	/**
	 * @param message the message answered, may be null.
	 */
	public MessageResult(Message message)
	{
		this.message = message;
	}

	public Message getMessage()
	{
		return message;
	}

	public synchronized void addResult(String key, Object value)
	{
		// A second answer under the same key replaces the first.
		results.put(key, value);
	}

	/** @return the answer stored under the key, or null if there is none. */
	public synchronized Object getResult(String key)
	{
		return results.get(key);
	}
}
