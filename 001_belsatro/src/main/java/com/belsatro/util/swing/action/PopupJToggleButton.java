/*
 * Toggle button that shows an attached popup menu on the platform popup trigger. When that menu
 * holds a JButtonGroup under the client property "ButtonGroup", the button also mirrors the
 * group's selected button. setPopUpMenu does all the wiring: it detaches the handler from the old
 * menu's group and from this button, then attaches it as a mouse listener and as a change listener
 * on the new menu's group. PopUpHandler serves both roles: mouse events go to maybeShowPopup, and
 * group changes go to updateButton, which copies the selected action's small icon and long
 * description onto this button.
 */
package com.belsatro.util.swing.action;

import com.belsatro.util.swing.JButtonGroup;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// change this button to a POpup button
// AND
// allow this button to be hooked in to by any ButtonGroup
public class PopupJToggleButton extends NonUglyActionJToggleButton {
  protected JPopupMenu  popup        = null;

  protected PopUpHandler popupHandler = null;

  public PopupJToggleButton(Action action) {
    super(action);
  }

  public PopupJToggleButton(Action action, JPopupMenu aPopUpMenu) {
    this(action);
    setPopUpMenu(aPopUpMenu);
  }

  private class PopUpHandler extends MouseAdapter implements ChangeListener
  {

    /**
     * Platforms raise the popup trigger on different mouse events, so press, release and click all
     * go to the same check.
     */
    public void mouseClicked(MouseEvent e) {

      maybeShowPopup(e);

    }

    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {

      // An event that is already consumed is skipped, and a shown popup consumes the event.
      if (e.isPopupTrigger() && !e.isConsumed()) {
        if (popup != null) {
          popup.show((Component)e.getSource(), e.getX(), e.getY());
          e.consume();
        }
      }

    }

    public void stateChanged(ChangeEvent e) {
      updateButton( ((JButtonGroup)e.getSource()).getSelected() );
    }

  }

  public void setPopUpMenu(JPopupMenu aPopUpMenu) {
    // Setting the same menu again returns early, so the handler is never registered twice.
    if (popup == aPopUpMenu) {
      return;
    }

    // remove any old listeners
    if (popup != null) {
      Object btnGroupObject = popup.getClientProperty("ButtonGroup");
      if (btnGroupObject != null && (btnGroupObject instanceof JButtonGroup)) {
        ((JButtonGroup) btnGroupObject).removeChangeListener(popupHandler);
      }
    }

    // On the first call popupHandler is still null, and removeMouseListener ignores a null
    // listener.
    removeMouseListener(popupHandler);

    popup = aPopUpMenu;

    if (aPopUpMenu != null) {
      // create handler if null
      if (popupHandler == null) {
        popupHandler = new PopUpHandler();
      }
      // add
      addMouseListener(popupHandler);

      // beautify Actionbutton, if there is a ButtonGroup attached
      {
        Object btnGroupObject = popup.getClientProperty("ButtonGroup");
        if (btnGroupObject != null
            && (btnGroupObject instanceof JButtonGroup)) {
          // This matches the button to the current selection once; later changes arrive through
          // stateChanged.
          updateButton(((JButtonGroup) btnGroupObject).getSelected());

          ((JButtonGroup) btnGroupObject).addChangeListener(popupHandler);
        }
      }
    }
  }

  protected void updateButton(AbstractButton selectedActionButton) {

    // set icon
    Icon icon = null;
    // With no selected button, the button's own action supplies the icon and tooltip.
    Action action = (selectedActionButton == null) ? this.getAction()
        : selectedActionButton.getAction();

    if (action != null) {
      icon = (Icon) action.getValue(Action.SMALL_ICON);
    }

    // A null icon leaves the current image in place, so a selection whose action has no small icon
    // keeps the previous one.
    if (icon != null) {
      setIcon(icon);
    }

    // set tooltips

    String tooltip = null;

    // The existing tooltip is kept only when nothing is selected; a selection always takes its
    // action's long description, which may be null.
    if (selectedActionButton == null) {
      tooltip = getToolTipText();
    }

    if (tooltip == null && action != null) {
      tooltip = (String) action.getValue(Action.LONG_DESCRIPTION);
    }

    setToolTipText(tooltip);

  }

}
