package com.belsatro.util.swing.dnd;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * This is the TableUI which uses a modified MouseInputHandler. It's purpose is
 * to delay a mousePressed event until the mouse is released. So when dragging a
 * Table this shall not result in any selection change.
 * 
 */
public class DnDAwareTableUI extends BasicTableUI
{
	/**
	 * This subclass of the default MouseInputHandler has a different
	 * interpretation for some methods. A plain press (without shift, control or
	 * alt) is consumed and only passed on to super.mousePressed when the mouse is
	 * released; drag events are consumed.
	 * 
	 */
	public class DnDAwareMouseInputHandler extends MouseInputHandler
	{
		/**
		 * Set by a consumed plain press and cleared by a drag or the next release, so at most one
		 * delayed press is replayed per release, and none after a drag.
		 */
		private boolean didConsumeLastPress = false;

		public void mouseDragged(MouseEvent e)
		{
			didConsumeLastPress = false;
			e.consume();
		}

		public void mousePressed(MouseEvent e)
		{
			// Modified presses go through at once, so shift, control and alt selection keep their
			// usual behaviour.
			if (e.isShiftDown() || e.isControlDown() || e.isAltDown())
				super.mousePressed(e);
			else
			{
				e.consume(); // ignore the mouse press up to the base
				didConsumeLastPress = true;
			}
		}

		/**
		 * A consumed press is replayed here with the release event, so selection changes only once
		 * the mouse comes up without a drag in between.
		 */
		public void mouseReleased(MouseEvent e)
		{
			if (didConsumeLastPress)
			{
				didConsumeLastPress = false;
				super.mousePressed(e);
			}
			// dispatch the release event
			super.mouseReleased(e);
		}
	}

	protected MouseInputListener createMouseInputListener()
	{
		return new DnDAwareMouseInputHandler();
	}
}
