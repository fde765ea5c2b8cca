/*
 * Accepts only dates in padded yyyy-MM-dd form. validate returns null when valid and otherwise a
 * list with one message; null input is invalid.
 */
package com.belsatro.util.validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class IsISO8601DateValidator implements Validator {
	/**
	 * Shared static SimpleDateFormat, used only under its own lock, as concurrent calls would
	 * corrupt its state.
	 */
	protected static DateFormat m_dateFormaterISO8601 = new SimpleDateFormat("yyyy-MM-dd");

	static {	
		m_dateFormaterISO8601.setLenient(false);
	}
	
	public List validate(String value) {
		ArrayList errorList = null;

    boolean notValid = true;

    if (null != value) {
    	try {
    		synchronized (m_dateFormaterISO8601) {
    			m_dateFormaterISO8601.parse(value);
    		}
    		// Parsing also succeeds on "2001-1-5" or "2001-12-24xx", so this ten-character check
    		// is what rejects those.
    		if (value.trim().length() == 10) {
    			notValid = false;
    		}
    	} catch (ParseException parseException) {
    	}
    }
    
    if (notValid) {
    	errorList = new ArrayList();
      errorList.add("Ungültiges Datum");
    }

    return(errorList);
	}
}
