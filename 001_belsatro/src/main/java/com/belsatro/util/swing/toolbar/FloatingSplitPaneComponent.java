package com.belsatro.util.swing.toolbar;

import com.belsatro.util.log.Log;
import com.belsatro.util.preferences.PreferenceStore;
import com.belsatro.util.swing.AbstractPropertyGeometryFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.plaf.ToolBarUI;
import javax.swing.plaf.metal.MetalToolBarUI;

/**
 * Provides a mechanism for floating any component within a toolbar. It is the
 * applications responsibility to restore the toolbar constraints (side) and to
 * workaround an invalid cached preferred size if component content has been
 * changed.
 */
public class FloatingSplitPaneComponent extends JToolBar
{
  private static final long serialVersionUID = 1L;
  private static final String LOG_CONTEXT = FloatingSplitPaneComponent.class.getName();

  /**
   * The Icon for the floated Frame.
   */
  private transient Image floatingFrameIcon;

  /**
   * The title for the floated Frame.
   */
  private transient String floatingFrameTitle;

  public FloatingSplitPaneComponent(final Component component)
  {

    boolean available;
    try {
      // Reads the minor digit of a "1.x" style java.version and requires it to be above 3. Any
      // parse failure, including a missing property, counts as unsupported.
      // Versions without the "1." prefix (9 and later) are supported as well.
      String javaVersion = System.getProperty("java.version");
      available = !javaVersion.startsWith("1.") || Integer.parseInt(javaVersion.substring(2, 3)) > 3;
    } catch (Throwable t) {
      available = false;
    }

    if (!available) {
      throw new IllegalStateException("SplitPaneComponentToolBar is only supported for JVM 1.4.x and " +
              "newer ones.");
    }

    // The component is added before the UI is installed, because installUI reads the toolbar's
    // current size.
    add(component);
    SplitPaneComponentToolBarUI ui = new SplitPaneComponentToolBarUI();
    this.setUI(ui);
    // The hierarchy listener only logs an invalid parent; floating is refused through isFloatable.
    addHierarchyListener(new HierachyChecker());

    // Allow to stretch the SplitPaneComponentToolBar.
    setMinimumSize(new Dimension(0, 0));
  }

  @Override
  public boolean isFloatable()
  {
    // Floating is allowed only while the parent is a JSplitPane or the floating frame's content
    // pane.
    return super.isFloatable() && isHierachyValid();
  }

  /**
   * A FloatingSplitPaneComponent only makes sense if it is part of a
   * JSplitPane hierachy.
   * @return true, if this toolbar is a child of a JSplitPane or of the
   *         floating frame's content pane.
   */
  private boolean isHierachyValid()
  {
    // Compares with the floating frame only once it exists; building it here would ask this
    // toolbar for its size, which checks the hierarchy again.
    RootPaneContainer floatedFrame = ((SplitPaneComponentToolBarUI) getUI()).floatedFrame;
    return getParent() instanceof JSplitPane ||
            (floatedFrame != null && getParent() == floatedFrame.getContentPane());
  }

  @Override
  public void setUI(final ToolBarUI ui)
  {
    // only allow SplitPaneComponentToolBarUI
    if (ui instanceof SplitPaneComponentToolBarUI) {
      // Any other UI is silently ignored, so the casts of getUI() to SplitPaneComponentToolBarUI
      // elsewhere cannot fail once this UI is installed.
      super.setUI(ui);
    }
  }

  /**
   * Sets the icon for the floated Frame.
   * @param image
   */
  public void setFloatingFrameIcon(final Image image)
  {
    floatingFrameIcon = image;
  }

  /**
   * Returns the title for the floated Frame.
   * 
   * @return The title for the floated Frame.
   */
  public String getFloatingFrameTitle()
  {
    return floatingFrameTitle;
  }

  /**
   * Sets the title for the floated Frame.
   * 
   * @param title The title for the floated Frame or <code>null</code> to
   *        use an empty string.
   */
  public void setFloatingFrameTitle(final String title)
  {
    floatingFrameTitle = (title == null) ? "" : title;
  }

  /**
   * Returns the icon for the floated Frame.
   * 
   * @return The icon for the floated Frame.
   */
  public Image getFloatingFrameIcon()
  {
    return floatingFrameIcon;
  }

  /**
   * Floats or docks the toolbar. If the SplitPaneComponentToolBar is not in a
   * valid hierachy (if it is not already docked, it is and stays undockable.
   * 
   * @param floating floats the toolbar, if true, otherwise, the toolbar
   *        is docked
   * @param floatingLocation the point of location of the floated toolbar (only
   *        used, if floating == true)
   * @param floatingSize the Dimension of the floated toolbar (only used, if
   *        floating == true)
   */
  public void setFloating(final boolean floating, final Point floatingLocation,
          final Dimension floatingSize)
  {

    // A toolbar outside a valid hierarchy is neither floated nor docked by this call.
    if (!isFloatable()) {
      return;
    }

    SplitPaneComponentToolBarUI myUI = (SplitPaneComponentToolBarUI) getUI();

    if (!floating) {
      // Docking a toolbar that is already docked does nothing.
      if (!isFloating()) {
        return;
      }

      myUI.setFloating(false, null);
    } else {
      // Location and size are stored or applied before floating, so the frame opens with the given
      // geometry.
      if (floatingLocation != null) {
        myUI.setFloatingLocation(floatingLocation.x, floatingLocation.y);
      }

      if (floatingSize != null) {
        myUI.setFloatingSize(floatingSize);
      }

      myUI.setFloating(true, null);
    }
  }

  /**
   * Floats or docks the SplitPaneComponentToolBar. If the
   * SplitPaneComponentToolBar is not in a valid hierachy (if it is not already
   * docked, it is and stays)undockable.
   * 
   * @param floating floats the toolbar, if true, otherwise, the toolbar
   *        is docked
   * @param floatingLocation the point of location of the floated main window
   *        (only used, if floating == true)
   */
  public void setFloating(final boolean floating, final Point floatingLocation)
  {
    this.setFloating(floating, floatingLocation, null);
  }

  /**
   * Floats or docks the SplitPaneComponentToolBar. If the
   * SplitPaneComponentToolBar is not in a valid hierachy (if it is not already
   * docked, it is and stays)undockable.
   * 
   * @param floating floats the toolbar, if true, otherwise, the toolbar
   *        is docked
   */
  public void setFloating(final boolean floating)
  {
    this.setFloating(floating, null, null);
  }

  /**
   * returns if the toolbar is floating or not
   * 
   * @return whether the toolbar is shown in floated state
   */
  public boolean isFloating()
  {
    return ((SplitPaneComponentToolBarUI) getUI()).isFloating();
  }

  /**
   * Returns whether the Floating toolbar's frame is the active keyboard focus
   * window.
   * 
   * @return if is floating and the floating window is active window, returns
   *         true; otherwise returns false.
   */
  public boolean isActive()
  {
    return ((SplitPaneComponentToolBarUI) getUI()).isActive();
  }

  /**
   * If the toolbar is floating, this method returns the current position of the
   * floating frame's position.
   * 
   * @return the position of the floating main frame if toolbar is floating or
   *         <code>null</code> if toolabr is not floating.
   */
  public Point getFloatingLocation()
  {
    return ((SplitPaneComponentToolBarUI) getUI()).getFloatingLocation();
  }

  /**
   * If the toolbar is floating, this method returns the current size of the
   * floating frame.
   * 
   * @return the size of the floating toolbar or <code>null</code> if
   *         toolabr is not floating.
   */
  public Dimension getFloatingSize()
  {
    return ((SplitPaneComponentToolBarUI) getUI()).getFloatingSize();
  }

  public void restoreState()
  {
    SplitPaneComponentToolBarUI myUI = (SplitPaneComponentToolBarUI) getUI();
    // Floats the toolbar again only if the stored preference says it was floating; a docked state
    // is left as it is.
    myUI.resoreGuiPreferences();
  }

  private class HierachyChecker implements HierarchyListener
  {
    public void hierarchyChanged(final HierarchyEvent e)
    {
      // Only real parent changes to a non-null, invalid parent are logged; removal from a parent
      // is not.
      if (e.getID() == HierarchyEvent.HIERARCHY_CHANGED &&
              (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && getParent() != null &&
              !isHierachyValid()) {
        Log.error(LOG_CONTEXT, "Invalid Component Hierachy. " + "SplitPaneComponentToolBar does "
                + "not support other parents than JSplitPanes. " + "Floating ability will be "
                + "disabled.");
      }
    }
  }

  private class SplitPaneComponentToolBarUI extends MetalToolBarUI
  {
    protected static final String FLOATING_STATE_PREF = "FloatingSplitPaneFloatingState";

    protected RootPaneContainer floatedFrame = null;

    protected boolean floating = false;
    protected Container dockingSource;

    protected int floatingX;
    protected int floatingY;

    protected int dividerLocation;
    protected String splitPaneConstraint;

    protected int floatingWidth;
    protected int floatingHeight;

    private class FloatingFrame extends AbstractPropertyGeometryFrame implements
            ComponentListener
    {
      private static final long serialVersionUID = 1L;

      FloatingFrame(final JToolBar toolbar)
      {
        super(toolbar.getName());
        // A frame that already has a size (more than 1 x 1) keeps its geometry; otherwise it takes
        // the stored floating size, or the toolbar's preferred size when none is stored.
        if (getWidth() > 1 && getHeight() > 1) {
          floatingX = getX();
          floatingY = getY();
          floatingWidth = getWidth();
          floatingHeight = getHeight();
        } else {
          if (floatingWidth <= 0 || floatingHeight <= 0) {
            Dimension prefSize = toolbar.getPreferredSize();
            floatingWidth = prefSize.width;
            floatingHeight = prefSize.height;
          }
          setSize(floatingWidth, floatingHeight);
        }

        // Falls back to the window icon only when the application set no icon.
        if (getFloatingFrameIcon() == null) {
          setFloatingFrameIcon(getWindowIcon());
        }

        addComponentListener(this);
      }

      @Override
      public void show()
      {
        setIconImage(getFloatingFrameIcon());
        setTitle(getFloatingFrameTitle());
        // The stored geometry is applied before showing, so location and size set while docked
        // take effect.
        if (floatingX != getX() || floatingY != getY()) {
          setLocation(floatingX, floatingY);
        }
        if (floatingWidth != getWidth() || floatingHeight != getHeight()) {
          setSize(floatingWidth, floatingHeight);
        }
        super.show();
      }

      @Override
      public void hide()
      {
        // The floating state is saved whenever the frame is hidden, including by dispose.
        SplitPaneComponentToolBarUI.this.saveGuiPreferences();
        super.hide();
      }

      public void componentResized(ComponentEvent e)
      {
        // Resize and move events keep the stored geometry in step with the frame, so it can be
        // reused after docking.
        floatingWidth = this.getWidth();
        floatingHeight = this.getHeight();
        saveGeometry();
      }

      public void componentMoved(ComponentEvent e)
      {
        floatingX = this.getX();
        floatingY = this.getY();
        saveGeometry();
      }

      public void componentShown(ComponentEvent e)
      {}

      public void componentHidden(ComponentEvent e)
      {}

      public String getFrameType()
      {
        return "FloatingSplitPaneFrame";
      }
    }

    public SplitPaneComponentToolBarUI()
    {}

    /**
     * Always return false. Dragging onto the Toolbar has no sense for special
     * use cases.
     */
    @Override
    public boolean canDock(final Component c, final Point p)
    {
      // Drag-to-dock is disabled; docking happens only through setFloating(false) or by closing
      // the frame.
      return false;
    }

    @Override
    public void installUI(final JComponent c)
    {
      super.installUI(c);
      floatingWidth = toolBar.getWidth();
      floatingHeight = toolBar.getHeight();
    }

    /**
     * Creates the Frame used for the floating toolbar.
     * 
     * @param toolbarFloating the toolbar, that is floating (currently)
     * @return the frame used as floating toolbar.
     */
    @Override
    protected RootPaneContainer createFloatingWindow(final JToolBar toolbarFloating)
    {

      // The frame is built for the toolbar this UI is installed on, not for the argument.
      floatedFrame = new FloatingFrame(toolBar);
      ((JFrame) floatedFrame).addWindowListener(createFrameListener());

      return floatedFrame;
    }

    private RootPaneContainer getFloatingRootPaneContainer()
    {
      if (floatedFrame == null) {
        createFloatingWindow(toolBar);
      }
      return floatedFrame;
    }

    private Container getFloatingContentPane()
    {
      return getFloatingRootPaneContainer().getContentPane();
    }

    /**
     * Creates a window listener, that disables the floating state if the frame
     * is closed.
     * 
     * @return a windows listener, that can handle the window close event.
     */
    protected WindowListener createFrameListener()
    {
      return new WindowAdapter() {
        @Override
        public void windowClosing(final WindowEvent w)
        {
          // Closing the frame docks the toolbar through setFloating, not by just hiding the frame.
          if (toolBar.getUI() instanceof SplitPaneComponentToolBarUI) {
            ((SplitPaneComponentToolBarUI) toolBar.getUI()).setFloating(false, null);
          }
        }
      };
    }

    void disposeFloatedFrame()
    {
      if (floatedFrame != null && floatedFrame instanceof JFrame) {
        ((JFrame) floatedFrame).dispose();
      }
    }

    void showFloatedFrame()
    {
      if (floatedFrame != null && isFloating() && floatedFrame instanceof JFrame) {
        ((JFrame) floatedFrame).setVisible(true);
      }
    }

    /**
     * Sets the location of the floating root pane container. If the
     * SplitPaneComponentToolBar is not floating currently just store the
     * location internally and set it at next floating.
     * 
     * @param x the x value of the floating location
     * @param y the y value of the floating location
     */
    public void setFloatingLocation(final int x, final int y)
    {
      // While not floating, while no frame exists, or while the frame is iconified, the location
      // is only stored; it is applied on the next show.
      if (!floating || floatedFrame == null || ((JFrame) floatedFrame).getExtendedState() == Frame.ICONIFIED) {
        floatingX = x;
        floatingY = y;
      } else {
        ((JFrame) floatedFrame).setLocation(x, y);
      }
    }

    /**
     * If the toolbar is floating, this method returns the current position of
     * the floating frame.
     * 
     * @return the position of the floating main frame if toolbar is floating or
     *         <code>null</code> if toolabar is not floating.
     */
    private Point getFloatingLocation()
    {
      if (!floating) {
        return null;
      }

      // An iconified frame reports the stored location instead of its position on screen.
      if (floatedFrame == null || ((JFrame) floatedFrame).getExtendedState() == Frame.ICONIFIED) {
        return new Point(floatingX, floatingY);
      }

      return ((JFrame) floatedFrame).getLocation();
    }

    /**
     * If the toolbar is floating, this method returns the current size of the
     * floating frame.
     * 
     * @return the size of the floating toolbar or <code>null</code> if
     *         toolabr is not floating.
     */
    private Dimension getFloatingSize()
    {
      // The size is the last known size, not read from the frame.
      return floating ? new Dimension(floatingWidth, floatingHeight) : null;
    }

    /**
     * Sets the size of the floating root pane container. If the
     * SplitPaneComponentToolBar is not floating currently just store the values
     * internally and set them at next floating.
     * 
     * @param size the size information for the floating root pane container
     */
    private void setFloatingSize(Dimension size)
    {
      if (size == null) {
        return;
      }

      if (!floating || floatedFrame == null || ((JFrame) floatedFrame).getExtendedState() == Frame.ICONIFIED) {
        floatingWidth = size.width;
        floatingHeight = size.height;
      } else {
        ((JFrame) floatedFrame).setSize(size);
      }
    }

    /**
     * Returns whether the toolbar is floating or not.
     * 
     * @return true, if floating, false otherwise.
     */
    public boolean isFloating()
    {
      return floating;
    }

    /**
     * Returns whether the Floating toolbar's frame is the active keyboard focus
     * window.
     * 
     * @return if is floating and the floating window is active window, returns
     *         true; otherwise returns false.
     */
    public boolean isActive()
    {
      return floating &&
              (KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == floatedFrame);
    }

    /**
     * Floats or docks the component. Allows to set/reset the float/docked
     * attribute. The floating frame is placed at the stored floating
     * coordinates. Does not produce events to notify the application about the
     * state change.
     * 
     * @param isFloating sets the component float, if true, or docks, if false
     * @param planarLocation not used, can be <code>null</code>.
     */
    public void setFloating(final boolean isFloating, final Point planarLocation)
    {
      // toolbar flotability is user controlled:
      if (!toolBar.isFloatable()) {
        // This goes through the outer isFloatable, so a toolbar outside a valid hierarchy is never
        // moved.
        return;
      }

      if (dragWindow != null) {
        dragWindow.setVisible(false);
      }

      // The state is set before reparenting, so the hierarchy events and preference saving below
      // see the new state.
      floating = isFloating;
      if (isFloating) {
        if (toolBar.getParent() != null) {
          dockingSource = toolBar.getParent();

          // The divider location and the side are remembered so docking can put the toolbar back
          // where it was.
          if (dockingSource instanceof JSplitPane) {
            JSplitPane sp = (JSplitPane) dockingSource;
            dividerLocation = sp.getDividerLocation();
            splitPaneConstraint = toolBar == sp.getLeftComponent() ? "left" : "right";
          }

          dockingSource.remove(toolBar);

        }

        Point l = new Point();
        toolBar.getLocation(l);

        // Hook up a listener so if the user switches look&feels, we can update
        // the windows UI.
        if (propertyListener != null) {
          UIManager.addPropertyChangeListener(propertyListener);
        }
        // getFloatingContentPane creates the frame if needed, so floatedFrame is set by the time
        // setLocation is called.
        getFloatingContentPane().add(toolBar, BorderLayout.CENTER);
        ((Component) floatedFrame).setLocation(floatingX, floatingY);

        showFloatedFrame();
      } else {
        disposeFloatedFrame();

        // can't remove from the dock container so remove from orphan container.
        getFloatingContentPane().remove(toolBar);

        if (propertyListener != null) {
          UIManager.removePropertyChangeListener(propertyListener);
        }

        if (dockingSource instanceof JSplitPane) {
          // The side strings are compared by reference; this works only because both sides come
          // from the same string literals.
          if (splitPaneConstraint == "left") {
            ((JSplitPane) dockingSource).setLeftComponent(toolBar);
          } else {
            ((JSplitPane) dockingSource).setRightComponent(toolBar);
          }

          // A divider at 1 or less would hide the docked component, so the toolbar's preferred
          // width is used instead.
          if (dividerLocation <= 1) {
            dividerLocation = (int) toolBar.getPreferredSize().getWidth();
          }
          ((JSplitPane) dockingSource).setDividerLocation(dividerLocation);
        }

      }
      // dockingSource is set only when floating from a parent; docking first with no parent ever
      // recorded throws NullPointerException here.
      dockingSource.invalidate();

      Container dockingSourceParent = dockingSource.getParent();
      // docking source parent is null, if it is not contained
      // in a frame.
      if (dockingSourceParent != null) {
        dockingSourceParent.validate();
      }

      // The docked toolbar is enabled and the floated one disabled.
      toolBar.setEnabled(!isFloating);
      toolBar.revalidate();
      saveGuiPreferences();
    }

    private void saveGuiPreferences()
    {
      PreferenceStore prefStore = AbstractPropertyGeometryFrame.getPreferenceStore();
      if (null != prefStore) {
        prefStore.putPreference(FLOATING_STATE_PREF, floating);
      }
    }

    private void resoreGuiPreferences()
    {
      PreferenceStore prefStore = AbstractPropertyGeometryFrame.getPreferenceStore();
      if (null != prefStore) {
        if (prefStore.getPreferenceAsBoolean(FLOATING_STATE_PREF, false)) {
          setFloating(true, null);
        }
      }
    }

  }

}
