package com.belsatro.util.messaging.printstreams;

import com.belsatro.util.messaging.Message;
import com.belsatro.util.messaging.MessageEvent;
import com.belsatro.util.messaging.MessageListener;

/**
 * Writes every message of severity <code>ERROR</code> to <code>System.err</code>.
 */
public class MessageDefaultErrorStream implements MessageListener
{
	public MessageDefaultErrorStream()
	{
	}

	public void displayMessage(MessageEvent event)
	{
		// The constant comes first, so a null severity is skipped rather than failing.
		if ("ERROR".equals(event.getMessage().getSeverity()))
			System.err.println(toText(event.getMessage()));
	}

	/** One line per message: severity, identifier, title and body, then the details if any. */
	static String toText(Message message)
	{
		// Null fields print as "null". Example: "ERROR save: Save failed - Disk full".
		String text = message.getSeverity() + " " + message.getIdentifier() + ": "
				+ message.getTitleText() + " - " + message.getBodyText();
		if (message.getDetailsText() != null)
			text += System.getProperty("line.separator") + message.getDetailsText();
		return text;
	}
}
