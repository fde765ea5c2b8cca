package com.belsatro.util.swing;

import com.belsatro.util.log.Log;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.Method;

import javax.swing.JFrame;

/**
 * All windows inheriting this class are managed with their dimension and position via the preference store.
 */
public abstract class AbstractPropertyGeometryFrame extends AbstractGeometryFrame
{
    // Cached frame insets, needed to determine the safe limit for location and size values
    private static Insets frameInsets = null;
    // Whether stored geometry is restored for all frames
    private static boolean restoreGeometry = true;
    // Whether geometry is adapted to the screen bounds for all frames
    private static boolean adjustGeometry = false;
    // This will contain if the extended state is available using Java version
    private static boolean isExtendedStateAvailable = false;
    // Instance to observe Component moved/resized
    private static WindowComponentObserver windowComponentObserver = null;

    /**
     * One observer instance is shared by all frames of this kind.
     */
    static
    {
        windowComponentObserver = new WindowComponentObserver();

        try
        {
            // Reads the character at index 2 of a "1.x" java.version; e.g. "1.6.0" gives 6 > 4, which
            // enables extended state. Versions without the "1." prefix (9 and later) have it. Any
            // parse or index failure leaves the flag false.
            String version = System.getProperty("java.version");
            isExtendedStateAvailable = !version.startsWith("1.") || Integer.parseInt(version.substring(2, 3)) > 4;
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Saves geometry after moves and resizes of any frame of this kind.
     */
    private static class WindowComponentObserver extends ComponentAdapter
    {
        public void componentMoved(ComponentEvent e)
        {
            if (e.getSource() instanceof AbstractPropertyGeometryFrame)
            {
                AbstractPropertyGeometryFrame source = (AbstractPropertyGeometryFrame) e.getSource();
                // A move is saved only when the frame's top-left lies on some screen. A frame
                // dragged off all screens keeps its last on-screen values.
                if (doSaveGeometry(source))
                    source.saveGeometry();
            }
        }

        /**
         * Test if the source's location is contained inside one of the
         * screen devices. The method exits at the first match.
         * @param source
         * @return true if the source's location is contained inside one of the
         * screen devices
         */
        private boolean doSaveGeometry(AbstractPropertyGeometryFrame source)
        {
            boolean doSave= false;
            
            GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            // Stops at the first device whose bounds contain the location.
            for (int j = 0; !doSave && j < graphicsDevices.length; j++)
            {
                doSave = graphicsDevices[j].getDefaultConfiguration().getBounds().contains(source.getLocation());
            }

            return doSave;
        }

        public void componentResized(ComponentEvent e)
        {
            // Resizes are saved without the on-screen check that moves get.
            if (e.getSource() instanceof AbstractPropertyGeometryFrame)
            {
                ((AbstractPropertyGeometryFrame) e.getSource()).saveGeometry();
            }
        }
    }

    // Indicate if the geometry is restored with stored values
    private boolean geometryRestored;
    // Indicate if the extended state is not restored yet (wait until
    // component has size)
    private boolean deferredExtendedStateRestore;

    /**
     * Creates a new AbstractPropertyGeometryFrame object.
     * 
     * @param title
     *            the frame title
     */
    public AbstractPropertyGeometryFrame(String title)
    {
        super(title);
    }

    /**
     * Creates a new AbstractPropertyGeometryFrame object without a title.
     */
    public AbstractPropertyGeometryFrame()
    {
        this("");
    }

    /**
     * Saves the extended state, and position and size if the frame is in normal state.
     */
    public void saveGeometry()
    {
        // Nothing is saved when restoring is disabled globally or the frame has no preference
        // store.
        if (isRestoreGeometryEnabled() && null != getPreferenceStore())
        {
            // It stays Frame.NORMAL when extended state is unavailable or the reflective call
            // fails, so position and size are then still stored.
            int extendedState = Frame.NORMAL;
            if (isExtendedStateAvailable)
            {
                try
                {
                    Method getExtendedStateMethod = this.getClass().getMethod("getExtendedState");
                    extendedState = ((Integer) getExtendedStateMethod.invoke(this)).intValue();
                    getPreferenceStore().putPreference("window." + getFrameType() + ".extendedState", extendedState);
                }
                catch (Throwable t)
                {
                }
            }

            // Position and size are stored only while showing and in normal state, so maximized
            // bounds never overwrite the normal ones.
            if (isShowing() && ((isExtendedStateAvailable && extendedState == Frame.NORMAL) || !isExtendedStateAvailable))
            {
                // Written as strings and read back with getPreferenceAsInt.
                getPreferenceStore().putPreference("window." + getFrameType() + ".position.x", "" + getLocation().x);
                getPreferenceStore().putPreference("window." + getFrameType() + ".position.y", "" + getLocation().y);
                getPreferenceStore().putPreference("window." + getFrameType() + ".size.w", "" + getSize().width);
                getPreferenceStore().putPreference("window." + getFrameType() + ".size.h", "" + getSize().height);
            }
        }
    }

    /**
     * Restores position and size as well as maximized state.
     */
    public void restoreGeometry()
    {
        // Reset so that only a stored value differing from the default sets it again.
        geometryRestored = false;

        // Stays true when there is no store, both steps are disabled, or both failed. In those
        // cases the adjusted defaults are applied.
        boolean applyDefaults = true;

        if (null != getPreferenceStore())
        {           
            if (isRestoreGeometryEnabled())
            {
                try
                {
                    // If the frame is not yet visible, restoreExtendedState only marks the restore
                    // as deferred.
                    setLocation(getStoredLocation());
                    setSize(getStoredSize());
                    restoreExtendedState();
                    applyDefaults = false;
                }
                catch (Throwable t)
                {
                    Log.error(this.getClass().getName(),
                            "Geometry restoring was not sucessfull. Frame is positioned and sized with default values.");
                }
            }

            // Runs after the restore step, so it adjusts the restored bounds. With restore
            // disabled, it adjusts the current bounds.
            if (isAdjustGeometryEnabled())
            {
                try
                {
                    // getBounds() returns a new Rectangle, which getAdjustedBounds mutates and
                    // returns.
                    setBounds(getAdjustedBounds(getBounds()));
                    restoreExtendedState();
                    applyDefaults = false;
                }
                catch (Throwable t)
                {
                    Log.error(this.getClass().getName(),
                            "Adapting frames geometry to screen was not sucessfull. Frame is positioned and sized with default values.");
                }
            }
        }

        // Defaults pass through the same screen and overlap adjustment.
        if (applyDefaults)
        {
            // Use default position & size, but ensure that it fits onto the screen
            setBounds(getAdjustedBounds(new Rectangle(getDefaultLocation(), getDefaultSize())));
        }
    }

    /**
     * Get adjusted geometry. Invalid sizes are replaced, a location outside of all screens is replaced by the
     * default location, and the frame is moved if another frame already occupies the location.
     * 
     * @param bounds
     *            a Rectangle containing the proposed geometry
     * @return the adjusted geometry
     */
    private Rectangle getAdjustedBounds(Rectangle bounds)
    {
        // If the stored geometry is invalid, apply the default one
        if (bounds.width <= 0)
            bounds.setSize(getDefaultSize().width, getSize().height);

        // If the stored geometry is invalid, apply the default one
        if (bounds.height <= 0)
            bounds.setSize(getSize().width, getDefaultSize().height);

        // Prepare bounds to be used to check for positioning on  screen
        Rectangle checkBounds = (Rectangle) bounds.clone();
        // The insets are measured once from a packed throwaway JFrame and cached for all frames.
        if (frameInsets == null)
        {
            JFrame f = new JFrame();
            f.pack();
            frameInsets = f.getInsets();
            f.dispose();
        }
        // The point tested is just inside the window decorations; e.g. bounds at (-5, 0) with
        // insets left 8, top 30 test (3, 30).
        checkBounds.translate(frameInsets.left, frameInsets.top);

        // Is the top left corner of the frame within a screen
        boolean locationIsValid = false;
        // The bounds of the current screen where the frame is positionned into
        // defaulted to the default graphics device
        Rectangle targetDeviceBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds();
        // If no device matches, targetDeviceBounds keeps the default device's full bounds, with
        // its insets not subtracted.
        GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        
        for (int j = 0; j < graphicsDevices.length; j++)
        {
            // Use full screen bounds, substract the task bar's size
            GraphicsConfiguration gc = graphicsDevices[j].getDefaultConfiguration();
            Rectangle deviceBounds = new Rectangle(gc.getBounds());

            // Screen insets, such as a taskbar, are excluded from the usable area.
            Insets screenInsets = getToolkit().getScreenInsets(gc);

            // E.g. a 1920x1080 screen at (0,0) with a bottom inset of 40 gives a usable area of
            // (0, 0, 1920, 1040).
            deviceBounds.setBounds(deviceBounds.x + screenInsets.left, 
                    deviceBounds.y + screenInsets.top, deviceBounds.width - screenInsets.left
                            - screenInsets.right, deviceBounds.height - screenInsets.top - screenInsets.bottom);

            if (deviceBounds.contains(checkBounds.getLocation()))
            {
                // The frame is settable within a screen, so proceed..
                locationIsValid = true;
                // The first device containing the point wins. Its usable area bounds the cascading
                // below.
                targetDeviceBounds = deviceBounds;
                break;
            }
        }
        // Only the location is replaced; the size is kept.
        if (!locationIsValid)
        {
            // If no device contains the proposed location, apply default
            bounds.setLocation(getDefaultLocation());
        }

        // check for multiple frames overlapping
        while (isExistingFrameAt(bounds.getLocation()))
        {
            // Cascades by 20 pixels until no existing frame sits at the location.
            bounds.translate(20, 20);
            // reaching the end ? start over
            int maxX = targetDeviceBounds.x + targetDeviceBounds.width;
            int maxY = targetDeviceBounds.y + targetDeviceBounds.height;
            // Wraps once past two thirds of the device's right edge; e.g. a device at x 0, width
            // 1920, wraps beyond x 1280, back to x 40.
            if (bounds.getX() > maxX * 2 / 3)
                bounds.setLocation(40, (int) bounds.getY());
            // Same on the vertical axis; e.g. height 1080 wraps beyond y 720, back to y 20.
            if (bounds.getY() > maxY * 2 / 3)
                bounds.setLocation((int) bounds.getX(), 20);
        }
        return bounds;
    }

    /**
     * Overridden to restore extended state if any and to add a listener that store this windows location when it is
     * moved.
     */
    public void addNotify()
    {
        // The superclass runs first, so the native peer exists before the extended state is
        // applied.
        super.addNotify();

        if (deferredExtendedStateRestore)
        {
            // Applies a restore that was deferred because the frame was not yet visible.
            doRestoreExtendedState();
        }

        // Paired with removeNotify(), so the observer is attached only while the frame is
        // displayable.
        addComponentListener(windowComponentObserver);
    }

    /**
     * Overridden to remove listener that store this windows location when it is moved.
     */
    public void removeNotify()
    {
        super.removeNotify();

        removeComponentListener(windowComponentObserver);
    }

    /**
     * Overridden to apply a pending deferred restore of the extended state.
     */
    public void show()
    {
        super.show();

        if (deferredExtendedStateRestore)
        {
            // A frame packed before the restore already had its addNotify(), so the deferred
            // restore is applied here.
            doRestoreExtendedState();
        }
    }

    /**
     * Return stored location or default if no location was stored.
     * 
     * @return stored location or default if no location was stored
     */
    private Point getStoredLocation()
    {
        Point defaultLocation = getDefaultLocation();
        // Copied so defaultLocation stays unchanged for the comparison below.
        Point storedLocation = new Point(defaultLocation);

        if (null != getPreferenceStore())
        {
            storedLocation.x = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".position.x",
                    storedLocation.x);
            storedLocation.y = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".position.y",
                    storedLocation.y);

            // A stored value equal to the default counts as not restored.
            geometryRestored = !storedLocation.equals(defaultLocation);
        }
        return storedLocation;
    }

    /**
     * Return stored size or default if no size was stored.
     * 
     * @return stored size or default if no size was stored
     */
    private Dimension getStoredSize()
    {
        Dimension defaultSize = getDefaultSize();
        Dimension storedSize = new Dimension(defaultSize);

        if (null != getPreferenceStore())
        {
            storedSize.width = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".size.w",
                    storedSize.width);
            storedSize.height = getPreferenceStore().getPreferenceAsInt("window." + getFrameType() + ".size.h",
                    storedSize.height);

            // Overwrites the flag set by getStoredLocation(). Since restoreGeometry() calls this
            // second, the size decides the result.
            geometryRestored = !storedSize.equals(defaultSize);
        }
        return storedSize;
    }

    /**
     * Restore extended state. If the frame is not visible yet, a deferred restore will be performed when component is
     * make visible.
     */
    private void restoreExtendedState()
    {
        // An invisible frame defers the restore until addNotify() or show().
        if (!isVisible())
        {
            deferredExtendedStateRestore = true;
        }
        else
        {
            doRestoreExtendedState();
        }
    }

    /**
     * Do restore extended state.
     */
    private void doRestoreExtendedState()
    {
        // Cleared first, so a failed attempt is not retried on the next addNotify().
        deferredExtendedStateRestore = false;

        if (isExtendedStateAvailable)
        {
            try
            {
                Method setExtendedStateMethod = this.getClass().getMethod("setExtendedState",
                        new Class[] {int.class});
                // the extended state is read from the preference store
                int extendedState = getPreferenceStore().getPreferenceAsInt(
                        "window." + getFrameType() + ".extendedState", Frame.NORMAL);
                // ignore iconified values, just in case
                extendedState &= ~Frame.ICONIFIED;
                // Boxed because Method.invoke takes Object arguments.
                Object[] paramArray = {new Integer(extendedState)};
                setExtendedStateMethod.invoke(this, paramArray);
            }
            catch (Throwable t)
            {
                Log.error(this.getClass().getName(),
                        "Could not restore extended state, perhaps extended state value is invalid.");
            }
        }
    }

    /**
     * This method returns wethher geometry of the frame was restored or not.
     * 
     * @return true if a restore was done
     */
    public boolean isGeometryRestored()
    {
        // True only when the stored size differed from the default at the last restore.
        return geometryRestored;
    }

    /**
     * Check if geometry (size and location) will be restored for all frames.
     * 
     * @return the restoreGeometry
     */
    public static boolean isRestoreGeometryEnabled()
    {
        return restoreGeometry;
    }

    /**
     * Set the flag for geometry (size and location) restore for all frames.
     * 
     * @param doRestoreGeometry
     *            the restoreGeometry to set (true means geometry restore is enabled)
     */
    public static void setRestoreGeometryEnabled(boolean doRestoreGeometry)
    {
        // Static, so the setting affects every frame of this kind.
        AbstractPropertyGeometryFrame.restoreGeometry = doRestoreGeometry;
    }

    /**
     * Check the flag for geometry adoption. If enabled the geometry for all frames is adapted to fit in the
     * (changed) screen bounds.
     * 
     * @return the adjustGeometry
     */
    public static boolean isAdjustGeometryEnabled()
    {
        return adjustGeometry;
    }

    /**
     * Set the flag for geometry adoption for all frames. If enabled the geometry is adapted to fit in the
     * (changed) screen bounds.
     * 
     * @param doAdjustGeometry
     *            the adjustGeometry to set (true means geometry is adapted to screen bounds)
     */
    public static void setAdjustGeometryEnabled(boolean doAdjustGeometry)
    {
        AbstractPropertyGeometryFrame.adjustGeometry = doAdjustGeometry;
    }

}
