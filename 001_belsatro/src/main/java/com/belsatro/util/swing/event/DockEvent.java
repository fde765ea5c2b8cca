/*
 * AWT event carrying an int docking state, with constants DOCKED and FLOATED; its event id is
 * always -1.
 */
package com.belsatro.util.swing.event;

import java.awt.AWTEvent;

public class DockEvent extends AWTEvent
{
	public static final int DOCKED = 0;
	public static final int FLOATED = 1;
	private int _dockState;

	public DockEvent(Object source, int dockState)
	{
		super(source, -1);
		_dockState = dockState;
	}

	public int getDockState()
	{
		return _dockState;
	}
}
