/*
 * Menu item built from an Action whose icons can be turned off per instance: each icon getter
 * returns the stored default icon when showIcon is true, and null when it is false. After the
 * standard Action setup, a non-empty short description replaces the item text, a non-empty long
 * description becomes the tooltip, and the action's accelerator key stroke is applied.
 */
package com.belsatro.util.swing.action;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class IconJMenuItem extends JMenuItem {

  private boolean showIcon = true;

  public IconJMenuItem(Action action, boolean showIcon) {
    super(action);
    this.showIcon = showIcon;
  }

  /**
   * Runs from inside the JMenuItem constructor, before showIcon is assigned, so the icon getters
   * see the field's default false, not its initializer value true, during that call.
   */
  protected void configurePropertiesFromAction(Action anAction) {
    super.configurePropertiesFromAction(anAction);

    // This runs after the superclass setup, so a non-empty short description overrides the text
    // the superclass took from the action.
    if (!(anAction.getValue("ShortDescription") == null || anAction.getValue("ShortDescription").equals(""))) {
      setText((String) anAction.getValue("ShortDescription"));
    }

    if (!(anAction.getValue("LongDescription") == null || anAction.getValue("LongDescription").equals(""))) {
      setToolTipText(anAction != null ? (String) anAction.getValue("LongDescription") : null);
    }

    KeyStroke ks = (anAction == null) ? null : (KeyStroke) anAction.getValue(Action.ACCELERATOR_KEY);
    setAccelerator((ks == null) ? null : ks);
  }

  public Icon getIcon() {
    // Hiding only changes what the getter reports; the icon stays stored in the superclass, so it
    // shows again whenever showIcon is true.
    return showIcon ? super.getIcon() : null;
  }

  public Icon getPressedIcon() {
    // The pressed, rollover, selected and disabled getters all return the default icon, not a
    // state-specific one.
    return showIcon ? super.getIcon() : null;
  }

  public Icon getRolloverIcon() {
    return showIcon ? super.getIcon() : null;
  }

  public Icon getSelectedIcon() {
    return showIcon ? super.getIcon() : null;
  }

  public Icon getDisabledIcon() {
    return showIcon ? super.getIcon() : null;
  }

}
