/*
 * Listener interface notified with a DockEvent of a docking state change.
 */
package com.belsatro.util.swing.event;

import java.util.EventListener;

public interface DockListener extends EventListener
{
	public void dockingStateChanged(DockEvent dockEvent);
}
