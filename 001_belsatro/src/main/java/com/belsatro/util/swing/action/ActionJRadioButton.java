package com.belsatro.util.swing.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButton;

/**
 * ActionJRadioButton is an extension of the
 * <code>JRadioButton</code> class whose selected state follows the
 * value stored under the key <code>checked</code> of its <code>Action</code>.
 */
public class ActionJRadioButton extends JRadioButton {
    /**
     * The <code>PropertyChangeListener</code> registered with the
     * <code>Action</code>; it is reused whenever the listener is created again.
     * It has no initializer, which would run after the super constructor and
     * drop the listener that constructor registered with its action.
     */
    ActionPropertyChangeListener actionPropertyChangeListener;

    /**
     * Creates an instance of <code>ActionJRadioButton</code> and
     * registers the <code>JRadioButton</code> to listen for <code>
     * PropertyChangeEvent</code>s from the <code>Action</code>. Whenever
     * the <code>PropertyChangeEvent</code> happens with a key of <code>
     * checked</code> the state of the <code>JRadioButton</code> 
     * is set, accordingly.
     * @param action The <code>Action</code> for this menu item.
     */
    public ActionJRadioButton(Action action) {
    	// Configures from the action, which reads "checked" via configurePropertiesFromAction.
    	super(action);
    }
    
    /**
     * The selected argument is not applied; the button starts unselected and has no action.
     */
    public ActionJRadioButton(String text, boolean selected) {
    	super(text);
    }
    
    /**
     * Initially set the radio button's selected state to the value stored
     * under the key <code>checked</code> of the <code>Action</code>.
     */
    protected void configurePropertiesFromAction(Action action) {
        Object temp = action.getValue("checked");
        
        if (temp != null)  {
            // Compared by string form, so Boolean.TRUE and "true" in any case both select; a
            // missing value leaves the selection unchanged.
            setSelected(temp.toString().equalsIgnoreCase("true"));
        }

        // Called after setSelected so the base class configuration is applied on top.
        super.configurePropertiesFromAction(action);
    }

    /**
     * Takes this button's listener off the action being replaced before the
     * new action is bound.
     */
    public void setAction(Action a) {
        if (getAction() != null && !getAction().equals(a)) {
            getAction().removePropertyChangeListener(actionPropertyChangeListener);
        }
        super.setAction(a);
    }

    /**
     * This method overrides the <code>createActionPropertyChangeListener
     * </code> method from <code>AbstractButton</code>. It registers a
     * single instance of the <code>ActionPropertyChangeListener</code>
     * with the <code>Action</code> and returns the listener created by
     * the base class.
     * @param action The <code>Action</code> for this to set the 
     * <code>AbstractButton</code> properties from.
     */
    protected PropertyChangeListener createActionPropertyChangeListener(
    Action action) {
    	// One listener instance per button, removed before re-adding so an action never holds it
    	// twice.
    	if (actionPropertyChangeListener == null) {
    		actionPropertyChangeListener = new ActionPropertyChangeListener();
    	} else {
    		// Removed from the given action so it never holds it twice; setAction has taken it
    		// off an action that was replaced.
    		action.removePropertyChangeListener(actionPropertyChangeListener);          
        }

        action.addPropertyChangeListener(actionPropertyChangeListener);

        // The base listener still tracks the standard action properties.
        return super.createActionPropertyChangeListener(action);
    }

    /**
     * This class handles the <code>PropertyChangeEvents</code> fired
     * by the <code>Action</code>.
     */
    class ActionPropertyChangeListener implements PropertyChangeListener {
       	/**
       	 * Responsible for listening to <code>Action</code> property
       	 * changes and setting the selected state of the radio button
       	 * accordingly.
       	 */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("checked")) {
                // A null new value for "checked" throws a NullPointerException here.
                String checkedState = evt.getNewValue().toString();

                // Within a ButtonGroup, selecting this button deselects the others; setting false
                // may not deselect.
                setSelected(checkedState.equalsIgnoreCase("true"));
                repaint();
            }
        }
    }
}
