package com.belsatro.util.swing.toolbar;

import javax.swing.JToolBar;

/**
 * The toolbar built by the menu component factory.
 */
public class EllipseJToolBar extends JToolBar
{
    /**
     * JToolBar is Serializable, so the subclass declares its own version id.
     */
    private static final long serialVersionUID = 1L;

    public EllipseJToolBar()
    {
        super();
    }
}
