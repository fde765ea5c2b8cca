package com.belsatro.util.messaging.dialog;

import java.util.ResourceBundle;

/**
 * Texts of the message dialogs and progress windows, read from the resource bundle
 * <code>DefaultTextResources.properties</code> next to this class.
 */
public class DefaultTextResources
{
	/**
	 * Loaded once, when the class initialises; a missing bundle makes that initialisation fail.
	 */
	private static final ResourceBundle RESOURCES = ResourceBundle
			.getBundle(DefaultTextResources.class.getName());

	private DefaultTextResources()
	{
	}

	public static String getString(String key)
	{
		// Throws MissingResourceException for an unknown key.
		return RESOURCES.getString(key);
	}
}
