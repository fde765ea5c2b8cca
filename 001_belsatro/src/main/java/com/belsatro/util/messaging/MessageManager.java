package com.belsatro.util.messaging;

import com.belsatro.util.SwingWorkerAdapter;
import com.belsatro.util.messaging.printstreams.MessageDefaultDebugStream;
import com.belsatro.util.messaging.printstreams.MessageDefaultErrorStream;
import com.belsatro.util.preferences.PreferenceStore;

import java.awt.Component;
import java.util.Collection;

import javax.swing.event.EventListenerList;

/***
 * MessageManager provides the services for creating and passing Message and 
 * MessageEvent objects to MessageListener objects.
 * 
 * For convenience, this class is a Singleton.
 * 
 * MessageManager implements the <i>Event Listener List</i> pattern.
 * @see javax.swing.event.EventListenerList
 * 
 * MessageDeliveryWorker executes the delivery of MessageEvent objects to
 * MessageListener objects. It extends SwingWorkerAdapter.
 * @see com.belsatro.util.SwingWorkerAdapter
 * 
 * @see com.belsatro.util.messaging.Message
 * @see com.belsatro.util.messaging.MessageEvent
 * @see com.belsatro.util.messaging.MessageFactory
 * @see com.belsatro.util.messaging.Message
 * @see com.belsatro.util.messaging.MessageListener
 * @see com.belsatro.util.messaging.MessageResult
 * @see com.belsatro.util.SwingWorkerAdapter
 * @see java.util.EventListener
 * @see javax.swing.event.EventListenerList
 */
public class MessageManager
{
	/***
	 * MessageDeliveryWorker notifies registered MessageListener objects of 
	 * Message objects using the EventListenerList registered with the enclosing
	 * MessageManager object.
	 * @see java.util.EventListener
	 * @see javax.swing.event.EventListenerList
	 * @see com.belsatro.util.messaging.MessageEvent
	 */
	private class MessageDeliveryWorker extends SwingWorkerAdapter
	{

		private MessageEvent event = null;
		private MessageResult result = null;

		public MessageDeliveryWorker(MessageEvent event)
		{
			super();
			this.event = event;
		}

		/***
		 * The work!  Notify the registered MessageListener objects.
		 * @see SwingWorkerAdapter#performWork()
		 */
		protected synchronized void performWork()
		{
			// EventListenerList stores pairs of class and listener, so even indexes hold the class
			// and the next index the listener.
			Object listeners[] = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event.
			for (int i = listeners.length-2; i>=0; i-=2)
			{
				// Only listeners registered under MessageListener.class are notified.
				if (listeners[i] == MessageListener.class)
				{
					((MessageListener)listeners[i+1]).displayMessage(event);
				}
			}

			// A null result from the event leaves isResultReady false, so waitForResult would
			// block.
			this.result = event.getMessageResult();
			// Wakes any thread blocked in waitForResult on this worker.
			this.notifyAll();
		}

		/***
		 * Gets the MessageResult of notifying the registered MessageListener
		 * objects.  If the work to notify has not been performed, this method
		 * returns null.
		 *
		 * @return MessageResult containing the result, or null if not yet
		 *         released.
		 * @see MessageResult
		 */
		public MessageResult getMessageResult() {
			return result;
		}


		/***
		 * Indicates whether the our result is ready.  If it is not ready, 
		 * returns false.
		 *
		 * @return boolean indicating if our MessageResult is ready.
		 */
		public boolean isResultReady() {
			return (result != null);
		}

		/***
		 * Waits until the notifying of the registered MessageListener objects
		 * has completed (isResultReady() returns true).
		 */
		public synchronized void waitForResult() {
			// Loops rather than waiting once, guarding against spurious wakeups and ignored
			// interrupts.
			while (!isResultReady()) {
				try {
					this.wait();
				}
				catch (InterruptedException innored){ }
			}
		}
	}

	private static MessageManager theInstance = null;
	private EventListenerList listenerList = new EventListenerList();
	// Allows the user to suppress error messages if desired
	private static PreferenceStore preferenceStore = null;
	private static final String SUPPRESSION_STRING = "suppressedMessage.";

	/***
	 * Gets the Singleton instance of MessageManager.  If the instance is null,
	 * it will be created.
	 *
	 * @return MessageManager the single instance of MessageManager, it will be
	 *         created if necessary.
	 */
	private static synchronized MessageManager getInstance()
	{
		// Lazy creation under the class lock, so two threads calling first get the same instance.
		if (null == theInstance)
		{
			theInstance = new MessageManager();
		}
		return theInstance;
	}

	/***
	 * Creates a new instance of MessageManager.
	 * Note: This is private for the singleton interface
	 */
	private MessageManager()
	{
		super();
	}

	/***
	 * Adds the default error stream, unless one is already registered.
	 */
	public static void addDefaultErrorStream()
	{
		synchronized (MessageManager.getInstance())
		{
			// Counts by exact runtime class, so subclasses of the default stream are not counted.
			if (MessageManager.getListenerCount(MessageDefaultErrorStream.class) == 0) {
				addMessageListener(new MessageDefaultErrorStream());
			}
		}
	}

	/***
	 * Gets the count of the registered listeners of a given class of 
	 * MessageListener.
	 *
	 * @param listenerClass the Class of listener to count the registered
	 *        listeners of.
	 * @return int the count of listeners of the given class
	 */
	public static int getListenerCount(Class listenerClass)
	{
		synchronized (MessageManager.getInstance())
		{
			int count = 0;
			Object listeners[] = MessageManager.getInstance().listenerList.
					getListenerList();
			for (int i = 1; i < listeners.length; i +=2) {
				// Uses equals on the class, so only exact class matches are counted, not
				// subclasses.
				if (listeners[i].getClass().equals(listenerClass)) {
					count++;
				}
			}
			return count;
		}
	}

	/***
	 * Adds the default debug stream, unless one is already registered.
	 */
	public static void addDefaultDebugStream()
	{
		synchronized (MessageManager.getInstance())
		{
			if (MessageManager.getListenerCount(MessageDefaultDebugStream.class) == 0) {
				addMessageListener(new MessageDefaultDebugStream());
			}
		}
	}

	/***
	 * Adds a MessageListener to receive notification of Messages.  Notes that
	 * the listener can receive notifications for more than one Message object
	 * (in other words, the MessageListener object is not removed from the
	 * registered listener list until explicitly removed).
	 *
	 * @param l MessageListener to add
	 * @see MessageListener
	 */
	public static void addMessageListener(MessageListener l)
	{
		synchronized (MessageManager.getInstance())
		{
			// Removing first ensures the same listener is never registered twice.
			MessageManager.getInstance().listenerList.remove(MessageListener.class, l);
			MessageManager.getInstance().listenerList.add(MessageListener.class, l);
		}
	}

	/***
	 * Removes a MessageListener from receiving notification of Message objects.
	 *
	 * @param l MessageListener to remove
	 */
	public static void removeMessageListener(MessageListener l)
	{
		synchronized (MessageManager.getInstance())
		{
			MessageManager.getInstance().listenerList.remove(MessageListener.class, l);
		}
	}

	/***
	 * Display a Message object directly.
	 *
	 * @param source Object from which this Message is displayed, may be null.
	 * @param messageToDisplay Message to be encapsulated in a MessageEvent and
	 *        delivered to all registered MessageListener objects.
	 * @return MessageResult the result of the delivery of messageToDisplay to
	 *         all registered MessageListener objects.
	 * @see Message
	 * @see MessageEvent
	 * @see MessageListener
	 */
	public static MessageResult displayMessage(Component source,
	                                     Message messageToDisplay)
	{
		if (messageToDisplay == null ||
		          getInstance().isSuppressedMessage(messageToDisplay.getIdentifier()))
		{
			// Unlike the identifier overloads, a null or suppressed message here yields an empty
			// result rather than null.
			return new MessageResult(null);
		}

		// Source should NEVER be null; fall back to the manager instance
		// fire the event and return
		MessageEvent event = new MessageEvent(source != null ? source : theInstance, messageToDisplay);
		return displayMessage(event);
	}

	/***
	 * Display a Message by it's identifier.
	 *
	 * @param source Object from which this Message is displayed, may be null.
	 * @param messageIdentifier identifier of the Message to display.
	 * @return MessageResult the result of the delivery of messageToDisplay to
	 *         all registered MessageListener objects.
	 * @see java.awt.Component
	 * @see MessageListener
	 */
	public static MessageResult displayMessage(Component source,
	                                     String messageIdentifier)
	{
		// Suppressed identifiers return null; callers must handle a null result.
		if (getInstance().isSuppressedMessage(messageIdentifier))
		{
			return null;
		}

		// Source should NEVER be null; fall back to the manager instance
		// Create event and fire
		MessageEvent event = new MessageEvent(source != null ? source : theInstance, MessageFactoryHolder.
				getInstance().createMessage(messageIdentifier));
		return displayMessage(event);
	}

	/***
	 * Display a Message by it's identifier.
	 *
	 * @param source Object from which this Message is displayed, may be null.
	 * @param messageIdentifier identifier of the Message to display.
	 * @param causeException Exception responsible for the creation of this
	 *        Message.
	 * @return MessageResult the result of the delivery of messageToDisplay to
	 *         all registered MessageListener objects.
	 * @see java.awt.Component
	 * @see MessageListener
	 */
	public static MessageResult displayMessage(Component source,
	                                     String messageIdentifier,
	                                     Throwable causeException)
	{
		if (getInstance().isSuppressedMessage(messageIdentifier))
		{
			return null;
		}

		// Source should NEVER be null; fall back to the manager instance
		// Create event and fire
		MessageEvent event = new MessageEvent(source != null ? source : theInstance, MessageFactoryHolder.
                            getInstance().createMessage(messageIdentifier, causeException));
		return displayMessage(event);
	}

	/***
	 * Display a Message by it's identifier.
	 *
	 * @param source Object from which this Message is displayed, may be null.
	 * @param messageIdentifier identifier of the Message to display.
	 * @param causeException Exception responsible for the creation of this
	 *        Message.
	 * @param ignoreSuppressedSettings If this is true the message will be 
	 *        displayed even if it is suppressed by the user.  
	 * @return MessageResult the result of the delivery of messageToDisplay to
	 *         all registered MessageListener objects.
	 * @see java.awt.Component
	 * @see MessageListener
	 */
	public static MessageResult displayMessage(Component source,
	                                     String messageIdentifier,
	                                     Throwable causeException,
	                                     boolean ignoreSuppressedSettings)
	{
		if (ignoreSuppressedSettings)
		{
			// Bypasses both the preference check and the message's own isSuppressed flag, firing
			// directly.
			MessageEvent event = new MessageEvent(source != null ? source : getInstance(), MessageFactoryHolder.
				getInstance().createMessage(messageIdentifier, causeException));
			// new never yields null, so this branch cannot be taken.
			if (event == null)
			{
				return null;
			}
			return getInstance().fireMessageEvent(event);
		}
		else
		{
			return displayMessage(source, messageIdentifier, causeException);
		}
	}

	/***
	 * Creates and fires a Message object using the given parameters.  It is
	 * used to create a message with additional information for the user.
	 *
	 * @param source Object from which this Message is displayed, may be null.
	 * @param messageIdentifier identifier of the Message to display.
	 * @param messageParameters array of parameters necessary for creating a
	 *        Message instance.
	 * @param causeException Exception responsible for the creation of this
	 *        Message.
	 * @return MessageResult the result of the delivery of messageToDisplay to
	 *         all registered MessageListener objects.
	 * @see Message
	 * @see MessageListener
	 */
	public static MessageResult displayMessage(Component source,
	                                     String messageIdentifier,
	                                     Object[] messageParameters,
	                                     Throwable causeException)
	{
		if (getInstance().isSuppressedMessage(messageIdentifier))
		{
			return null;
		}

		// Source should NEVER be null; fall back to the manager instance
		MessageEvent event = new MessageEvent(source != null ? source : theInstance, MessageFactoryHolder.
            getInstance().createMessage(messageIdentifier, messageParameters, causeException));
		return displayMessage(event);

	}

	/***
	 * Creates and fires a Message object using the given parameters.  It is
	 * used to create a message with additional information for the user.
	 *
	 * @param source Object from which this Message is displayed, may be null.
	 * @param messageIdentifier identifier of the Message to display.
	 * @param messageParameters array of parameters necessary for creating a
	 *        Message instance.
	 * @return MessageResult the result of the delivery of messageToDisplay to
	 *         all registered MessageListener objects.
	 * @see Message
	 * @see MessageListener
	 */
	public static MessageResult displayMessage(Component source,
	                                    String messageIdentifier,
	                                    Object[] messageParameters)
	{
		if (MessageManager.getInstance().isSuppressedMessage(messageIdentifier))
		{
			return null;
		}

		// Source should NEVER be null; fall back to the manager instance
		MessageEvent event = new MessageEvent(source != null ? source : theInstance, MessageFactoryHolder.
			getInstance().createMessage(messageIdentifier, messageParameters, null));
		return displayMessage(event);

	}

	/***
	 * Fires a MessageEvent to each registered MessageListener object.
	 *
	 * @param evt MessageEvent which describes the Message to display.
	 * @return MessageResult the result of the delivery of messageToDisplay to
	 *         all registered MessageListener objects.
	 * @see Message
	 * @see MessageEvent
	 * @see MessageListener
	 */
	public static MessageResult displayMessage(MessageEvent evt)
	{
		if (evt == null) return null;
		// Throws NullPointerException if the event carries no message.
		if (getInstance().isSuppressedMessage(evt.getMessage().getIdentifier()))
		{
			return null;
		}
		// A message can suppress itself independently of the preference store.
		if (evt.getMessage().isSuppressed()) {
			return null;
		}
		return getInstance().fireMessageEvent(evt);
	}

	/***
	 * Determines if a MessageEvent should be suppressed for a given message
	 * identifier.  A MessageEvent will be suppressed if the list of suppressed
	 * Message identifiers in the PreferenceStore contained in static variable.
	 *
	 * @param messageIdentifier Identifier for the subject Message.
	 * @return boolean indicating if the Message is currently in the list of
	 *         suppressed Messages.
	 * @see PreferenceStore
	 */
	private boolean isSuppressedMessage(String messageIdentifier)
	{
		// With no preference store, nothing is ever suppressed.
		if (messageIdentifier != null && preferenceStore != null) {
			// Preference keys are the prefix plus the identifier, shared with suppressMessage and
			// unsuppressMessage.
			if (preferenceStore.getPreferenceAsBoolean(SUPPRESSION_STRING + 
				messageIdentifier, false))
			{
				return true;
			}
		}
		return false;
	}

	/***
	 * Fire event to event listener
	 *
	 * @param messageEvent MessageEvent to fire.
	 * @return MessageResult object describing the result of notifying the
	 *         Message object.
	 */
	private MessageResult fireMessageEvent(MessageEvent messageEvent) {
		if (messageEvent == null) return null;
		MessageDeliveryWorker mdw = new MessageDeliveryWorker(messageEvent);
		// Runs the worker on the calling thread, so delivery is synchronous; waitForResult then
		// returns at once unless the result is null.
		mdw.run();
		mdw.waitForResult();
		return mdw.getMessageResult();
	}

	/***
	 * Add to suppressed message list.
	 * 
	 * @param messageIdentifier Identifier for the subject Message.
	 */
	public synchronized static void suppressMessage(String messageIdentifier)
	{
		// Without a preference store the call does nothing, so suppression is not remembered.
		if (messageIdentifier == null || preferenceStore == null) return;
		preferenceStore.putPreference(SUPPRESSION_STRING + messageIdentifier, true);
		// Flushed immediately so the choice persists.
		preferenceStore.flush();
	}

	/***
	 * Remove from suppressed message list.
	 * 
	 * @param messageIdentifier Identifier for the subject Message.
	 */
	public synchronized static void unsuppressMessage(String messageIdentifier)
	{
		if (messageIdentifier == null || preferenceStore == null) return;
		preferenceStore.removePreference(SUPPRESSION_STRING + messageIdentifier);
		preferenceStore.flush();
	}

	/***
	 * Add a message factory to the message manager.
	 *
	 * @param aFactory MessageFactory to be added.
	 */
	public synchronized static void addMessageFactory(MessageFactory aFactory)
	{
		MessageFactoryHolder.addMessageFactory(aFactory);
	}

	/***
	 * Removes a MessageFactory from the list of currently managed factories.
	 *
	 * @param aFactory MessageFactory to be removed.
	 */
	public synchronized static void removeMessageFactory(MessageFactory aFactory)
	{
		MessageFactoryHolder.removeMessageFactory(aFactory);
	}

	/***
	 * Set the preference store that the message manager uses to control which 
	 * messages are displayed.
	 * 
	 * @param prefStore PreferenceStore to use for message suppression control.
	 * @see PreferenceStore
	 */
	public static void setPreferenceStore(PreferenceStore prefStore)
	{
		// Not synchronized; suppression methods read this static field without locking.
		preferenceStore = prefStore;
	}

	/***
	 * Determine if a given message (as specified by its message key) has been 
	 * suppressed.
	 * 
	 * @return boolean true if the message (identified by messageKey) is 
	 *         suppressed.
	 */
	public static boolean isMessageSuppressed(String messageKey)
	{
		// Unlike isSuppressedMessage, a null key is looked up as the prefix followed by "null".
		if (preferenceStore != null) {
			return preferenceStore.getPreferenceAsBoolean(SUPPRESSION_STRING + 
					messageKey, false);
		}
		return false;
	}

	/***
	 * Get the list of suppressable messages -- for all message factories.
	 * 
	 * @return Collection of suppressable messages.
	 */
	public static Collection getSuppressableMessages()
	{
		return MessageFactoryHolder.getInstance().getSuppressableMessages();
	}

	/***
	 * Create a parameterized message from the variables.
	 */
	public static Message getMessage(String messageKey, Object[] messageParameters, Exception causeException)
	{
		return MessageFactoryHolder.getInstance().createMessage(messageKey, 
				messageParameters, causeException);
	}
}
