/*
 * Accepts a time of exactly fifteen characters after trimming: "HH.mm.ss." followed by six digits,
 * such as "23.59.59.000001". validate returns null when valid, otherwise one message.
 */
package com.belsatro.util.validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class IsFullFormatTimeValidator implements Validator {
	/**
	 * This shared static formatter is used only under its own lock; SimpleDateFormat is not
	 * thread-safe.
	 */
	protected static DateFormat m_timeFormater = new SimpleDateFormat("HH.mm.ss.");
	
	static {
		m_timeFormater.setLenient(false);
	}
	
	public List validate(String value) {
		ArrayList errorList = null;

    boolean notValid = true;

    if ((null != value) && (value.trim().length() == 15)) {
    	value = value.trim();

    	try {
    		synchronized (m_timeFormater) {
    			// Only the first nine characters are parsed, and not leniently, so hours above 23
    			// or minutes above 59 fail.
    			m_timeFormater.parse(value.substring(0, 9));
    		}
    		notValid = false;
    	} catch (ParseException parseException) {
    	}
    
    	if (!notValid) {
    		// The remaining six characters must be ASCII digits.
    		for (int i = 9; i < 15; i++) {
    			char c = value.charAt(i);
    			if (c < '0' || c > '9') {
    				notValid = true;
    				break;
    			}
    		}
    	}
    }
    
    if (notValid) {
    	errorList = new ArrayList();
      errorList.add("Ungültige Zeitangabe.");
    }

    return(errorList);
	}
}
