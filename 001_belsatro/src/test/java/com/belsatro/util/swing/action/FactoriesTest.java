/*
 * Tests for the properties-driven factories. They check that DefaultActionFactory builds
 * CommandActions with their text, keys and icon and registers a key binding on the context's
 * owner, and that DefaultMenuComponentFactory builds a menu, context menu, toolbar and menubar
 * from one definition. PopupMenuButton opens the factory's context menu, placed above itself when
 * the button sits at the bottom of the screen. The describe helper turns a component tree into a
 * string of simple class names for the assertions.
 */
package com.belsatro.util.swing.action;

import static org.junit.Assert.*;

import com.belsatro.util.swing.toolbar.EllipseJToolBar;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FactoriesTest
{
    /**
     * Produces a space-separated list of child class names. Submenus expand recursively to
     * "JMenu(text:children)", and a component with no children gives an empty string.
     */
    private static String describe(JComponent c)
    {
        StringBuilder s = new StringBuilder();
        // A JMenu keeps its items in its popup, so getMenuComponents is needed here. getComponents
        // on a menu would not list them.
        Object[] items = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (int i = 0; i < items.length; i++) {
            String name = items[i].getClass().getSimpleName();
            if (items[i] instanceof JMenu) name += "(" + ((JMenu) items[i]).getText() + ":" + describe((JMenu) items[i]) + ")";
            s.append(i > 0 ? " " : "").append(name);
        }
        return s.toString();
    }

    @Test
    public void actionFactoryBuildsActionsFromProperties() throws Exception
    {
        final Object[] out = new Object[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                JPanel owner = new JPanel();
                Context context = new Context(owner, Context.NO_CHILDREN);
                // The factory instance is obtained by resource name, and the action definitions
                // come from test-actions.properties.
                ActionFactory factory = DefaultActionFactory.getInstance("test-actions.properties");
                CommandAction echo = factory.getAction(context, "main.echo");
                // Joins the action's properties with "|". Before any selection the icon is
                // present, menuType is checkbox and the action is disabled.
                out[0] = echo.getValue(Action.NAME) + "|" + echo.getValue(Action.SHORT_DESCRIPTION) + "|"
                        + echo.getValue(Action.LONG_DESCRIPTION) + "|" + echo.getValue(Action.ACCELERATOR_KEY) + "|"
                        + echo.getValue(Action.MNEMONIC_KEY) + "|" + (echo.getValue(Action.SMALL_ICON) != null) + "|"
                        + echo.getValue("menuType") + "|" + echo.isEnabled() + "|" + echo.getCommands();
                // Once the context holds an object the action is enabled. The owner's
                // focused-window input map then binds Shift+F7 to the key "echo.", which the
                // action map resolves to this same action.
                context.add("selected");
                out[1] = owner.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_F7,
                        InputEvent.SHIFT_MASK)) + "|" + (owner.getActionMap().get("echo.") == echo) + "|" + echo.isEnabled();
                // "plain" is backed by a DummyCommand and is enabled here, while the definition
                // "hidden" yields no action at all.
                CommandAction plain = factory.getAction(context, "plain");
                out[2] = plain.getValue(Action.NAME) + "|" + plain.isEnabled() + "|"
                        + (plain.getCommands().iterator().next() instanceof DummyCommand) + "|"
                        + factory.getAction(context, "hidden");
            }
        });
        // The accelerator for Ctrl+E and the mnemonic 'E' as an int match the values the action
        // factory set.
        assertEquals("Echo|Echo it|Echoes the selection|" + KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK)
                + "|" + (int) 'E' + "|true|checkbox|false|[" + CommandsTest.EchoCommand.class.getName() + "]", out[0]);
        assertEquals("echo.|true|true", out[1]);
        assertEquals("Plain|true|true|null", out[2]);
    }

    @Test
    public void popupMenuButtonAtTheScreenBottomOpensItsMenuAboveItself() throws Exception
    {
        final JFrame frame = new JFrame();
        final PopupMenuButton button = new PopupMenuButton(new Context(new JPanel(), Context.NO_CHILDREN),
                DefaultMenuComponentFactory.getInstance("test-menus.properties"), "edit");
        // The frame is placed so its bottom edge meets the screen's bottom edge, leaving the popup
        // no room below the button.
        final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                frame.getContentPane().add(button);
                frame.pack();
                frame.setLocation(100, screenHeight - frame.getHeight());
                frame.setVisible(true);
            }
        });
        // Polls every 20 ms for up to 250 rounds, about five seconds, until the window manager has
        // placed the button's bottom edge on the screen's bottom edge. The loop can end without
        // that happening.
        for (int i = 0; i < 250 && !(button.isShowing() && button.getLocationOnScreen().y + button.getHeight() == screenHeight); i++) {
            Thread.sleep(20);
        }
        final int[] out = new int[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                button.doClick();
                // The first element of the selected path is the popup opened by the click.
                JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                out[0] = popup.getLocationOnScreen().y + popup.getHeight();
                out[1] = button.getLocationOnScreen().y;
                popup.setVisible(false);
                frame.dispose();
            }
        });
        // the menu ends where the button begins
        assertEquals(out[1], out[0]);
    }

    @Test
    public void menuFactoryBuildsMenuPopupToolbarAndMenubar() throws Exception
    {
        final String[] out = new String[6];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                Context context = new Context(new JPanel(), Context.NO_CHILDREN);
                DefaultMenuComponentFactory factory = DefaultMenuComponentFactory.getInstance("test-menus.properties");
                // The menu is titled Edit with mnemonic D. It holds a checkbox item, a separator,
                // an icon item and a submenu "extra.more".
                JMenu menu = factory.getMenu("edit", context);
                out[0] = menu.getText() + " " + (char) menu.getMnemonic() + " " + describe(menu);
                // Compared with getActions at 356, echo becomes a checkbox item, "|" becomes a
                // separator and plain becomes an icon item. "hidden" produces nothing, and the
                // StartSubMenu/EndSubMenu pair wraps plain in a submenu.
                out[1] = describe(factory.getContextMenu("edit", context));
                JToolBar toolbar = factory.getToolbar("tools", context);
                // The toolbar is an EllipseJToolBar with a toggle button, a separator and, at
                // index 2, a popup toggle button.
                out[2] = (toolbar instanceof EllipseJToolBar) + " " + describe(toolbar);
                PopupJToggleButton popupButton = (PopupJToggleButton) toolbar.getComponent(2);
                // The popup button's menu holds one icon item, and its action carries an icon.
                out[3] = describe(popupButton.popup) + " " + (popupButton.getAction().getValue(Action.SMALL_ICON) != null);
                JMenuBar bar = factory.getMenuBar("bar", context);
                out[4] = bar.getMenu(0).getText() + " " + describe(bar);
                // getActions returns the raw entry list, including the "|" separators and the
                // submenu start and end markers.
                out[5] = factory.getActions("edit").toString();
            }
        });
        assertEquals("Edit D ActionJCheckboxMenuItem Separator IconJMenuItem JMenu(extra.more:IconJMenuItem)", out[0]);
        assertEquals("ActionJCheckboxMenuItem Separator IconJMenuItem JMenu(extra.more:IconJMenuItem)", out[1]);
        assertEquals("true NonUglyActionJToggleButton JSeparator PopupJToggleButton", out[2]);
        assertEquals("IconJMenuItem true", out[3]);
        assertEquals("Edit JMenu(Edit:ActionJCheckboxMenuItem Separator IconJMenuItem JMenu(extra.more:IconJMenuItem))", out[4]);
        assertEquals("[echo, |, plain, hidden, {StartSubMenu=extra.more, plain, {EndSubMenu=extra.more]", out[5]);
    }

    @Test
    public void popupMenuButtonShowsTheFactorysContextMenu() throws Exception
    {
        final Object[] out = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                Context context = new Context(new JPanel(), Context.NO_CHILDREN);
                PopupMenuButton button = new PopupMenuButton(context,
                        DefaultMenuComponentFactory.getInstance("test-menus.properties"), "edit");
                JFrame frame = new JFrame();
                frame.getContentPane().add(button);
                frame.pack();
                frame.setVisible(true);
                // The click opens the factory's context menu, with this button as its invoker.
                button.doClick();
                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                JPopupMenu popup = (JPopupMenu) path[0];
                out[0] = Boolean.valueOf(popup.getInvoker() == button && popup.isVisible());
                out[1] = describe(popup);
                popup.setVisible(false);
                frame.dispose();
            }
        });
        assertEquals(Boolean.TRUE, out[0]);
        // The popup's items match getContextMenu("edit") exactly.
        assertEquals("ActionJCheckboxMenuItem Separator IconJMenuItem JMenu(extra.more:IconJMenuItem)", out[1]);
    }
}
