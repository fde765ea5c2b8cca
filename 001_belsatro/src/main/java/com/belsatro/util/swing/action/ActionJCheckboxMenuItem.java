package com.belsatro.util.swing.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

/**
 * This class is an extension of the <code>JCheckBoxMenuItem</code> class
 * that overrides <code>configurePropertiesFromAction()</code> with an
 * implementation that depends on the value stored under the key <code>
 * checked</code>.
 */

public class ActionJCheckboxMenuItem extends JCheckBoxMenuItem {
    /**
     * The <code>PropertyChangeListener</code> registered with the
     * <code>Action</code>; it is reused whenever the listener is created again.
     * It has no initializer, which would run after the super constructor and
     * drop the listener that constructor registered with its action.
     */
    ActionPropertyChangeListener actionPropertyChangeListener;

    /**
     * Creates an instance of <code>ActionJCheckboxMenuItem</code> and
     * registers the <code>JCheckboxMenuItem</code> to listen for <code>
     * PropertyChangeEvent</code>s from the <code>Action</code>. Whenever
     * the <code>PropertyChangeEvent</code> happens with a key of <code>
     * checked</code> the state of the <code>JCheckBox</code> is
     * set, accordingly.
     * @param action The <code>Action</code> for this menu item.
     */
    public ActionJCheckboxMenuItem(Action action) {
        super(action);
    }
    
    /**
     * Initially set the check box item's state to the value stored under
     * the key <code>checked</code> of the <code>Action</code>.
     */
    protected void configurePropertiesFromAction(Action action) {
        // Read before the base class configures the rest, so the state is set even for actions the
        // base class knows nothing about.
        Object temp = action.getValue("checked");
        
        if (temp != null)  {
            // Any value is compared by its string form, so both Boolean.TRUE and the string "TRUE"
            // check the item; a missing value leaves the state unchanged.
            setState(temp.toString().equalsIgnoreCase("true"));
        }

        // Called after setState so the base class configuration is applied on top of the checked
        // state.
        super.configurePropertiesFromAction(action);

    }

    /**
     * Takes this item's listener off the action being replaced before the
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
     * @param action The <code>Action</code> for this
     * setting the <code>AbstractButton</code> properties from.
     */
    protected PropertyChangeListener createActionPropertyChangeListener(
    Action action) {
        // One listener instance per item; on repeated calls it is removed first so the same action
        // never gets it twice.
        if (actionPropertyChangeListener == null) {
            actionPropertyChangeListener =
                new ActionPropertyChangeListener();
        } else {
            // Removed from the given action so it never holds it twice; setAction has taken it
            // off an action that was replaced.
            action.removePropertyChangeListener(
                actionPropertyChangeListener);
        }

        action.addPropertyChangeListener(actionPropertyChangeListener);

        // The base class listener still handles the standard properties such as name, icon and
        // enabled.
        return super.createActionPropertyChangeListener(action);

    }

    /**
     * This class handles the <code>PropertyChangeEvents</code> fired
     * by the <code>Action</code>.
     */
    class ActionPropertyChangeListener implements PropertyChangeListener {
        /**
         * Responsible for listening to <code>Action</code> property
         * changes and setting the state of the check box accordingly.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Other properties are left to the base class listener.
            if (evt.getPropertyName().equals(
                "checked")) {
                // A null new value for "checked" throws a NullPointerException here.
                String checkedState =
                    evt.getNewValue().toString();

                setState(checkedState.equalsIgnoreCase("true"));
                repaint();

            }

        }

    }

}
