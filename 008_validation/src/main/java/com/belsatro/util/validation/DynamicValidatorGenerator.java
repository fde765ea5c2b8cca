/*
 * Runs a cleaner or validator chosen by class name at run time. Both clean and validate pass
 * through cleanOrValidate, which loads the named class, creates a new instance on every call and
 * calls cleanup or validate on it. Failures to load or instantiate the class become a
 * ConfigurationValidationException carrying the message of the original exception.
 */
package com.belsatro.util.validation;

import java.util.ArrayList;

public class DynamicValidatorGenerator {

//-------------------------------------------------------------------------
//-------------------------- Konstruktoren --------------------------------
//-------------------------------------------------------------------------

	/**
	 * Konstruktor
	 */	
	private DynamicValidatorGenerator()
	{		
	}

//-------------------------------------------------------------------------
//-------------------------- Methoden -------------------------------------
//-------------------------------------------------------------------------

	public static String clean( String input, String className) throws ConfigurationValidationException
	{
	    // The cast holds because Cleaner.cleanup returns a String.
	    return (String) cleanOrValidate(input, className, true);
	}
	
	public static ArrayList validate( String input, String className) throws ConfigurationValidationException
	{
        // A validator that returns null, meaning no errors, passes this cast as null.
        return (ArrayList) cleanOrValidate(input, className, false);
	}
	
	
	/**
	 * Each call loads the class by name and creates a fresh instance, so the class needs a
	 * no-argument constructor.
	 */
	private static Object cleanOrValidate( String input, String className, boolean cleaner) throws ConfigurationValidationException {
	    Class c = null;
	    try {
	        c = Class.forName(className);
        } catch (final ClassNotFoundException e) {	
            throw new ConfigurationValidationException(e.getMessage());
        }

	    Object obj = null;
	    try {
            // The class needs a no-argument constructor that this class can access. Otherwise this
            // fails with InstantiationException or IllegalAccessException.
            obj = c.newInstance();
        } catch (final InstantiationException e) {
            throw new ConfigurationValidationException(e.getMessage());
        } catch (final IllegalAccessException e) {
            throw new ConfigurationValidationException(e.getMessage());
        }
        
        Object returnValue = null;
        // The flag picks the interface. A class that does not implement it fails with a
        // ClassCastException, which is not wrapped.
        if (cleaner) {
        	returnValue = ((Cleaner) obj).cleanup(input);
        } else {
        	returnValue = ((Validator) obj).validate(input);
        }
        return returnValue;
	}
}
