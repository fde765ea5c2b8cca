package com.belsatro.util.layout;

/**
 * The Clearthought TableLayout under the package name the callers use.
 *
 * @see TableLayoutConstants
 */
public class TableLayout extends info.clearthought.layout.TableLayout
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an instance of TableLayout.
     *
     * @param size widths of columns and heights of rows in the format
     *             <code>{{col0, col1, ...}, {row0, row1, ...}}</code>
     */
    public TableLayout(double[][] size)
    {
        // Columns come first and rows second; {{100, 200}, {20}} is two columns and one row.
        super(size);
    }
}
