package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.BevelBorder;

/**
 * A thin bevel border for buttons that follows the button model: with
 * {@link #AUTO_SELECT} it is lowered while the button is selected or pressed, with
 * {@link #AUTO_ROLLOVER} it is raised only on rollover. Without flags it is always raised.
 */
public class SlickBevelBorder extends BevelBorder
{
    private static final long serialVersionUID = 1L;

    /** Lower the bevel while the button is selected or pressed. */
    public static final int AUTO_SELECT = 1;

    /** Show the raised bevel only while the mouse is over the button. */
    public static final int AUTO_ROLLOVER = 2;

    private final int flags;

    public SlickBevelBorder(int flags)
    {
        super(RAISED);
        this.flags = flags;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        int type = RAISED;
        boolean paint = true;
        if (c instanceof AbstractButton)
        {
            ButtonModel model = ((AbstractButton) c).getModel();
            if ((flags & AUTO_ROLLOVER) != 0)
            {
                paint = model.isRollover();
            }
            // A press counts only while the button is armed, so dragging off a pressed button
            // shows it raised again.
            if ((flags & AUTO_SELECT) != 0 && (model.isSelected() || (model.isPressed() && model.isArmed())))
            {
                type = LOWERED;
                // Selection or press overrides rollover, so a selected button shows its bevel even
                // without the mouse over it.
                paint = true;
            }
        }
        if (!paint)
        {
            return;
        }
        if (type == RAISED)
        {
            paintRaisedBevel(c, g, x, y, width, height);
        }
        else
        {
            paintLoweredBevel(c, g, x, y, width, height);
        }
    }

    public Insets getBorderInsets(Component c, Insets insets)
    {
        // One pixel on each side, matching the one-pixel bevel; the insets passed in are filled
        // and returned.
        insets.set(1, 1, 1, 1);
        return insets;
    }

    public boolean isBorderOpaque()
    {
        // Not opaque, because with rollover the border is often left unpainted.
        return false;
    }

    protected void paintRaisedBevel(Component c, Graphics g, int x, int y, int width, int height)
    {
        paintBevel(g, x, y, width, height, getHighlightOuterColor(c), getShadowOuterColor(c));
    }

    protected void paintLoweredBevel(Component c, Graphics g, int x, int y, int width, int height)
    {
        // The colours are swapped, so the shadow falls on the top and left.
        paintBevel(g, x, y, width, height, getShadowOuterColor(c), getHighlightOuterColor(c));
    }

    /** Draws a one pixel bevel: top and left lines in one colour, bottom and right in the other. */
    private static void paintBevel(Graphics g, int x, int y, int width, int height, Color topLeft, Color bottomRight)
    {
        g.setColor(topLeft);
        // The top and left lines stop one pixel short of the far corners, which the bottom and
        // right lines cover.
        g.drawLine(x, y, x + width - 2, y);
        g.drawLine(x, y, x, y + height - 2);
        g.setColor(bottomRight);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    }
}
