/*
 * Validates a timestamp made of an ISO date and a full time such as "13.45.10.123456", joined by a
 * space or a dash. It splits the value and hands each half to the two validators; null means
 * valid.
 */
package com.belsatro.util.validation;

import java.util.ArrayList;
import java.util.List;

public class IsFullFormatTimeStampValidator implements Validator {
	protected Validator m_dateValidator = new IsISO8601DateValidator();
	protected Validator m_timeValidator = new IsFullFormatTimeValidator();
	
	public List validate(String value) {
		ArrayList errorList = null;

    boolean notValid = true;
    String date;
    String time;

    if ((null != value) && (!value.trim().equals(""))) {
    	value = value.trim();
    	int index = value.indexOf(' ');
    	
    	// A space exactly three characters from the end only comes before an AM/PM marker, so it
    	// is not taken as the split point.
    	if (index == value.length()-3
    		&& 
    		(
    			 value.endsWith(" PM")||value.endsWith(" pm")
    			 ||
    			 value.endsWith(" AM")||value.endsWith(" am")
    		)
    	) {
    		index = -1;
    	}
    	
    	if (-1 == index) {
    		// Without a usable space, the split falls at the last dash:
    		// "2001-12-24-13.45.10.123456" gives "2001-12-24" and "13.45.10.123456".
    		index = value.lastIndexOf('-');
    	}			        	
    	if (-1 != index) {
       	date = value.substring(0, index);
       	time = value.substring(index+1);
    	
    	
    		if (null == m_dateValidator.validate(date)) {
        	if (null == m_timeValidator.validate(time)) {
  	      	notValid = false;
        	}
    		}
    	}    	
    }
    
    if (notValid) {
    	errorList = new ArrayList();
      errorList.add("Ungültiger Zeitstempel.");
    }

    return(errorList);
	}
}
