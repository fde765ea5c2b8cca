/*
 * Tests the message dialogs, the suppression panel and the status bar listener against a
 * MessageManager that is reset before and after each test. Messages come from a map-backed
 * factory, and preferences come from a map store. The answer helper registers a listener that
 * opens a modal DefaultMessageDialog for each displayed message. A Swing timer then polls the open
 * windows, fills the input field and clicks the named button, so displayMessage returns once the
 * dialog has closed. The other tests build a dialog directly and feed it key events, or they read
 * check boxes and a text field after displaying messages.
 */
package com.belsatro.util.messaging.dialog;

import static org.junit.Assert.*;

import com.belsatro.util.messaging.Message;
import com.belsatro.util.messaging.MessageEvent;
import com.belsatro.util.messaging.MessageListener;
import com.belsatro.util.messaging.MessageManager;
import com.belsatro.util.messaging.MessageResult;
import com.belsatro.util.messaging.MessagesFixture;
import com.belsatro.util.messaging.MessagesFixture.MapMessageFactory;
import com.belsatro.util.messaging.MessagesFixture.MapPreferenceStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MessageDialogsTest
{
	/**
	 * A single factory instance is shared by setUp, tearDown and add. The messages a test adds are
	 * therefore the ones the manager resolves, and removeMessageFactory in tearDown gets the same
	 * reference.
	 */
	private MapMessageFactory factory = new MapMessageFactory();

	@Before
	public void setUp() throws Exception
	{
		// The reset runs before the store and factory are installed, so state left behind by an
		// earlier test cannot leak into this one.
		MessagesFixture.resetMessageManager();
		MessageManager.setPreferenceStore(new MapPreferenceStore());
		MessageManager.addMessageFactory(factory);
	}

	@After
	public void tearDown() throws Exception
	{
		MessageManager.removeMessageFactory(factory);
		MessagesFixture.resetMessageManager();
	}

	private Message add(String id, String type, String description)
	{
		// Each title is "Titel " plus the id, for example "Titel saved", which
		// statusBarShowsDisplayTitles reads back. The control labels set next are the button texts
		// that answer searches for.
		Message m = factory.add(new Message(id, type, "INFO", "Titel " + id, "Text"));
		m.setControlLabels(new String[] {"Ja", "Nein", "Abbrechen"});
		m.setDescription(description);
		return m;
	}

	/**
	 * Depth-first search that tests each child before descending into it and returns the first
	 * match, or null if nothing matches. When text is non-null the match is cast to
	 * AbstractButton, so a text filter only works with button types.
	 */
	private static Component find(Container c, Class type, String text)
	{
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (type.isInstance(children[i])
					&& (text == null || text.equals(((AbstractButton) children[i]).getText())))
				return children[i];
			if (children[i] instanceof Container)
			{
				Component found = find((Container) children[i], type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Shows messages in modal dialogs; once one shows, types the text (if any) and presses the button. */
	private MessageResult answer(String id, final String button, final String input)
	{
		MessageListener dialogs = new MessageListener()
		{
			public void displayMessage(MessageEvent e)
			{
				// setVisible on a modal dialog blocks until the dialog closes, so displayMessage
				// below cannot return before the timer has clicked a button.
				new DefaultMessageDialog(null, "Frage", e).setVisible(true);
			}
		};
		// The Swing timer fires on the event thread every 200 ms and keeps firing while the modal
		// dialog runs its own event loop.
		final Timer timer = new Timer(200, null);
		// This one-element array lets the anonymous listener hand an exception back to the thread
		// that called displayMessage.
		final RuntimeException[] failure = new RuntimeException[1];
		timer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
				{
					if (windows[i] instanceof DefaultMessageDialog && windows[i].isShowing())
					{
						// The timer is stopped before clicking, so a second tick cannot find the
						// closing dialog and click it again.
						timer.stop();
						try
						{
							if (input != null)
								((JTextField) find((Container) windows[i], JTextField.class, null)).setText(input);
							((AbstractButton) find((Container) windows[i], AbstractButton.class, button)).doClick();
						}
						catch (RuntimeException e)
						{
							// a missing field or button closes the modal dialog, so the test fails instead of hanging
							failure[0] = e;
							windows[i].dispose();
						}
					}
				}
			}
		});
		MessageManager.addMessageListener(dialogs);
		timer.start();
		try
		{
			MessageResult result = MessageManager.displayMessage(null, id);
			// The failure is rethrown only after displayMessage has returned, which happens once
			// the catch block has disposed the dialog.
			if (failure[0] != null)
				throw failure[0];
			return result;
		}
		finally
		{
			// Stopping the timer and removing the listener in finally means a failed test does not
			// leave a listener behind to open dialogs in a later test.
			timer.stop();
			MessageManager.removeMessageListener(dialogs);
		}
	}

	@Test
	public void dialogAnswersQuestionAndInput()
	{
		// A QUESTION answered with "Nein" maps to NO_AFFIRMED and false. The INPUT below, answered
		// with "Ja", yields YES_AFFIRMED, the typed text and true.
		add("save", "QUESTION", "");
		MessageResult result = answer("save", "Nein", null);
		assertEquals("NO_AFFIRMED", result.getResult("YES_NO_CANCEL_DECISION"));
		assertEquals(Boolean.FALSE, result.getResult("BOOLEAN_DECISION"));

		add("name", "INPUT", "");
		result = answer("name", "Ja", "Hallo");
		assertEquals("YES_AFFIRMED", result.getResult("YES_NO_CANCEL_DECISION"));
		assertEquals("Hallo", result.getResult("STANDARD_INPUT_STRING"));
		assertEquals(Boolean.TRUE, result.getResult("BOOLEAN_DECISION"));
	}

	/**
	 * Dispatches press, typed and release directly to the component with a single timestamp, so no
	 * focus is needed. The key code comes from getExtendedKeyCodeForChar.
	 */
	private static void type(Component c, char key)
	{
		long when = System.currentTimeMillis();
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.getExtendedKeyCodeForChar(key), key));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, key));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, when, 0, KeyEvent.getExtendedKeyCodeForChar(key), key));
	}

	@Test
	public void dKeyTogglesDetailsOnlyOutsideTheInputField() throws Exception
	{
		final Message m = add("name", "INPUT", "");
		m.setDetailsText("Mehr");
		// The dialog is built on the event thread and made non-modal, so setVisible returns and
		// invokeAndWait can complete.
		final DefaultMessageDialog[] dialog = new DefaultMessageDialog[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Here this is the Runnable, which serves only as the event source.
				dialog[0] = new DefaultMessageDialog(null, "Frage", new MessageEvent(this, m));
				dialog[0].setModal(false);
				dialog[0].setVisible(true);
			}
		});
		final String[] out = new String[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JTextField field = (JTextField) find(dialog[0], JTextField.class, null);
				// Clearing the field first ensures the text read back is exactly the typed
				// character.
				field.setText("");
				type(field, 'd');
				// The expected "d 1 2" is the field text "d", then a content pane count of 1 after
				// typing into the field, then 2 after typing on the Ja button.
				out[0] = field.getText() + " " + dialog[0].getContentPane().getComponentCount();
				type(find(dialog[0], AbstractButton.class, "Ja"), 'd');
				out[0] += " " + dialog[0].getContentPane().getComponentCount();
				dialog[0].dispose();
			}
		});
		// typed into the field it stays text; elsewhere it opens the details
		assertEquals("d 1 2", out[0]);
	}

	@Test
	public void suppressionPanelListsAndToggles()
	{
		// Only b and a are suppressable. b is suppressed before the panel is built, so the panel
		// starts with b unselected and a selected.
		add("b.msg", "DISPLAY", "Zweite").setSuppressable(true);
		add("a.msg", "DISPLAY", "").setSuppressable(true);
		add("c.msg", "DISPLAY", "Nicht unterdrückbar");
		MessageManager.suppressMessage("b.msg");

		MessageSuppressionPanel panel = new MessageSuppressionPanel();
		assertEquals(2, panel.getComponentCount());
		// Zweite comes before a.msg, which matches case-sensitive String order, where 'Z' (90)
		// precedes 'a' (97).
		JCheckBox b = (JCheckBox) panel.getComponent(0); // sorted by label
		JCheckBox a = (JCheckBox) panel.getComponent(1);
		assertEquals("Zweite", b.getText());
		assertEquals("a.msg", a.getText()); // no description: the identifier
		assertFalse(b.isSelected());
		assertTrue(a.isSelected());
		assertTrue(b.getToolTipText().contains("unterdr\u00fccken"));

		// Toggling a box writes straight through to the manager with no separate apply step.
		// Clearing a suppresses it, and checking b lifts b's suppression.
		a.setSelected(false);
		assertTrue(MessageManager.isMessageSuppressed("a.msg"));
		b.setSelected(true);
		assertFalse(MessageManager.isMessageSuppressed("b.msg"));
	}

	@Test
	public void statusBarShowsDisplayTitles()
	{
		add("saved", "DISPLAY", "");
		add("ask", "QUESTION", "");
		// The status bar takes the title of the DISPLAY message. The QUESTION that follows leaves
		// the field unchanged at "Titel saved".
		JTextField field = new JTextField();
		StatusBarMessageListener statusBar = new StatusBarMessageListener(field);
		MessageManager.addMessageListener(statusBar);
		MessageManager.displayMessage(null, "saved");
		assertEquals("Titel saved", field.getText());
		MessageManager.displayMessage(null, "ask");
		assertEquals("Titel saved", field.getText());
	}
}
