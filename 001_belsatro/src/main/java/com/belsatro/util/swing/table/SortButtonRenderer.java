package com.belsatro.util.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A SortButtonRenderer is used to render the Button that has Sort State
 * information. It also renders the last-selected column with a depressed
 * appearance and it draws a sort arrow that indicates sort priority and
 * direction.
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer
{
  /**
   * The depressed column (this is one of the column locations in the table).
   * Thus, it will be one of 0 ... number-of-columns - 1.
   */
  private int pressedColumn = -1;

  /**
   * The downIcon is a BevelArrowIcon that faces downwards, i.e., it looks like
   * a downward-bound arrow.
   */
  private BevelArrowIcon downIcon;

  /**
   * The upIcon is a BevelArrowIcon that faces upwards, i.e., it looks like an
   * upward-bound arrow.
   */
  private BevelArrowIcon upIcon;

  /**
   * Header renderer with no margin and the text left of the icon, so the sort arrow sits after the
   * column title.
   */
  public SortButtonRenderer()
  {
    setMargin(new Insets(0, 0, 0, 0));
    setHorizontalTextPosition(LEFT);

    Font f = getFont();
    // Forces a plain style on the button's font at the same size, so header text does not render
    // bold.
    setFont(new Font(f.getName(), Font.PLAIN, f.getSize()));

    // Both icons are built once and reused for every header cell; only their priority is changed
    // per call.
    downIcon = new BevelArrowIcon(BevelArrowIcon.DOWN);
    upIcon = new BevelArrowIcon(BevelArrowIcon.UP);
  }

  /**
   * Returns the default button renderer, which has been modified for the
   * purposes of rendering in the header of a table. It can indicate the
   * priority and direction of sort activity, and the column that was clicked
   * upon (the pressedColumn) is drawn depressed.
   *
   * @param table
   * @param value
   * @param isSelected
   * @param hasFocus
   * @param row
   * @param column
   * @return Component
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
          boolean isSelected, boolean hasFocus, int row, int column)
  {
    // The table model must be a SortableTableModel, otherwise this cast throws ClassCastException.
    SortableTableModel stm = (SortableTableModel) table.getModel();
    // Sort state is kept per model column, so the view index is converted first; otherwise
    // reordered columns would show another column's arrow.
    int modelColumnIndex = table.convertColumnIndexToModel(column);
    int direction = stm.getSortDirection(modelColumnIndex);

    // A positive direction shows the down arrow, a negative one the up arrow, and zero shows no
    // icon.
    if (direction > 0) {
      setIcon(downIcon);
      // The model's priority is shifted by one so the first sort key shows as 1; an icon priority
      // of 0 draws no digit.
      downIcon.setSortPriority(stm.getSortPriority(modelColumnIndex) + 1);
    } else if (direction < 0) {
      setIcon(upIcon);
      upIcon.setSortPriority(stm.getSortPriority(modelColumnIndex) + 1);
    } else {
      setIcon(null);
    }

    // Columns whose class is Number or a subclass are right-aligned, all others left-aligned.
    setHorizontalAlignment(Number.class.isAssignableFrom(table.getModel()
            .getColumnClass(modelColumnIndex)) ? RIGHT : LEFT);

    // A null header value renders as an empty title instead of throwing.
    setText((value == null) ? "" : value.toString());
    // This compares the view column index, while the sort state above uses the model index.
    boolean isPressed = (column == pressedColumn);
    // Pressed and armed together give the sunken look; every other column is reset here because
    // the one button is shared by all cells.
    getModel().setPressed(isPressed);
    getModel().setArmed(isPressed);

    return this;
  }

  /**
   * Sets the pressed column.
   * 
   * @param col
   */
  public void setPressedColumn(final int col)
  {
    pressedColumn = col;
  }

  /**
   * The BevelArrow Icon is an icon that was inspired by the javax.swing.plaf.
   * metal icons, but is not part of that package. This icon is drawn within
   * the header of the JTable in the style of a table sort indicator arrow and
   * can point upwards or downwards. The construction of these arrows is with a
   * polygon, from the upper-left, clockwise.
   */
  private class BevelArrowIcon implements Icon
  {
    /**
     * The UP integer specifies that this icon should indicate priority by
     * drawing an upward-bound arrow.
     */
    public static final int UP = 0;

    /**
     * The DOWN integer specifies that this icon should indicate priority by
     * drawing a downward-bound arrow.
     */
    public static final int DOWN = 1;

    /**
     * The controlDkShadow is the color used for this arrow, based on the color
     * within the javax.swing.plaf.metal package.
     */
    private Color controlDkShadow = UIManager.getColor("controlDkShadow");

    /**
     * The size of the Icon that will be drawn.
     */
    private Dimension size;

    /**
     * The direction for this Icon.
     */
    private int direction;

    /**
     * The sortPriority is the priority for this Icon (0 for none, 1 for first,
     * 2 for secondary).
     */
    private int sortPriority;

    /**
     * It is used for printing text, specifically priority information.
     */
    private Rectangle2D stringBounds;

    /**
     * This is used to get the metrics for line drawing to draw the priority
     * information within the arrow icon.
     */
    private LineMetrics lineMetrics;

    /**
     * The downArrow Polygon is the downward-bound arrow.
     */
    private Polygon downArrow;

    /**
     * The upArrow Polygon is the upward-bound arrow.
     */
    private Polygon upArrow;

    /**
     * This creates the appropriately shaped Polygon that will be used for
     * drawing this Icon. We're drawing from the upper-left down, as Java's
     * Graphics uses the upper-left drawing coord as 0, 0.
     * 
     * @param indDirection
     */
    public BevelArrowIcon(final int indDirection)
    {
      direction = indDirection;

      // The arrow is sized from the bounds of the digit "2" in the renderer's current font, with a
      // render context that has no transform, antialiasing or fractional metrics.
      stringBounds = getFont().getStringBounds(
              "2",
              new FontRenderContext(null, false, false));
      lineMetrics = getFont().getLineMetrics(
              "2",
              new FontRenderContext(null, false, false));

      // The width holds the arrow plus a digit of the same width and 1 pixel of spacing; the
      // height is the larger of digit width and height. For example, a digit 7 wide and 13 high
      // gives a 15 x 13 icon.
      size = new Dimension(2 * (int) stringBounds.getWidth() + 1, Math.max(
              (int) stringBounds.getWidth(), (int) stringBounds.getHeight()));

      int w = (int) stringBounds.getWidth();
      // An odd width lets the tip sit exactly at the centre; an 8 pixel digit becomes a 7 pixel
      // base with its tip at x = 3.
      if (w % 2 == 0) {
        w--;
      }

      int w2 = (w) / 2;

      int x = 0;
      int x2 = w - 1;
      // This centres the arrow vertically: with height 13 and w2 = 3, y = (13 - 3) / 2 - 1 = 4.
      int y = (((size.height - w2) / 2)) - 1;

      downArrow = new Polygon();
      downArrow.addPoint(x, y);
      downArrow.addPoint(x2, y);
      downArrow.addPoint(w2, w2 + y);

      upArrow = new Polygon();
      upArrow.addPoint(x, w2 + y);
      upArrow.addPoint(x2, w2 + y);
      upArrow.addPoint(w2, y);
    }

    /**
     * Paints the Icon on the given Graphics with the appropriate direction and
     * priority.
     * 
     * @param c
     * @param g
     * @param x
     * @param y
     */
    @Override
    public void paintIcon(final Component c, final Graphics g, int x, int y)
    {
      g.setColor(controlDkShadow);
      // The polygons are built at the origin, so the graphics are moved to the icon's position and
      // moved back at the end.
      g.translate(x, y);

      g.drawPolygon((direction == DOWN) ? downArrow : upArrow);
      g.fillPolygon((direction == DOWN) ? downArrow : upArrow);
      // A digit is drawn only for a positive priority; it is placed right of the arrow, with its
      // baseline at the ascent so it fits inside the icon.
      if (getSortPriority() > 0) {
        g.drawString(
                Integer.toString(getSortPriority()),
                (int) stringBounds.getWidth() + 1,
                (int) lineMetrics.getAscent());
      }

      g.translate(-x, -y);
    }

    /**
     * Returns the icon's width.
     * 
     * @return an int specifying the fixed width of the icon.
     */
    @Override
    public int getIconWidth()
    {
      return size.width;
    }

    /**
     * Returns the icon's height.
     * 
     * @return an int specifying the fixed height of the icon.
     */
    @Override
    public int getIconHeight()
    {
      return size.height;
    }

    /**
     * Set the sortPriority for this icon. 0 indicates no sort-priority (just
     * direction), 1 indicates primary sort priority, and 2 or higher indicates
     * secondary or higher-order sort priority.
     * 
     * @param priority
     */
    public void setSortPriority(final int priority)
    {
      sortPriority = priority;
    }

    /**
     * Returns the sortPriority for this icon. 0 indicates no sort-priority
     * (just direction), 1 indicates primary sort priority, and 2 or higher
     * indicates secondary or higher-order sort priority.
     */
    public int getSortPriority()
    {
      return sortPriority;
    }
  }
}
