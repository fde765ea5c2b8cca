package com.belsatro.util.messaging;

import java.util.EventObject;

/**
 * Carries a {@link Message} to the {@link MessageListener}s, together with the
 * {@link MessageResult} the listeners write their answers into.
 */
public class MessageEvent extends EventObject
{
	private Message message;
	private MessageResult messageResult;

	public MessageEvent(Object source, Message message)
	{
		super(source);
		this.message = message;
		// Each event gets its own empty result, so answers from one delivery never mix with
		// another.
		this.messageResult = new MessageResult(message);
	}

	public Message getMessage()
	{
		return message;
	}

	public MessageResult getMessageResult()
	{
		return messageResult;
	}
}
