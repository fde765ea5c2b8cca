/*
 * Drives three AWT widgets through their demo main methods and through offscreen painting. frameOf
 * finds a showing frame by title, so a test can reach what a main opened. paint renders a
 * component into an RGB image, so colours can be checked at pixel positions. mouse dispatches
 * synthetic events at point (2, 2). Tests that open frames dispose of them at the end.
 */
package com.belsatro.util.AWT;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class AWTTest
{
	/**
	 * Searches every frame of the application and returns the first showing one whose title
	 * matches, or null when there is none.
	 */
	private static Frame frameOf(String title)
	{
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i].isShowing() && title.equals(frames[i].getTitle()))
				return frames[i];
		return null;
	}

	private static BufferedImage paint(Component c)
	{
		// The image size follows the component's current bounds, so the component must be sized or
		// laid out first; a zero width or height makes the BufferedImage constructor throw.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		c.paint(g);
		g.dispose();
		return image;
	}

	private static void mouse(Component c, int id)
	{
		// Modifiers and click count are 0 and the pointer sits at (2, 2) inside the component;
		// dispatchEvent delivers the event synchronously.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 2, 2, 0, false));
	}

	@Test
	public void toolTipOfMainShowsBelowItsComponent() throws Exception
	{
		AWTToolTip.main(new String[0]);
		Frame frame = frameOf("Test ToolTips");
		// The third child of the frame, at index 2, is taken as the button under test.
		Component button = frame.getComponent(2);
		// main's frame is laid out and the button placed on screen before the mouse comes
		for (int i = 0; i < 250 && !(frame.isValid() && button.isShowing()
				&& button.getLocationOnScreen().y == frame.getLocationOnScreen().y + button.getY()); i++)
			Thread.sleep(20);
		mouse(button, MouseEvent.MOUSE_ENTERED);
		Window tip = null;
		// The tip is looked up among the frame's owned windows; if several showing AWTToolTip
		// windows are found, the last one wins.
		Window[] windows = frame.getOwnedWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof AWTToolTip && windows[i].isShowing())
				tip = windows[i];
		// The expected y is the button's bottom edge on screen plus a gap of 2 pixels.
		assertEquals(button.getLocationOnScreen().y + button.getHeight() + 2, tip.getY());
		mouse(button, MouseEvent.MOUSE_EXITED);
		// Leaving the button must hide the tip again.
		assertFalse(tip.isShowing());
		frame.dispose();
	}

	@Test
	public void imagePanelIsLaidOutAtImageSizeAndPaintsIt()
	{
		BufferedImage red = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 30, 20);
		g.dispose();
		ImagePanel panel = new ImagePanel(red);
		Panel parent = new Panel(new FlowLayout());
		parent.add(panel);
		parent.setSize(200, 100);
		parent.doLayout();
		// FlowLayout gives the panel its preferred size, and that size must equal the 30 by 20
		// image.
		assertEquals(new Dimension(30, 20), panel.getSize());
		// Pixel (15, 10) is the centre of the 30 by 20 image.
		assertEquals(Color.red.getRGB(), paint(panel).getRGB(15, 10));
		// A resource that cannot be found yields null rather than an exception.
		Image missing = ImagePanel.loadImage(AWTTest.class, "none.png");
		assertNull(missing);
	}

	@Test
	public void progressBarPaintsValueAndMainShowsTwoBars()
	{
		ProgressBar bar = new ProgressBar(0, 100, 50);
		bar.setLeftColor(Color.green);
		bar.setRightColor(Color.blue);
		bar.setSize(100, 10);
		BufferedImage image = paint(bar);
		// ticks 5 wide with 2 between: the tick at 23 is done, the one at 72 is not
		assertEquals(Color.green.getRGB(), image.getRGB(25, 5));
		assertEquals(Color.blue.getRGB(), image.getRGB(74, 5));
		// a range of 100 million (bytes, say) at half: no overflow; an empty range: nothing done
		bar.setMaximum(100000000);
		bar.setValue(50000000);
		image = paint(bar);
		assertEquals(Color.green.getRGB(), image.getRGB(25, 5));
		assertEquals(Color.blue.getRGB(), image.getRGB(74, 5));
		bar.setMaximum(0);
		assertEquals(Color.blue.getRGB(), paint(bar).getRGB(25, 5));

		ProgressBar.main(new String[0]);
		Frame frame = frameOf("Test ProgressBar");
		// validate lays out the frame, so its bars get non-zero sizes before they are painted.
		frame.validate();
		int bars = 0;
		for (int i = 0; i < frame.getComponentCount(); i++)
		{
			Component c = frame.getComponent(i);
			if (c instanceof ProgressBar && c.getWidth() > 0 && c.getHeight() > 0)
			{
				// with the default colours the done ticks differ from the others
				image = paint(c);
				assertTrue(image.getRGB(25, 5) != image.getRGB(74, 5));
				bars++;
			}
		}
		// Only bars with a non-zero size are counted, and exactly two must be found.
		assertEquals(2, bars);
		frame.dispose();
	}
}
