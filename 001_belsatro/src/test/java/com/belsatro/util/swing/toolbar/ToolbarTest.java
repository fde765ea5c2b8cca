/*
 * Exercises two docking components on the event dispatch thread. JToolBarWithDockEvents is floated
 * and docked through its BasicToolBarUI, while a DockListener records each dock state in the same
 * list as the floating flag read between the calls. FloatingSplitPaneComponent is floated out of a
 * JSplitPane into its own frame at a given location and size, then docked back. Observations are
 * collected inside the Runnable and compared as one list string after invokeAndWait returns.
 */
package com.belsatro.util.swing.toolbar;

import static org.junit.Assert.*;

import com.belsatro.util.swing.event.DockEvent;
import com.belsatro.util.swing.event.DockListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicToolBarUI;

import org.junit.Test;

public class ToolbarTest
{
    @Test
    public void toolbarTellsListenersWhenItFloatsAndDocks() throws Exception
    {
        // A raw list holds both the Integer dock states and a Boolean, so event order relative to
        // the floating check is kept in one sequence.
        final List states = new ArrayList();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                JFrame frame = new JFrame();
                JToolBarWithDockEvents toolbar = new JToolBarWithDockEvents("tools");
                toolbar.add(new JButton("b"));
                toolbar.addDockListener(new DockListener() {
                    public void dockingStateChanged(DockEvent e) { states.add(Integer.valueOf(e.getDockState())); }
                });
                frame.getContentPane().add(toolbar, BorderLayout.NORTH);
                frame.pack();
                frame.setVisible(true);
                BasicToolBarUI ui = (BasicToolBarUI) toolbar.getUI();
                // The expected order puts FLOATED before the recorded true, so the listener is
                // called during setFloating itself.
                ui.setFloating(true, null);
                states.add(Boolean.valueOf(ui.isFloating()));
                // Docking back must add DOCKED as the last entry.
                ui.setFloating(false, new Point(0, 0));
                frame.dispose();
            }
        });
        // The expected string is built from the DockEvent constants, so it holds whatever values
        // they have.
        assertEquals("[" + DockEvent.FLOATED + ", true, " + DockEvent.DOCKED + "]", states.toString());
    }

    @Test
    public void splitPaneComponentFloatsIntoItsFrameAndDocksBack() throws Exception
    {
        final Object[] out = new Object[7];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                FloatingSplitPaneComponent component = new FloatingSplitPaneComponent(new JTree());
                component.setFloatingFrameTitle("Tree");
                JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, component, new JLabel("right"));
                JFrame frame = new JFrame();
                frame.getContentPane().add(split);
                frame.setSize(400, 300);
                frame.setVisible(true);
                split.setDividerLocation(120);

                // Floats at frame origin (30, 40) with size 240 by 180; out[6] expects exactly
                // these bounds on the floating frame.
                component.setFloating(true, new Point(30, 40), new Dimension(240, 180));
                out[0] = Boolean.valueOf(component.isFloating());
                // After floating, the window ancestor is the floating frame, and the component
                // must sit directly in its content pane.
                RootPaneContainer floating = (RootPaneContainer) SwingUtilities.getWindowAncestor(component);
                out[1] = floating == null ? null : Boolean.valueOf(component.getParent() == floating.getContentPane());
                out[2] = ((JFrame) floating).getTitle();
                out[3] = Boolean.valueOf(((JFrame) floating).isVisible());
                out[6] = ((JFrame) floating).getBounds();

                // Docking back must restore the component as the split pane's left component;
                // out[5] is false only if the component no longer floats and the floating frame is
                // no longer displayable.
                component.setFloating(false);
                out[4] = Boolean.valueOf(split.getLeftComponent() == component);
                out[5] = Boolean.valueOf(component.isFloating() || ((JFrame) floating).isDisplayable());
                frame.dispose();
            }
        });
        // Arrays.asList gives list-style toString output, with the Rectangle shown through its own
        // toString.
        assertEquals("[true, true, Tree, true, true, false, " + new Rectangle(30, 40, 240, 180) + "]", Arrays.asList(out).toString());
    }
}
