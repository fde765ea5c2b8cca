/*
 * Contract for building a toolbar, menu or popup menu for a named node against a Context, and for
 * listing that node's actions.
 */
package com.belsatro.util.swing.action;

import java.util.Collection;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public interface MenuComponentFactory {
  public JToolBar getToolbar(String nodeName, Context context);

  public JMenu getMenu(String nodeName, Context context);

  public JPopupMenu getContextMenu(String nodeName, Context context);

  public Collection getActions(String nodeName);
}
