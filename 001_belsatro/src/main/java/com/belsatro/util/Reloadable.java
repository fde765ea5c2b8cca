package com.belsatro.util;

/**
 * Interface representing a method of understanding hot reloading
 */
public interface Reloadable
{
	/**
	 * Initialize this plugin
	 */
	void init();
	
	/**
	 * Destroy this plugin, this should unregisrer from every kind of and 
	 * unconditionaly remove references from all objects
	 */
	void destroy();
}
