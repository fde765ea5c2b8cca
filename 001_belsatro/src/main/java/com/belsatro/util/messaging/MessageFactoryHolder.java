/*
 * Chains the registered message factories. The one shared instance answers each request by asking
 * the factories in registration order and returning the first non-null message. It returns null
 * when no factory knows the identifier or none is registered. The factory list is static and
 * guarded by the class lock, and each request works on a snapshot copy, so the factories run
 * without the lock held.
 */
package com.belsatro.util.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the registered {@link MessageFactory}s; its instance answers by asking them in the order
 * of registration.
 */
public class MessageFactoryHolder implements MessageFactory
{
	private static final MessageFactoryHolder theInstance = new MessageFactoryHolder();
	private static final List factories = new ArrayList();

	private MessageFactoryHolder()
	{
	}

	public static MessageFactoryHolder getInstance()
	{
		return theInstance;
	}

	public static synchronized void addMessageFactory(MessageFactory aFactory)
	{
		// A factory already in the list by equals is not added twice, so it keeps its first
		// position.
		if (!factories.contains(aFactory))
			factories.add(aFactory);
	}

	public static synchronized void removeMessageFactory(MessageFactory aFactory)
	{
		factories.remove(aFactory);
	}

	private static synchronized MessageFactory[] getFactories()
	{
		// The copy is taken under the lock, so registering or removing a factory during a request
		// does not affect that request's loop.
		return (MessageFactory[]) factories.toArray(new MessageFactory[factories.size()]);
	}

	public Message createMessage(String messageIdentifier)
	{
		MessageFactory[] all = getFactories();
		for (int i = 0; i < all.length; i++)
		{
			Message message = all[i].createMessage(messageIdentifier);
			if (message != null)
				return message;
		}
		return null;
	}

	public Message createMessage(String messageIdentifier, Throwable causeException)
	{
		MessageFactory[] all = getFactories();
		for (int i = 0; i < all.length; i++)
		{
			Message message = all[i].createMessage(messageIdentifier, causeException);
			if (message != null)
				return message;
		}
		return null;
	}

	public Message createMessage(String messageIdentifier, Object[] messageParameters,
			Throwable causeException)
	{
		MessageFactory[] all = getFactories();
		for (int i = 0; i < all.length; i++)
		{
			Message message = all[i].createMessage(messageIdentifier, messageParameters, causeException);
			if (message != null)
				return message;
		}
		return null;
	}

	/** The suppressable message keys of all registered factories. */
	public Collection getSuppressableMessages()
	{
		// Keys are concatenated in factory order, and duplicates across factories are kept.
		List keys = new ArrayList();
		MessageFactory[] all = getFactories();
		for (int i = 0; i < all.length; i++)
			keys.addAll(all[i].getSuppressableMessages());
		return keys;
	}
}
