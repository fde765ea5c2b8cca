/*
 * Metal tree UI whose mouse handler acts on a press only at release, so dragging from the tree
 * leaves its selection unchanged.
 */
package com.belsatro.util.swing.dnd;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalTreeUI;

public class DnDAwareTreeUI extends MetalTreeUI
{
	public static ComponentUI createUI(JComponent x)
	{
		return new DnDAwareTreeUI();
	}

	protected MouseListener createMouseListener()
	{
		return new DnDAwareMouseHandler();
	}

	public class DnDAwareMouseHandler extends BasicTreeUI.MouseHandler
	{
		public void mousePressed(MouseEvent e)
		{
			// the press is handled on release, so dragging keeps the selection
		}

		public void mouseReleased(MouseEvent e)
		{
			// The release is replayed as a press, so selection uses the release point.
			super.mousePressed(e);
		}
	}
}
