/*
 * Toolbar toggle button that, on each click, asks a MenuComponentFactory for the popup menu of a
 * named menu and Context and shows it. Its content is laid out left to right: a label that holds
 * the button's icon, then a small drawn arrow. setIcon is sent to that label instead of the
 * button, and on rollover a two-tone divider is drawn at the label's right edge. showPopup opens
 * the menu under the button, or above it when it would run past the bottom of the screen.
 */
package com.belsatro.util.swing.action;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class PopupMenuButton extends NonUglyActionJToggleButton {
  public PopupMenuButton(final Context context, final MenuComponentFactory mcf,
      final String menuName) {
    super(new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        showPopup(mcf, context, menuName, e);
      }
    });
    setContentAreaFilled(false);
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    super.setIcon(null);
    // setIcon can already run inside the superclass constructor, and dummyLabel has no initializer
    // that would reset it, so the label may exist already.
    if (null == dummyLabel) {
      dummyLabel = new JLabel();
    }
    add(dummyLabel);
    add(new JLabel(new Icon() {
      public void paintIcon(Component c, Graphics g, int x,
          int y) {
        g.setColor(c.getForeground());
        g.translate(x + 3, y);
        // A filled downward triangle from x 0 to 5 with its tip at (2,3), moved 3 pixels right
        // inside the 11-pixel-wide icon.
        g.fillPolygon(new int[] {0, 5, 2, 0}, new int[] {0, 0, 3, 0}, 4);
      }

      public int getIconWidth() {
        return 11;
      }

      public int getIconHeight() {
        return 4;
      }
    }));
    setIcon(getIcon());
    setText(null);
  }

  private JLabel dummyLabel;
  
  public void setIcon(Icon defaultIcon) {
    if (null == dummyLabel) {
      dummyLabel = new JLabel();
    }
    dummyLabel.setIcon(defaultIcon);
  }

  protected void paintBorder(Graphics g) {
    super.paintBorder(g);
    if (getModel().isRollover()) {
      int h = getHeight();
      // The label is laid out first, starting at x 0, so its width is the x position just right of
      // the icon.
      int x = dummyLabel.getWidth();
      g.setColor(getBackground().darker());
      g.drawLine(x, 0, x, h);
      g.setColor(getBackground().brighter());
      g.drawLine(x + 1, 0, x + 1, h - 2);
    }
  }

  protected static void showPopup(MenuComponentFactory mcf, Context context,
      String menuName, ActionEvent e) {
    JComponent c = (JComponent) e.getSource();
    JPopupMenu cm = mcf.getContextMenu(menuName, context);
    Dimension csize = c.getSize();
    // The preferred size, since a popup never shown still reports size 0.
    Dimension msize = cm.getPreferredSize();
    int y;
    int cy = c.getLocationOnScreen().y;
    if (cy + csize.height + msize.height > Toolkit.getDefaultToolkit()
        .getScreenSize().height) {
      // Relative to the button: cy 700, menu height 120 gives 580 minus 700, so the menu opens
      // at y = -120, ending at the button's top; the Math.max stops it above the screen top.
      y = Math.max(0, -msize.height + cy) - cy;
    } else {
      // When the menu fits, it opens flush under the button.
      y = csize.height;
    }
    cm.show(c, 0, y);
  }
}
