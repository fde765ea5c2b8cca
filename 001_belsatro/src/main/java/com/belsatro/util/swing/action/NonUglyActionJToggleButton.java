package com.belsatro.util.swing.action;

import com.belsatro.util.swing.SlickBevelBorder;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * This class provides a central part of this production: Beautification of
 * Buttons.
 */
public class NonUglyActionJToggleButton extends JToggleButton {



  /** Use this option if you do NOT want to use any border painting. */
  public static final int WITHOUT_BORDER      = 0;

  /** Use this option if you DO want to use any border painting. */
  public static final int WITH_BORDER         = 1;

  /** Use this option if you want the toolbar to use an etched border. */
  public static final int TOOLBAR_MAINOFFICE  = 3;

  /** Use this option if you want the toolbar to use a rollover bevel border. */
  public static final int TOOLBAR_APPLICATION = 4;



  /**
   * Shared by every button; the style constants choose only the border, never the font.
   */
  private static Font        timesFont           = new Font("Times-Roman", Font.PLAIN, 10);

  // Default border, - full bevel with slick effect
  private static Border      defaultButtonBorder = new SlickBevelBorder(SlickBevelBorder.AUTO_SELECT);

  private static class RolloverListener extends MouseAdapter {
    public void mouseEntered(MouseEvent e) {
      AbstractButton button = (AbstractButton) e.getSource();
      ButtonModel model = button.getModel();
      if (button.isRolloverEnabled()) {
        model.setRollover(true);
      }
      // re-arm the button if it is still pressed
      if (model.isPressed()) {
        model.setArmed(true);
      }
    }

    public void mouseExited(MouseEvent e) {
      AbstractButton button = (AbstractButton) e.getSource();
      ButtonModel model = button.getModel();
      if (button.isRolloverEnabled()) {
        model.setRollover(false);
      }
      // Disarming on exit means a release outside the button does not fire the action.
      model.setArmed(false);
    }
  }

  /**
   * One stateless listener is shared by all instances.
   */
  private static RolloverListener rolloverListener = new RolloverListener();

  /**
   * Creates an Action Button that holds any action for every context.
   */
  public NonUglyActionJToggleButton(Action action) {
    this(action, TOOLBAR_APPLICATION);
  }

  /**
   * Creates an Action Button that holds any action for every context.
   */
  public NonUglyActionJToggleButton(Action action, int style) {
    setModel(new DefaultButtonModel());
    setAction(action);
    // A button with an icon shows no text, so toolbar buttons stay icon-only.
    if (null != getIcon()) {
      setText("");
    }
    init(getText(), getIcon());
    initialize(style);
    disableFocusable();
  }

  private void disableFocusable() {
    // Matches any java.version containing "1.4"; on other versions focus is left as it is, and
    // isFocusTraversable still reports false.
    if (System.getProperty("java.version").indexOf("1.4") >= 0) {
      try {
        Class paramClasses[] = new Class[1];
        Object param[] = new Object[1];
        paramClasses[0] = Boolean.TYPE;
        param[0] = Boolean.FALSE;
        Class buttonClass = this.getClass();
        // Looked up by reflection so the class still links where setFocusable is absent; any
        // failure is ignored.
        Method m = buttonClass.getMethod("setFocusable", paramClasses);
        m.invoke(this, param);
      } catch (Throwable t) {
        // Nothing we can do
        }
    }
  }

  /**
   * This is the initialisation routine for this button. The constructors call
   * this, BUT if you write a child of an ActionJButton you need to call this!
   *
   * @param style
   *            style of this button, use one of the style constants.
   */
  public void initialize(int style) {
    setFont(timesFont);
    setFocusPainted(false);
    // Only WITHOUT_BORDER (0) or a negative style turns border painting off; any other value, such
    // as 2, paints the default slick border.
    if (style > 0) {
      setBorderPainted(true);
    } else {
      setBorderPainted(false);
    }
    setMargin(new Insets(-1, -1, -1, -1));

    setRolloverEnabled(true);
    Border border = defaultButtonBorder;

    // Rollover and select bevel border
    if(style == TOOLBAR_APPLICATION) {
      border = new SlickBevelBorder(SlickBevelBorder.AUTO_ROLLOVER | SlickBevelBorder.AUTO_SELECT);
    }
    // Etched border
    if(style == TOOLBAR_MAINOFFICE) {
      border = new EtchedBorder();
    }

    // Now really set the border.
    super.setBorder(border);

    // Calling initialize again adds the shared listener a second time.
    addMouseListener(rolloverListener);
  }

  /**
   * Don't allow to change the border manually.
   *
   * @see javax.swing.JComponent#setBorder(javax.swing.border.Border)
   */
  public void setBorder(Border border) {}

  /**
   * Overriden, so we can be sure the rolloverEnabled is always set to true.
   *
   * @see javax.swing.AbstractButton#setRolloverEnabled(boolean)
   */
  public void setRolloverEnabled(boolean b) {
    super.setRolloverEnabled(true);
  }

    ActionPropertyChangeListener actionPropertyChangeListener = null;

    /** This makes a few additions to the configure from 
     * ActionPropertyChanged. It makes the button get the "checked" property and
     * then changes the model status accordingly.
     *
     */
    protected void configurePropertiesFromAction(Action action) {
      // Any value whose string is "true", ignoring case, selects the button; a missing value
      // leaves selection unchanged.
      Object temp = action.getValue("checked");
      if (temp != null)
        setSelected(temp.toString().equalsIgnoreCase("true"));
      super.configurePropertiesFromAction(action);

      if (!(action.getValue("LongDescription") == null || action
          .getValue("LongDescription").equals(""))) {
        setToolTipText(action != null ? (String) action
            .getValue("LongDescription") : null);
      }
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

    /** This additionally registers a listener for the "checked" property
     * on the action object.
     *
     */
    protected PropertyChangeListener createActionPropertyChangeListener(
                      Action action) {
      // One listener per button is kept; it is removed first so a repeated call for the same
      // action does not register it twice, and setAction has taken it off a replaced action.
      if (actionPropertyChangeListener == null) {
         actionPropertyChangeListener = new
                           ActionPropertyChangeListener();
      } else {
         action.removePropertyChangeListener(actionPropertyChangeListener);
      }
      action.addPropertyChangeListener(actionPropertyChangeListener);
      return super.createActionPropertyChangeListener(action);
    }

    /**
     * A class to catch changes in the action
     */

    private class ActionPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
          if (evt.getPropertyName().equals("checked")) {
            // The listener expects a Boolean here, unlike the string test used when configuring.
            NonUglyActionJToggleButton.this.setSelected(((Boolean)evt.getNewValue()).
                 booleanValue());
            NonUglyActionJToggleButton.this.repaint();
          }
        }
    }

  public boolean isFocusTraversable() {
    return false;
  }
}
