/*
 * Adds dock notifications to a Swing toolbar. Each constructor installs a MetalToolBarUI subclass
 * which, after the base UI floats or docks the toolbar, sends a DockEvent with FLOATED or DOCKED
 * to registered listeners. The listener list lives in that UI instance, and the toolbar's add and
 * remove methods ignore null and pass the rest on to it.
 */
package com.belsatro.util.swing.toolbar;

import com.belsatro.util.swing.event.DockEvent;
import com.belsatro.util.swing.event.DockListener;

import java.awt.Point;

import javax.swing.JToolBar;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.metal.MetalToolBarUI;

/**
 * This class provides the JToolBar behaviour together with a support for
 * DockEvents.
 */
public class JToolBarWithDockEvents extends JToolBar
{
  private class NotifiableDockingMetalToolBarUI extends MetalToolBarUI
  {
    private EventListenerList listenerList = new EventListenerList();

    synchronized void addDockListener(final DockListener l)
    {
      listenerList.add(DockListener.class, l);
    }

    synchronized void removeDockListener(final DockListener l)
    {
      listenerList.remove(DockListener.class, l);
    }

    synchronized void fireDockEvent(int dockState)
    {
      Object[] listeners = listenerList.getListenerList();
      DockEvent e = null;
      // The list holds pairs of class and listener, so it steps by two from the end, and the
      // newest listener hears first; one event is built only when a listener is present.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
        if (listeners[i] == DockListener.class) {
          if (e == null) {
            e = new DockEvent(this, dockState);
          }
          ((DockListener) listeners[i + 1]).dockingStateChanged(e);
        }
      }
    }

    @Override
    public void setFloating(final boolean isFloating, final Point location)
    {
      super.setFloating(isFloating, location);
      // Fires after the base UI has moved the toolbar, even when the state did not change.
      fireDockEvent(isFloating ? DockEvent.FLOATED : DockEvent.DOCKED);
    }

  }

  /**
   * Field initializers run after super() returns, so this is non-null by the time the constructor
   * bodies call setUI.
   */
  private final NotifiableDockingMetalToolBarUI _UIInstance = new NotifiableDockingMetalToolBarUI();

  public JToolBarWithDockEvents()
  {
    setUI(_UIInstance);
  }

  public JToolBarWithDockEvents(final int orientation)
  {
    super(orientation);
    setUI(_UIInstance);
  }

  public JToolBarWithDockEvents(final String name)
  {
    super(name);
    setUI(_UIInstance);
  }

  public JToolBarWithDockEvents(final String name, final int orientation)
  {
    super(name, orientation);
    setUI(_UIInstance);
  }

  public synchronized void addDockListener(final DockListener l)
  {
    if (null != l) {
      _UIInstance.addDockListener(l);
    }
  }

  public synchronized void removeDockListener(final DockListener l)
  {
    if (null != l) {
      _UIInstance.removeDockListener(l);
    }
  }

}
