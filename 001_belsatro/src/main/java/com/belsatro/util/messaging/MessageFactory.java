package com.belsatro.util.messaging;

import java.util.Collection;

/**
 * Creates the {@link Message}s of an application by identifier; registered through
 * {@link MessageManager#addMessageFactory(MessageFactory)}.
 */
public interface MessageFactory
{
	/** @return the message, or null if this factory does not know the identifier. */
	public Message createMessage(String messageIdentifier);

	/**
	 * As with the one-argument form, the holder treats null as an unknown identifier and asks the
	 * next factory.
	 */
	public Message createMessage(String messageIdentifier, Throwable causeException);

	public Message createMessage(String messageIdentifier, Object[] messageParameters,
			Throwable causeException);

	/**
	 * @return the keys of the messages the user may suppress, each the identifier followed by
	 *         <code>.isSuppressableMessage</code>.
	 */
	public Collection getSuppressableMessages();
}
