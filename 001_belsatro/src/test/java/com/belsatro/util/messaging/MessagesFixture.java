/*
 * MapMessageFactory returns the stored Message object itself from every createMessage overload,
 * ignoring params and cause, so a change to one message is seen by later posts. MapPreferenceStore
 * keeps preferences in a HashMap, with no caching and nothing written out. resetMessageManager
 * clears the private static theInstance field by reflection.
 */
package com.belsatro.util.messaging;

import com.belsatro.util.preferences.PreferenceStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Test helpers: a caller's message factory and an in-memory preference store, and a reset of the
 * MessageManager singleton so that each test starts with a new manager.
 */
public class MessagesFixture
{
	public static class MapMessageFactory implements MessageFactory
	{
		public final Map messages = new HashMap();

		public Message add(Message message)
		{
			// Messages are keyed by identifier, so adding a message with an existing id replaces
			// the old one.
			messages.put(message.getIdentifier(), message);
			return message;
		}

		public Message createMessage(String id)
		{
			return (Message) messages.get(id);
		}

		public Message createMessage(String id, Throwable cause)
		{
			return (Message) messages.get(id);
		}

		public Message createMessage(String id, Object[] params, Throwable cause)
		{
			return (Message) messages.get(id);
		}

		public Collection getSuppressableMessages()
		{
			// Each key is the identifier of a suppressable message with .isSuppressableMessage
			// appended.
			List keys = new ArrayList();
			for (Iterator it = messages.values().iterator(); it.hasNext();)
			{
				Message message = (Message) it.next();
				if (message.isSuppressable())
					keys.add(message.getIdentifier() + ".isSuppressableMessage");
			}
			return keys;
		}
	}

	public static class MapPreferenceStore implements PreferenceStore
	{
		public final Map values = new HashMap();

		public Object getPreference(String key, Object defaultValue)
		{
			// Checking containsKey lets a stored null be returned instead of the default.
			return values.containsKey(key) ? values.get(key) : defaultValue;
		}

		public int getPreferenceAsInt(String key, int defaultValue)
		{
			// A missing key yields the default; a stored value that is not an Integer throws
			// ClassCastException.
			return ((Integer) getPreference(key, Integer.valueOf(defaultValue))).intValue();
		}

		public boolean getPreferenceAsBoolean(String key, boolean defaultValue)
		{
			return ((Boolean) getPreference(key, Boolean.valueOf(defaultValue))).booleanValue();
		}

		public void putPreference(String key, Object value)
		{
			values.put(key, value);
		}

		public void removePreference(String key)
		{
			values.remove(key);
		}

		public void setCacheLookups(boolean cacheLookups)
		{
		}

		public boolean isCacheLookups()
		{
			return false;
		}

		public boolean isAccessible()
		{
			return true;
		}

		public void flush()
		{
		}
	}

	/** Drops the manager singleton (and with it all listeners) and the preference store. */
	public static void resetMessageManager() throws Exception
	{
		// The field must exist under this name, or getDeclaredField throws NoSuchFieldException.
		Field instance = MessageManager.class.getDeclaredField("theInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Setting the preference store to null removes any store a test set, so suppression is no
		// longer remembered.
		MessageManager.setPreferenceStore(null);
	}
}
