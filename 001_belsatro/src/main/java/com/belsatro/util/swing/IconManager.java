package com.belsatro.util.swing;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Gives the icons of one icon set. An icon set is a resource folder at the root of the class
 * path, holding one <code>name.png</code> per icon (for example <code>common-icons/warnsign.png</code>);
 * it is read through the class loader of the anchor class, or of this class if the anchor is null.
 * One manager exists per class loader and icon set.
 */
public class IconManager
{
	private static final Map instances = new HashMap();

	private ClassLoader loader;
	private String iconSet;
	private Map images = new HashMap();

	private IconManager(ClassLoader loader, String iconSet)
	{
		this.loader = loader;
		this.iconSet = iconSet;
	}

	public static synchronized IconManager getInstance(Class anchor, String iconSet)
	{
		ClassLoader loader = (anchor != null ? anchor : IconManager.class).getClassLoader();
		// A list key compares loader and set by value, so each pair maps to exactly one manager.
		Object key = Arrays.asList(new Object[] {loader, iconSet});
		IconManager manager = (IconManager) instances.get(key);
		if (manager == null)
		{
			manager = new IconManager(loader, iconSet);
			instances.put(key, manager);
		}
		return manager;
	}

	/**
	 * Returns the named image of this set, or null if the set has none.
	 */
	public synchronized Image getImage(String name)
	{
		// containsKey rather than a null test, so a missing image is cached as null and not looked
		// up again.
		if (!images.containsKey(name))
		{
			BufferedImage image = null;
			URL url = loader.getResource(iconSet + "/" + name + ".png");
			if (url != null)
			{
				try
				{
					image = ImageIO.read(url);
				}
				catch (IOException e)
				{
					// an unreadable file counts as missing
				}
			}
			images.put(name, image);
		}
		return (Image) images.get(name);
	}

	/**
	 * Returns the named icon, its image scaled by the given size factor (1 = as stored), or null if
	 * the set has no such image.
	 */
	public Icon getIcon(String name, int size)
	{
		Image image = getImage(name);
		if (image == null)
			return null;
		// Sizes of 1 or less return the image as stored; size 2 turns a 16x16 image into 32x32.
		if (size > 1)
			image = image.getScaledInstance(image.getWidth(null) * size, image.getHeight(null) * size,
					Image.SCALE_SMOOTH);
		return new ImageIcon(image);
	}
}
