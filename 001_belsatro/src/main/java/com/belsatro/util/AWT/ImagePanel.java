package com.belsatro.util.AWT;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Canvas that draws an image centered. The width and height stay -1 until the image reports them.
 */
public class ImagePanel extends Canvas implements ImageObserver {
	private Image myImage = null;
	private int imgWidth;
	private int imgHeight;

	public ImagePanel() {
		this(null);
	}

	public ImagePanel(Image image) {
		setBackground(Color.lightGray);
		setEnabled(false);
		setImage(image);
	}
	/**
	 * Return the assigned image.
	 * @return	The image associated with this Canvas.
	 */
	public Image getImage() {
		return myImage;
	}

	/**
	 * @see java.awt.Component#getMaximumSize()
	 */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}
	/**
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	/**
	 * Returns the image size if known, otherwise the current size.
	 */
	public Dimension getPreferredSize() {
		// A value of -1 means the image has not reported that dimension yet. In that case the
		// current component size is returned.
		if(myImage != null && imgWidth != -1 && imgHeight != -1)
			return new Dimension(imgWidth, imgHeight);
		else
			return getSize();
	}
	
	/** @see ImageObserver#imageUpdate(Image, int, int, int, int, int)*/
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		// Updates for any other image, such as one replaced by setImage, are ignored.
		if(img == myImage) {
			if((infoflags & WIDTH) != 0)
				imgWidth = width;
			if((infoflags & HEIGHT) != 0)
				imgHeight = height;
			if(imgHeight != -1 && imgWidth != -1) {
				repaint();
				invalidate();
				repaint();
				// Adds 8 px to each dimension. Because the image is centered, that leaves a 4 px
				// margin on each side.
				setSize(imgWidth + 8, imgHeight + 8);
				repaint();
				validate();
				repaint();
			}
			if((infoflags & ALLBITS) != 0) {
				setSize(imgWidth + 8, imgHeight + 8);
				repaint();
				invalidate();
				validate();
				repaint();
			}
		}
		// Returning false tells the toolkit that no further updates are wanted for this image.
		return 	false;
	}

	/**
	 * Load a given image relative to a specified class.
	 */
	public static final Image loadImage(Class loadClass, String imageName) {
		// load up the appropriate image
		try {
			InputStream resource = loadClass.getResourceAsStream(imageName);
			if (resource == null) {
				System.err.println(loadClass.getName() + 
						"/" + imageName + " not found.");
				return null;
			}
			BufferedInputStream in = new BufferedInputStream(resource);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int n;
			// Reads until end of stream so that resources of any size are fully buffered.
			while((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.flush();
			buffer = out.toByteArray();
		// An empty resource gives null rather than an image that could never load.
		if (buffer.length == 0) {
			System.err.println("warning: " + imageName + 
					" is zero-length");
			return null;
		}
		return Toolkit.getDefaultToolkit().createImage(buffer);
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Draws the image centered in the canvas.
	 */
	public void paint(Graphics g) {
		Dimension d = getSize();
		if (myImage!=null) {
			// Centers the image. For example, a canvas 100 wide with an image 60 wide draws at
			// x=20.
			int drawX = d.width/2  - imgWidth/2;
			int drawY = d.height/2 - imgHeight/2;
			ImageObserver obs = this;
			// Once both dimensions are known, no observer is passed, so imageUpdate stops being
			// driven by painting.
			if(imgWidth != -1 && imgHeight != -1)
				obs = null;
			g.drawImage(myImage, drawX, drawY, obs);
		}
	}

	/**
	 * Set the image this Canvas is to display.
	 * Loading images should normally be done with loadImage()
	 * @param	image	The image to assign.
	 */
	public void setImage(Image image) {
		// Releases resources held by the image being replaced.
		if(myImage != null)
			myImage.flush();
		myImage = image;
		if(myImage != null) {
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(myImage, 0);
			try {
				// Blocks until the image has loaded or failed. An interrupt is swallowed, so the
				// width and height read below may still be -1.
				mt.waitForAll();
			}
			catch(Exception ex) {}
			imgWidth = myImage.getWidth(this);
			imgHeight = myImage.getHeight(this);
			// This sizes the canvas to the image with no margin, unlike imageUpdate, which adds 8
			// px.
			setSize(imgWidth, imgHeight);
			invalidate();
			validate();
			repaint();
		}
	}
}
