package com.belsatro.util.swing;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Creates separators for toolbars.
 */
public class BelsatroSeparators
{
    private BelsatroSeparators()
    {
    }

    /**
     * Creates a vertical single line separator with the given gap on each side.
     *
     * @param gap the empty space left and right of the line, in pixels
     * @return the separator component
     */
    public static JComponent createSingleLineSeparator(int gap)
    {
        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        // The gaps are empty border on the left and right, so the line stays centred between them.
        separator.setBorder(BorderFactory.createEmptyBorder(0, gap, 0, gap));
        // The width is capped at the two-pixel line plus both gaps, so a toolbar cannot stretch
        // it; gap 4 gives 10 pixels. The height is unbounded.
        separator.setMaximumSize(new Dimension(2 + 2 * gap, Integer.MAX_VALUE));
        return separator;
    }
}
