/*
 * Prints every message it receives, of any severity, to standard output in
 * MessageDefaultErrorStream's text form.
 */
package com.belsatro.util.messaging.printstreams;

import com.belsatro.util.messaging.MessageEvent;
import com.belsatro.util.messaging.MessageListener;

/**
 * Writes every message to <code>System.out</code>.
 */
public class MessageDefaultDebugStream implements MessageListener
{
	public MessageDefaultDebugStream()
	{
	}

	public void displayMessage(MessageEvent event)
	{
		System.out.println(MessageDefaultErrorStream.toText(event.getMessage()));
	}
}
