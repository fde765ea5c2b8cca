/*
 * Tests that the action-bound buttons and menu items follow a CommandAction as its context
 * changes: they select when the command reports checked, and the visibility-enabled kinds hide
 * when it is disabled. The widgets also take their text, tooltip and icon from the action as
 * configured. A PopupJToggleButton shows the icon of its button group's selected item and opens
 * its popup on a mouse press.
 */
package com.belsatro.util.swing.action;

import static org.junit.Assert.*;

import com.belsatro.util.swing.JButtonGroup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WidgetsTest
{
    /** Valid while the context is not empty, checked while it holds "on". */
    static class ToggleCommand extends AbstractCommand
    {
        public boolean checkDeeply(Collection args) { return !args.isEmpty(); }
        protected void doExecute(Collection args) { }
        public boolean isChecked(Collection args) { return args.contains("on"); }
    }

    /**
     * Returns a new 8×8 image icon. The tests compare icons by identity, never by their pixels.
     */
    static Icon icon(Color color)
    {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(color);
        return new ImageIcon(image);
    }

    @Test
    public void actionBoundWidgetsFollowCheckedAndEnabled() throws Exception
    {
        final String[] out = new String[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                Context context = new Context(new JPanel(), Context.NO_CHILDREN);
                CommandAction action = new CommandAction(context, Arrays.asList(new Object[] {new ToggleCommand()}),
                        "toggle", "Toggle", "Short text", "Long text", icon(Color.RED), null, null, 0, null);
                AbstractButton[] widgets = {new ActionJCheckboxMenuItem(action), new ActionJRadioMenuItem(action),
                        new ActionJRadioButton(action), new ActionJToggleButton(action),
                        new VisibilityEnabledJCheckboxMenuItem(action), new VisibilityEnabledJRadioMenuItem(action),
                        new NonUglyActionJToggleButton(action)};
                VisibilityEnabledJMenuItem hiding = new VisibilityEnabledJMenuItem(action);
                IconJMenuItem withIcon = new IconJMenuItem(action, true);
                IconJMenuItem withoutIcon = new IconJMenuItem(action, false);
                context.add("on");
                StringBuilder s = new StringBuilder();
                // With "on" in the context, all seven widgets are selected and visible, and the
                // hiding item is visible too, which gives eight "true" values.
                for (int i = 0; i < widgets.length; i++) s.append(widgets[i].isSelected()).append(widgets[i].isVisible() ? "" : "-hidden").append(' ');
                s.append(hiding.isVisible());
                // ["off"] keeps the context non-empty, so the action stays enabled, but every
                // widget turns unselected.
                context.replace(Arrays.asList(new Object[] {"off"}));
                for (int i = 0; i < widgets.length; i++) s.append(' ').append(widgets[i].isSelected());
                out[0] = s.toString();
                // An empty context disables the action, so the visibility-enabled items hide. The
                // icon item takes its text from the short text and its tooltip from the long text,
                // it omits the icon when built with false, and the non-ugly toggle button shows no
                // text.
                context.clear();
                out[1] = hiding.isVisible() + " " + widgets[4].isVisible() + " " + withIcon.getText() + " "
                        + withIcon.getToolTipText() + " " + (withIcon.getIcon() != null) + " " + withoutIcon.getIcon()
                        + " [" + widgets[6].getText() + "]";
            }
        });
        assertEquals("true true true true true true true true false false false false false false false", out[0]);
        assertEquals("false false Short text Long text true null []", out[1]);
    }

    @Test
    public void popupToggleButtonOpensItsMenuAndShowsTheGroupSelection() throws Exception
    {
        final Object[] out = new Object[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                final Icon first = icon(Color.BLUE);
                final Icon second = icon(Color.GREEN);
                Action main = new AbstractAction("main", first) { public void actionPerformed(ActionEvent e) { } };
                Action other = new AbstractAction("other", second) { public void actionPerformed(ActionEvent e) { } };
                JPopupMenu popup = new JPopupMenu();
                ActionJRadioMenuItem item1 = new ActionJRadioMenuItem(main);
                ActionJRadioMenuItem item2 = new ActionJRadioMenuItem(other);
                popup.add(item1);
                popup.add(item2);
                JButtonGroup group = new JButtonGroup(new AbstractButton[] {item1, item2});
                // The popup carries its group under the client property "ButtonGroup", which the
                // button is expected to find there.
                popup.putClientProperty("ButtonGroup", group);

                JFrame frame = new JFrame();
                PopupJToggleButton button = new PopupJToggleButton(main, popup);
                frame.getContentPane().add(button);
                frame.pack();
                frame.setVisible(true);
                // Selecting the second item switches the button's icon to that item's action icon.
                group.setSelected(item2, true);
                out[0] = Boolean.valueOf(button.getIcon() == second);
                // A right-button press at (2, 2) marked as a popup trigger, which is expected to
                // open the popup with the button as its invoker.
                button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        2, 2, 1, true, MouseEvent.BUTTON3));
                out[1] = Boolean.valueOf(popup.isVisible());
                out[2] = popup.getInvoker();
                popup.setVisible(false);
                frame.dispose();
            }
        });
        assertEquals(Boolean.TRUE, out[0]);
        assertEquals(Boolean.TRUE, out[1]);
        assertTrue(out[2] instanceof PopupJToggleButton);
    }
}
