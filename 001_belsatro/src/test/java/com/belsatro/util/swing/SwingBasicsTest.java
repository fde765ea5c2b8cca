/*
 * Tests ContainerUtilities walks over a component tree, JButtonGroup selection and change events,
 * the title bar painted by TitledPanel, and TGASwingUtil. The TGASwingUtil tests switch the
 * utility on with setActive, run code through invokeAndWait and invokeLater, then switch it off
 * and call destroy and init so later tests start fresh. One test checks that work queued for a
 * thread group still runs after the group is destroyed, and that later work runs as well.
 */
package com.belsatro.util.swing;

import static org.junit.Assert.*;

import com.belsatro.util.Reloadable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.TextAction;

import org.junit.Test;

public class SwingBasicsTest
{
    static class ReloadablePanel extends JPanel implements Reloadable
    {
        /**
         * Set by destroy, so the test can see that destroyComponents reached this nested panel.
         */
        boolean destroyed;
        public void init() { }
        public void destroy() { destroyed = true; }
    }

    @Test
    public void destroyComponentsAndRemoveKeybindingWalkTheTree()
    {
        JPanel root = new JPanel();
        ReloadablePanel inner = new ReloadablePanel();
        JTextField field = new JTextField();
        inner.add(field);
        root.add(inner);
        KeyStroke ks = KeyStroke.getKeyStroke("control F5");
        // The keystroke is bound at three levels: the field's UI input map, the field's own
        // focused map and the root's in-focused-window map. An action of the same name goes into
        // the parent of the field's UI action map.
        SwingUtilities.getUIInputMap(field, JPanel.WHEN_FOCUSED).put(ks, "refresh");
        field.getInputMap().put(ks, "refresh");
        root.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).put(ks, "refresh");
        ActionMap textActions = SwingUtilities.getUIActionMap(field).getParent();
        textActions.put("refresh", new TextAction("refresh") { public void actionPerformed(ActionEvent e) { } });

        // Walking down from root, this clears the keystroke from every map checked below and drops
        // the named action from the parent action map.
        ContainerUtilities.removeKeybinding(root, ks, new String[] {"refresh"});
        assertNull(field.getInputMap().get(ks));
        assertNull(root.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW).get(ks));
        assertNull(textActions.get("refresh"));

        // Calls destroy on the Reloadable panel and empties the children at each level of the
        // tree.
        ContainerUtilities.destroyComponents(root);
        assertTrue(inner.destroyed);
        assertEquals(0, inner.getComponentCount());
        assertEquals(0, root.getComponentCount());
    }

    @Test
    public void buttonGroupSelectsClearsAndTellsListeners()
    {
        JToggleButton a = new JToggleButton("a");
        JToggleButton b = new JToggleButton("b");
        JButtonGroup group = new JButtonGroup(new JToggleButton[] {a, b});
        final List events = new ArrayList();
        group.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) { events.add(e.getSource()); }
        });

        group.setSelected(a, true);
        int fired = events.size();
        assertTrue(fired > 0);
        assertSame(group, events.get(0));
        // Selecting the already selected a again fires no further events.
        group.setSelected(a, true);
        assertEquals(fired, events.size());
        assertSame(a, group.getSelected());
        assertTrue(a.isSelected());

        // A click on b through the button itself moves the group's selection and deselects a.
        b.doClick();
        assertSame(b, group.getSelected());
        assertFalse(a.isSelected());
        assertTrue(events.size() > fired);
        fired = events.size();

        // clearSelection deselects both buttons but keeps them both in the group, and it fires a
        // change.
        group.clearSelection();
        assertFalse(a.isSelected() || b.isSelected());
        assertFalse(group.isSelected(b));
        assertEquals(2, group.getButtonCount());
        assertTrue(events.size() > fired);
        // a click after the clear selects again
        a.doClick();
        assertSame(a, group.getSelected());
        assertTrue(group.isSelected(a));

        // a group made after another group's clearSelection selects as usual
        JToggleButton c = new JToggleButton("c");
        // A separate group is built to show it is unaffected by the first group's clearSelection.
        JButtonGroup other = new JButtonGroup(new JToggleButton[] {c});
        other.setSelected(c, true);
        assertSame(c, other.getSelected());
    }

    @Test
    public void titledPanelPaintsTitleBarWithTitle() throws Exception
    {
        final BufferedImage image = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
        final TitledPanel[] panel = new TitledPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                JFrame frame = new JFrame();
                panel[0] = new TitledPanel(new JButton("content"), "Title");
                frame.getContentPane().add(panel[0]);
                frame.setSize(200, 80);
                frame.validate();
                panel[0].setSize(200, 80);
                panel[0].validate();
                // The panel is laid out at 200 by 80 and painted into the image, and the frame is
                // disposed before the pixels are read.
                panel[0].paint(image.getGraphics());
                frame.dispose();
            }
        });
        PanelTitleBar bar = (PanelTitleBar) panel[0].getComponent(0);
        assertEquals("Title", ((JLabel) bar.getComponent(0)).getText());
        Color background = UIManager.getColor("InternalFrame.inactiveTitleBackground");
        // OR with 0xff000000 makes the alpha opaque, as getRGB reports it for a TYPE_INT_RGB
        // image. The pixel sits one in from the bar's top-left corner.
        assertEquals(background.getRGB() | 0xff000000, image.getRGB(bar.getX() + 1, bar.getY() + 1));
    }

    @Test
    public void destroyedGroupFinishesQueuedWorkAndLaterWorkGetsNewWorkers() throws Exception
    {
        TGASwingUtil.setActive(true);
        try {
            final ThreadGroup group = new ThreadGroup("destroyed");
            final CountDownLatch started = new CountDownLatch(1);
            final CountDownLatch release = new CountDownLatch(1);
            final boolean[] ran = new boolean[2];
            // The first task holds the group's worker until release fires, and started confirms it
            // is running.
            start(() -> TGASwingUtil.invokeAndWait(group, () -> {
                started.countDown();
                try { release.await(); } catch (InterruptedException e) { }
            }));
            assertTrue(started.await(5, TimeUnit.SECONDS));
            // a second call waits in the queue while the first one runs
            Thread queued = start(() -> TGASwingUtil.invokeAndWait(group, () -> ran[0] = true));
            while (queued.getState() != Thread.State.WAITING) Thread.sleep(10);
            // Destroying the group while one task runs and another waits must not drop the queued
            // task. A call made after destroy runs too.
            TGASwingUtil.destroy(group);
            release.countDown();
            queued.join(10000);
            assertTrue(ran[0]);
            Thread later = start(() -> TGASwingUtil.invokeAndWait(group, () -> ran[1] = true));
            later.join(10000);
            assertTrue(ran[1]);
        }
        finally {
            TGASwingUtil.setActive(false);
        }
        // destroy followed by init resets the utility's global state for later tests.
        TGASwingUtil.destroy();
        TGASwingUtil.init();
    }

    private static Thread start(Runnable code)
    {
        Thread t = new Thread(code);
        // Daemon threads cannot keep the JVM alive if a task hangs.
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void invokeRunsOnTheEventThreadWhetherActiveOrNot() throws Exception
    {
        // The first pass runs with the utility inactive and the second with it active.
        for (int i = 0; i < 2; i++) {
            TGASwingUtil.setActive(i == 1);
            try {
                final boolean[] onEdt = new boolean[1];
                // invokeAndWait returns the exception thrown by the code instead of throwing it.
                Throwable t = TGASwingUtil.invokeAndWait(new Runnable() {
                    public void run()
                    {
                        onEdt[0] = SwingUtilities.isEventDispatchThread();
                        throw new IllegalStateException("from code");
                    }
                });
                assertTrue(onEdt[0]);
                assertEquals("from code", t.getMessage());

                final CountDownLatch later = new CountDownLatch(1);
                TGASwingUtil.invokeLater(new Runnable() {
                    public void run() { if (SwingUtilities.isEventDispatchThread()) later.countDown(); }
                });
                // invokeLater is asynchronous, so the latch waits up to 5 seconds for the run on
                // the event thread.
                assertTrue(later.await(5, TimeUnit.SECONDS));
            }
            finally {
                TGASwingUtil.setActive(false);
            }
        }
        TGASwingUtil.destroy();
        TGASwingUtil.init();
    }
}
