package com.belsatro.util.swing;

import com.belsatro.util.preferences.PreferenceStore;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * Base class of frames whose geometry is kept under their frame type. Holds the
 * preference store and the window icon shared by all such frames.
 */
public abstract class AbstractGeometryFrame extends JFrame
{
    private static final long serialVersionUID = 1L;

    /** The preference store shared by all frames, or null if none is set. */
    private static PreferenceStore preferenceStore = null;

    /** The icon shared by all frames, or null if none is set. */
    private static Image windowIcon = null;

    /**
     * Creates a new frame with the shared window icon.
     *
     * @param title the frame title
     */
    public AbstractGeometryFrame(String title)
    {
        super(title);

        // The icon is read only here; setting it later leaves existing frames unchanged.
        if (null != windowIcon)
        {
            setIconImage(windowIcon);
        }
    }

    /**
     * Returns the type of the frame; its geometry is stored under this name.
     */
    public abstract String getFrameType();

    public static PreferenceStore getPreferenceStore()
    {
        return preferenceStore;
    }

    /**
     * Static, so one store is shared by every frame of every subclass.
     */
    public static void setPreferenceStore(PreferenceStore store)
    {
        preferenceStore = store;
    }

    public static Image getWindowIcon()
    {
        return windowIcon;
    }

    public static void setWindowIcon(Image icon)
    {
        windowIcon = icon;
    }

    /**
     * Returns the size used when no geometry is stored.
     */
    public Dimension getDefaultSize()
    {
        return new Dimension(640, 480);
    }

    /**
     * Returns the location used when no geometry is stored: the default size centered on
     * the default screen.
     */
    public Point getDefaultLocation()
    {
        // Only the default screen is used, even when other screens are attached.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds();
        Dimension size = getDefaultSize();
        // On a 1920x1080 screen at 0,0, the 640x480 default lands at 640,300. Math.max pins a
        // frame larger than the screen to the screen's top-left corner.
        return new Point(screen.x + Math.max(0, (screen.width - size.width) / 2),
                screen.y + Math.max(0, (screen.height - size.height) / 2));
    }

    /**
     * Checks whether another showing frame stands at the given location.
     *
     * @param location the location on screen
     * @return true if another showing frame has its top-left corner there
     */
    protected boolean isExistingFrameAt(Point location)
    {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
        {
            // Only the exact top-left point counts; frames that overlap at other points do not.
            if (frames[i] != this && frames[i].isShowing() && frames[i].getLocation().equals(location))
            {
                return true;
            }
        }
        return false;
    }
}
