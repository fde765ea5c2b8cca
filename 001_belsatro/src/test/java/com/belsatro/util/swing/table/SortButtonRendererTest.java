/*
 * Drives SortButtonRenderer with a table whose model reports a sort direction and priority for
 * each column. It checks the icon, text, alignment and pressed state the renderer sets for header
 * cells. Each getTableCellRendererComponent call reconfigures the same renderer, so every check
 * reads its state right after the call it follows.
 */
package com.belsatro.util.swing.table;

import static org.junit.Assert.*;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class SortButtonRendererTest
{
    /** Column 0 sorted down first, column 1 sorted up second, column 2 unsorted. */
    static class SortedModel extends DefaultTableModel implements SortableTableModel
    {
        SortedModel() { super(new Object[][] {{"a", Integer.valueOf(1), "x"}}, new Object[] {"name", "count", "other"}); }
        public Class getColumnClass(int column) { return column == 1 ? Integer.class : String.class; }
        public int getSortDirection(int column) { return column == 0 ? 1 : column == 1 ? -1 : 0; }
        public int getSortPriority(int column) { return column; }
    }

    @Test
    public void headerShowsSortDirectionPriorityAndPressedColumn()
    {
        JTable table = new JTable(new SortedModel());
        SortButtonRenderer renderer = new SortButtonRenderer();
        // Marks column 1 as pressed, so the model's pressed state is expected only while rendering
        // that column.
        renderer.setPressedColumn(1);

        renderer.getTableCellRendererComponent(table, "name", false, false, -1, 0);
        Icon down = renderer.getIcon();
        assertNotNull(down);
        assertEquals("name", renderer.getText());
        // The String column renders left-aligned; the Integer column below is expected
        // right-aligned.
        assertEquals(SwingConstants.LEFT, renderer.getHorizontalAlignment());
        assertFalse(renderer.getModel().isPressed());

        renderer.getTableCellRendererComponent(table, "count", false, false, -1, 1);
        assertNotNull(renderer.getIcon());
        // Another icon object is expected for the column with the other direction and priority.
        assertNotSame(down, renderer.getIcon());
        assertEquals(SwingConstants.RIGHT, renderer.getHorizontalAlignment());
        assertTrue(renderer.getModel().isPressed());

        // the view order differs from the model order after a column move
        table.moveColumn(2, 0);
        renderer.getTableCellRendererComponent(table, null, false, false, -1, 0);
        assertNull(renderer.getIcon());
        assertEquals("", renderer.getText());
    }
}
