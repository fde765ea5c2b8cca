package com.belsatro.util.swing;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 *Die com.belsatro.util.swing.JButtonGroup erweitert
 * die {@link javax.swing.ButtonGroup}. 
 * Im Gegensatz zur {@link javax.swing.ButtonGroup}, in der kein getter hinter der {@link javax.swing.JRadioButton} steht,
 * wird zusätzlich	
 *
 * <ul>
 * <li>die methode getSelected() zur
 *     ermittlung des Ausgewählten {@link AbstractButton} hinzugefügt
 * <li>der {@link AbstractButton} selbst, der abgefragt wird, zurückgegeben.
 * <li>eine {@link ChangeListener}-Liste vorgehalten.
 * </ul>
 *
 * <p><strong>Achtung:</strong> um zu verhindern, dass durch die Verwendung von clearSelection()  keine Buttons ausgewählt
 * sind wird mit der privaten Konstante Dummy Button ein "Niemand" Button initialisiert
 * 
 */
public class JButtonGroup extends ButtonGroup
{

	/* Dummy Button welcher immer vorhanden ist; one per group, since a button model belongs to one group only */
	private final AbstractButton dummyButton = new JButton();

	/** The selected Button */
	private AbstractButton selectedButton;

	/** listener list */
	private EventListenerList listenerList = null;

	/**  Constructs a new {@link JButtonGroup }. */
	public JButtonGroup()
	{
		// Every group starts with its own dummy button as a member, so clearSelection() can
		// select it and deselect every real button; getButtons(), contains() and getButtonCount()
		// hide it again.
		this.add(dummyButton);
	}

	/**
	 * Construct a new {@link JButtonGroup } with an initial array of buttons
	 * to be held in this group.
	 */
	public JButtonGroup(AbstractButton[] buttons)
	{
		this();
		this.add(buttons);
	}

	/**
	 * Add a change listener to the button group.
	 */
	public void addChangeListener(ChangeListener l)
	{
		if (l == null)
		{
			return;
		}
		if (listenerList == null)
		{
			listenerList = new EventListenerList();
		}
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Remove a change listener from the button group.
	 */
	public void removeChangeListener(ChangeListener l)
	{
		if (listenerList == null || l == null)
		{
			return;
		}
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Send a {@link ChangeEvent} whenever the model changes.
	 * Events are usually fired whenever
	 * {@link  #setSelected(AbstractButton, boolean)} is called.
	 */
	protected void fireStateChanged()
	{
		if (listenerList == null || listenerList.getListenerCount() == 0)
		{
			return;
		}
		Object[] listeners = listenerList.getListenerList();
		// The listener array holds class and listener pairs, so the loop steps by two from the
		// last pair, notifying the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ChangeListener.class)
			{
				// Create the event for each notified listener:
				ChangeEvent changeEvent = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	/**
	 * Adds an {@link AbstractButton} to the group.
	 * @param b the button to add
	 */
	public void add(AbstractButton b)
	{
		// Duplicates and null are ignored. If the new button's model is already the group
		// selection, it becomes the selected button.
		if (b == null || this.buttons.contains(b)) return;
		super.add(b);
		if (getSelection() == b.getModel()) selectedButton = b;
	}

	/**
	 * Adds an array of{@link  AbstractButton} s to the group.
	 * @param buttons The all buttons to add.
	 */
	public void add(AbstractButton[] buttons)
	{
		if (buttons == null || buttons.length == 0)
		{
			return;
		}
		for (int i = 0; i < buttons.length; i++)
		{
			this.add(buttons[i]);
		}
	}

	/**
	 * Removes the button from the group.
	 * @param b The {@link AbstractButton} which get removed
	 */
	public void remove(AbstractButton b)
	{
		if (b == null) return;
		// Forgetting the button before removing it means getSelected() never returns a button
		// outside the group.
		if (selectedButton == b) selectedButton = null;
		super.remove(b);
	}

	/**
	 * Removes list of buttons from the ButtonGroup.
	 * <DL>
	 * <DD>Note: this method calls
	 *     {@link #remove(AbstractButton)}</DL>
	 */
	public void remove(AbstractButton[] buttons)
	{
		if (buttons == null || buttons.length == 0)
		{
			return;
		}
		for (int i = 0; i < buttons.length; i++)
		{
			this.remove(buttons[i]);
		}
	}

	/**
	 * Set the selection state for the AbstractButton.
	 * Only a single button can be selected.
	 * @param b the the button
	 * @param state the state
	 */
	public void setSelected(AbstractButton b, boolean state)
	{
		if (b != null && buttons.contains(b))
		{
			this.setSelected(b.getModel(), state);
		}
	}

	/**
	 * Set the selection state for the button with the given model.
	 * Selecting the already selected button does nothing; otherwise
	 * the selection is passed on and the change listeners are notified.
	 */
	public void setSelected(ButtonModel m, boolean state)
	{
		if (m == null) return;
		AbstractButton curBut = this.getButton(m);
		if (curBut != null && buttons.contains(curBut))
		{
			// Re-selecting the current button returns early, so listeners get no event for a
			// selection that did not change.
			if (state && this.selectedButton == curBut)
			{
				// same Button fires nothing
				return;
			}
			super.setSelected(m, state);
			// The dummy button is never recorded here; clearSelection() sets it itself right after
			// this call.
			// The group's real selection: getSelection() answers null while the dummy is selected.
			if (m == super.getSelection() && m != dummyButton.getModel())
			{
				this.selectedButton = curBut;
			}
			// Listeners are notified whenever a member's state was passed on, including
			// deselection and the dummy selection from clearSelection().
			this.fireStateChanged();
		}
	}

	/**
	 * Looks up the {@link AbstractButton} of this {@link JButtonGroup}
	 * which uses the given {@link ButtonModel}.
	 * @param m The Button Model of the {@link AbstractButton}
	 * @return The {@link AbstractButton} from the {@link JButtonGroup}, or null.
	 */
	public AbstractButton getButton(ButtonModel m)
	{
		Iterator i = buttons.iterator();
		while (i.hasNext())
		{
			AbstractButton ab = (AbstractButton) i.next();
			if (ab.getModel() == m) return ab;
		}
		return null;
	}

	/**
	 * Gets the {@link AbstractButton} which is selected.
	 * @return The selected {@link AbstractButton}.
	 */
	public AbstractButton getSelected()
	{
		if (this.selectedButton == dummyButton)
		{
			return null;
		}
		else
		{
			return selectedButton;
		}
	}

	/**
	 * Returns the model of the selected button.
	 */
	public ButtonModel getSelection()
	{
		// While the dummy button is selected, this reports no selection, matching getSelected().
		if (this.selectedButton == dummyButton)
		{
			return null;
		}
		else
		{
			return super.getSelection();
		}
	}

	/**
	 * Returns <code>true</code> if the given button is the selected one.
	 * The dummy button is never selected.
	 * @param b The {@link  AbstractButton}.
	 * @return whether the button is selected
	 */
	public boolean isSelected(AbstractButton b)
	{
		if (b == dummyButton)
			return false;
		else
			return b == selectedButton;
	}

	/**
	 * Returns an unmodifiable <code>List</code> of
	 * all the buttons in this group, without the dummy button.
	 * @return a list of <code>AbstractButton</code> objects
	 */
	public List getButtons()
	{
		LinkedList b = new LinkedList(this.buttons);
		//Important to remove the dummy button
		b.remove(dummyButton);
		return Collections.unmodifiableList(b);
	}

	/**
	 * Search in this button group for the given button object.
	 * This method can only be used for non-null buttons.
	 * @param b The button to search for.
	 * @return Returns true if the given button is managed by this button
	 * group; false otherwise.
	 */
	public boolean contains(AbstractButton b)
	{
		if (b == dummyButton)
			return false;
		else
			return this.buttons.contains(b);
	}

	/**
	 * Set the selection state to the "no-one" area 
	 * ("no row is selected")
	 */
	public void clearSelection()
	{
		this.setSelected(dummyButton, true);
		// Set after setSelected() because setSelected(ButtonModel, boolean) never stores the dummy
		// button as selected.
		this.selectedButton = dummyButton;
	}

	/**
	 * Gets the number of buttons in the group.
	 * This number excludes the dummy...
	 * @return The button count.
	 */
	public int getButtonCount()
	{
		// Subtracts the dummy button; the floor of 0 guards against a group that no longer holds
		// it.
		return Math.max(super.getButtonCount() - 1, 0);
	}
}
