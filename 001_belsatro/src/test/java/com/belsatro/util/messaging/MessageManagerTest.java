/*
 * Tests MessageManager's static API: delivery to listeners, the results they collect, suppression
 * and the default print streams. setUp resets the singleton and registers two factories: one
 * empty, and one holding a suppressable hello message and a disk.full message. tearDown removes
 * both factories and resets again, so each test starts with a new manager. Recorder keeps the last
 * event and adds the message title under its own key to the shared result, which shows which
 * listeners were reached.
 */
package com.belsatro.util.messaging;

import static org.junit.Assert.*;

import com.belsatro.util.messaging.MessagesFixture.MapMessageFactory;
import com.belsatro.util.messaging.MessagesFixture.MapPreferenceStore;
import com.belsatro.util.messaging.printstreams.MessageDefaultErrorStream;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MessageManagerTest
{
	private MapMessageFactory empty = new MapMessageFactory();
	private MapMessageFactory factory = new MapMessageFactory();

	@Before
	public void setUp() throws Exception
	{
		MessagesFixture.resetMessageManager();
		factory.add(new Message("disk.full", "NOTICE", "ERROR", "Platte voll", "Kein Platz"));
		// Only hello is suppressable, so it is the only message that can be switched off.
		factory.add(new Message("hello", "DISPLAY", "INFO", "Hallo", "Welt")).setSuppressable(true);
		// The empty factory returns null for every id, so the messages come from the second
		// factory.
		MessageManager.addMessageFactory(empty);
		MessageManager.addMessageFactory(factory);
	}

	@After
	public void tearDown() throws Exception
	{
		MessageManager.removeMessageFactory(empty);
		MessageManager.removeMessageFactory(factory);
		MessagesFixture.resetMessageManager();
	}

	private static class Recorder implements MessageListener
	{
		MessageEvent event;
		String key;

		Recorder(String key)
		{
			this.key = key;
		}

		public void displayMessage(MessageEvent e)
		{
			event = e;
			e.getMessageResult().addResult(key, e.getMessage().getTitleText());
		}
	}

	@Test
	public void postReachesAllListenersAndReturnsTheirResult()
	{
		Recorder a = new Recorder("A");
		Recorder b = new Recorder("B");
		MessageManager.addMessageListener(a);
		MessageManager.addMessageListener(b);
		MessageManager.addMessageListener(a); // registered once only

		MessageResult result = MessageManager.displayMessage(null, "disk.full", new Object[] {"C:"});
		assertEquals("Platte voll", result.getResult("A"));
		assertEquals("Platte voll", result.getResult("B"));
		// The event's source is not null, even though null was passed as the first argument.
		assertNotNull(a.event.getSource());

		MessageManager.removeMessageListener(b);
		// Only listeners that are still registered add a result.
		result = MessageManager.displayMessage(null, "hello", new RuntimeException());
		assertEquals("Hallo", result.getResult("A"));
		assertNull(result.getResult("B"));
	}

	@Test
	public void firstCallIgnoringSuppressionGetsTheManagerAsSource()
	{
		Recorder a = new Recorder("A");
		MessageManager.addMessageListener(a);
		// The fourth argument, true, makes the post ignore suppression.
		MessageResult result = MessageManager.displayMessage(null, "hello", null, true);
		assertEquals("Hallo", result.getResult("A"));
		assertTrue(a.event.getSource() instanceof MessageManager);
	}

	@Test
	public void defaultStreamsPrint()
	{
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(outBytes, true));
		System.setErr(new PrintStream(errBytes, true));
		try
		{
			MessageManager.addDefaultErrorStream();
			// A second addDefaultErrorStream does not add another listener, so the count stays at
			// 1.
			MessageManager.addDefaultErrorStream();
			MessageManager.addDefaultDebugStream();
			assertEquals(1, MessageManager.getListenerCount(MessageDefaultErrorStream.class));
			MessageManager.displayMessage(null, "disk.full");
			MessageManager.displayMessage(null, "hello");
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		// The error stream prints disk.full as id: title - text and prints nothing for hello; the
		// debug stream prints both messages to stdout.
		String errText = errBytes.toString();
		assertTrue(errText, errText.contains("disk.full: Platte voll - Kein Platz"));
		assertFalse(errText, errText.contains("hello"));
		assertTrue(outBytes.toString().contains("disk.full"));
		assertTrue(outBytes.toString().contains("hello: Hallo - Welt"));
	}

	@Test
	public void suppressionThroughPreferenceStore()
	{
		Recorder a = new Recorder("A");
		MessageManager.addMessageListener(a);
		MessageManager.suppressMessage("hello"); // no store yet: not remembered
		assertNotNull(MessageManager.displayMessage(null, "hello"));

		MapPreferenceStore store = new MapPreferenceStore();
		MessageManager.setPreferenceStore(store);
		MessageManager.suppressMessage("hello");
		assertTrue(MessageManager.isMessageSuppressed("hello"));
		// Once hello is suppressed, posting it by id returns null in both of these forms.
		assertNull(MessageManager.displayMessage(null, "hello"));
		assertNull(MessageManager.displayMessage(null, "hello", new Object[0], null));
		Message direct = factory.createMessage("hello");
		// A message object posted directly still gets a result, but no listener adds to it.
		assertNull(MessageManager.displayMessage(null, direct).getResult("A"));
		// Ignoring suppression still delivers the message to listeners.
		assertEquals("Hallo", MessageManager.displayMessage(null, "hello", null, true).getResult("A"));

		MessageManager.unsuppressMessage("hello");
		assertFalse(MessageManager.isMessageSuppressed("hello"));
		assertEquals("Hallo", MessageManager.displayMessage(null, "hello").getResult("A"));

		// The factory returns this same object for the id, so setting it suppressed affects later
		// posts by id.
		direct.setSuppressed(true);
		assertNull(MessageManager.displayMessage(null, "hello"));
	}
}
