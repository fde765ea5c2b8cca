/*
 * Checked exception, thrown when a class named for cleaning or validation cannot be loaded or
 * instantiated.
 */
package com.belsatro.util.validation;

public class ConfigurationValidationException extends Exception
{
	public ConfigurationValidationException() {
		super();
	}

	public ConfigurationValidationException(String message) {
		super(message);
	}
}
