/*
 * Paints a title bar whose background is a horizontal color gradient built from the look and
 * feel's internal frame title colors, with a left-aligned label on top. getBackgroundImage builds
 * the gradient images on first use and caches them in static fields that every bar shares.
 * updateUI drops that cache, so the next paint rebuilds both images. paintComponent picks the
 * active or inactive image from the state of the enclosing window. A focus listener added in
 * addNotify and removed in removeNotify repaints the bar when that window gains or loses focus.
 */
package com.belsatro.util.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A titlebar usually used by a {@link TitledPanel}.
 * There is a gradient fill painted, as well as
 * a title label.  
 * 
 */
public class PanelTitleBar extends JComponent
{
	private JLabel titleLabel;
	private static Image backgroundImageActive;
	private static Image backgroundImageInactive;
	private WindowFocusListener myListener;

	/**
	 * Creates a new <code>PanelTitleBar</code>
	 * @param title The initial title of the bar, can be changed by using
	 * {@link #setTitle(String)}. 
	 */
	public PanelTitleBar(String title)
	{
		// The glue added after the label takes the spare width, so the title stays at the leading
		// edge.
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		Border b = UIManager.getBorder("TitledPanel.titleBarBorder");
		this.setBorder( null != b ? b : BorderFactory.createEmptyBorder(4, 4, 4, 4) );
		titleLabel = new JLabel(title);
		this.add(titleLabel);
		this.add(Box.createGlue());
		// Gives the label its foreground color and clears the cached gradient images.
		this.updateUI();
	}

	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g)
	{
		// With no enclosing window the bar is drawn as active; the 256 by 1 pixel image is
		// stretched over the full width and height.
		Window w = getWindow();
		g.drawImage(this.getBackgroundImage( 
						(null == w || w.isActive())), 
					0, 0, this.getWidth(), this.getHeight(), null, null);
		super.paintComponent(g);
	}

	private Image getBackgroundImage( boolean active )
	{
		if( (active && null == backgroundImageActive)
				|| (!active && null == backgroundImageInactive) )
		{
			Color start = UIManager.getColor(
					 		active ? "InternalFrame.activeTitleBackground" 
							: "InternalFrame.inactiveTitleBackground" );
			Color end = UIManager.getColor(
							active ? "InternalFrame.activeTitleGradient" 
							: "InternalFrame.inactiveTitleGradient" );

			//If we cannot find the gradient just take the inactive background
			if( null == end ) end = UIManager.getColor("InternalFrame.inactiveTitleBackground" );

			// Worked example: the array holds 64 solid entries followed by 256 blend steps, and
			// step i weights start by 255-i and end by i; with a start red of 0 and an end red of
			// 255, step 128 gives 255*128/255 = 128.
			int headingLength = 64;
			int[] gradient = new int[256+headingLength];
			//This is the solid leading part in the start color
			int startColor = (start.getRed()&0xff)<<16 
							| (start.getGreen()&0xff)<<8 
							| (start.getBlue()&0xff);
			Arrays.fill( gradient, 0, headingLength, startColor);
			for (int i=0; i<256; i++)
			{
				int red = (start.getRed()*(255-i)+end.getRed()*i) / 255; 
				int green = (start.getGreen()*(255-i)+end.getGreen()*i) / 255; 
				int blue = (start.getBlue()*(255-i)+end.getBlue()*i) / 255; 
				gradient[i+headingLength] = (red&0xff)<<16 | (green&0xff)<<8 | (blue&0xff);
			}
			ColorModel colors = new DirectColorModel(24, 0xff0000, 0x00ff00, 0x0000ff, 0);
			// The data buffer is given size 256 and the sample model is 256 wide, so the image
			// reads the first 256 entries: 64 solid pixels, then the first 192 blend steps.
			WritableRaster raster = Raster.createWritableRaster(colors.createCompatibleSampleModel(256, 1), new DataBufferInt(gradient, 256), null);
			Image i = new BufferedImage( colors, raster, false, null);
			if( active )
				backgroundImageActive = i;
			else
				backgroundImageInactive = i;
		}
		
		return active ? backgroundImageActive : backgroundImageInactive;
	}

	/**
	 * @see javax.swing.JComponent#updateUI()
	 */
	public void updateUI()
	{
		// Clearing the static caches makes every bar rebuild both gradients from the current
		// look-and-feel colors on its next paint.
		backgroundImageActive = backgroundImageInactive = null;
		titleLabel.setForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));
		super.updateUI();
	}

	/**
	 * Sets the title
	 * @param string A new title for the bar
	 */
	public void setTitle( String string )
	{
		titleLabel.setText(string);
	}

	/**
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify()
	{
		super.addNotify();
		// The window is looked up after super.addNotify(), once the bar is in a displayable
		// hierarchy.
		Window w = getWindow();
		if( null != w )
		{
			myListener = new WindowFocusListener()
			{
				public void windowLostFocus(WindowEvent e)
				{
					PanelTitleBar.this.repaint();
				}
				public void windowGainedFocus(WindowEvent e)
				{
					PanelTitleBar.this.repaint();
				}
			};
			w.addWindowFocusListener(myListener);
		}
	}

	/**
	 * @see java.awt.Component#removeNotify()
	 */
	public void removeNotify()
	{
		super.removeNotify();
		if( null != myListener )
		{
			Window w = getWindow();
			if( null != w )
				w.removeWindowFocusListener(myListener);
		}
	}

	private Window getWindow()
	{
		// Only a root pane whose parent is a Window counts; any other container yields null, which
		// paintComponent treats as active.
		Container c = this.getRootPane().getParent();
		if( c instanceof Window )
			return (Window)c;
		else
			return null;
	}
}
