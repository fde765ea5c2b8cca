package com.belsatro.util.messaging;

import java.util.EventListener;

/**
 * Shows the messages that {@link MessageManager} delivers.
 */
public interface MessageListener extends EventListener
{
	/**
	 * Listeners answer through the event's MessageResult rather than by returning a value.
	 */
	public void displayMessage(MessageEvent event);
}
