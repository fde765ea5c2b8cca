/*
 * Tests the drag-and-drop helpers. A JTable and a JTree using the DnD-aware UIs keep their current
 * selection when a mouse button is pressed on another row, and only move the selection on release.
 * DropDesktopPane passes dropped data to processDrop only when it offers the pane's supported
 * flavor. Events are built and dispatched directly, so no real drag or window-system input is
 * involved.
 */
package com.belsatro.util.swing.dnd;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DnDTest
{
    /**
     * Dispatches a single left-button event of the given type at the point, with a click count of
     * 1 and no popup trigger.
     */
    private static void click(JComponent c, int id, Point p)
    {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1,
                false, MouseEvent.BUTTON1));
    }

    @Test
    public void tableAndTreeKeepTheSelectionUntilTheMouseIsReleased() throws Exception
    {
        final String[] out = new String[4];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                JTable table = new JTable(new Object[][] {{"a"}, {"b"}, {"c"}}, new Object[] {"col"});
                table.setUI(new DnDAwareTableUI());
                JTree tree = new JTree(new Object[] {"x", "y", "z"});
                // createUI returns a ComponentUI, which is cast to install the DnD-aware tree UI.
                tree.setUI((DnDAwareTreeUI) DnDAwareTreeUI.createUI(tree));
                JPanel panel = new JPanel();
                panel.add(table);
                panel.add(tree);
                JFrame frame = new JFrame();
                frame.getContentPane().add(panel);
                frame.pack();
                frame.setVisible(true);
                // Both components start with row 0 selected, which gives the press a selection to
                // leave unchanged.
                table.setRowSelectionInterval(0, 0);
                tree.setSelectionRow(0);

                // A point 2 px inside row 2's cell, well away from the row border.
                Rectangle cell = table.getCellRect(2, 0, true);
                Point p = new Point(cell.x + 2, cell.y + 2);
                // After the press the table still reports row 0. Only the release moves it to row
                // 2, and the tree repeats this, giving "0 2 0 2".
                click(table, MouseEvent.MOUSE_PRESSED, p);
                out[0] = "" + table.getSelectedRow();
                click(table, MouseEvent.MOUSE_RELEASED, p);
                out[1] = "" + table.getSelectedRow();

                Rectangle row = tree.getRowBounds(2);
                p = new Point(row.x + 2, row.y + 2);
                click(tree, MouseEvent.MOUSE_PRESSED, p);
                // For the tree, the lead selection row is checked rather than the selected row.
                out[2] = "" + tree.getLeadSelectionRow();
                click(tree, MouseEvent.MOUSE_RELEASED, p);
                out[3] = "" + tree.getLeadSelectionRow();
                frame.dispose();
            }
        });
        assertEquals("0 2 0 2", out[0] + " " + out[1] + " " + out[2] + " " + out[3]);
    }

    @Test
    public void dropHandsTheTransferredObjectToProcessDrop() throws Exception
    {
        final List dropped = new ArrayList();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // The anonymous subclass collects each dropped object instead of placing it on the
                // desktop.
                DropDesktopPane pane = new DropDesktopPane(DataFlavor.stringFlavor) {
                    public void processDrop(Object obj) { dropped.add(obj); }
                };
                final Transferable text = new StringSelection("dropped text");
                // A hand-built drop event whose getTransferable returns the StringSelection
                // directly, so the drop target is exercised without any drag gesture.
                pane.getDropTarget().drop(new DropTargetDropEvent(pane.getDropTarget().getDropTargetContext(),
                        new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    public Transferable getTransferable() { return text; }
                });
                // After the supported flavor changes to images, the same text drop no further
                // reaches processDrop, so the list keeps its single entry.
                pane.setSupportedFlavor(DataFlavor.imageFlavor);
                pane.getDropTarget().drop(new DropTargetDropEvent(pane.getDropTarget().getDropTargetContext(),
                        new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                    public Transferable getTransferable() { return text; }
                });
            }
        });
        assertEquals("[dropped text]", dropped.toString());
    }
}
