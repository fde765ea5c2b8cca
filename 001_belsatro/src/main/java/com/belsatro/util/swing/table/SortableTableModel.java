package com.belsatro.util.swing.table;

import javax.swing.table.TableModel;

/**
 * A table model that knows how its columns are sorted.
 */
public interface SortableTableModel extends TableModel
{
    /**
     * Returns the sort direction of a model column: greater than 0 for
     * descending (down arrow), less than 0 for ascending (up arrow), 0 for unsorted.
     */
    public int getSortDirection(int column);

    /**
     * Returns the priority of a sorted model column, 0 being the first sort key.
     */
    public int getSortPriority(int column);
}
