/*
 * Checks that a string is a base-10 int, optionally within bounds. validate returns null when
 * valid and otherwise a list with one message.
 */
package com.belsatro.util.validation;

import java.util.ArrayList;
import java.util.List;


public class IsIntegerValidator implements Validator {
  protected int min;
  protected int max;

  protected boolean isDefinedMin = false;
  protected boolean isDefinedMax = false;

  IsIntegerValidator() {
    this(0, 0);
  }
  
  /**
   * Only positive limits take effect; a zero or negative min or max leaves that side open. So (1,
   * 10) rejects "0" and "11", and (0, 0) checks the format only.
   */
  IsIntegerValidator(int min, int max) {
    if (0 < min) {
      this.min = min;
      this.isDefinedMin = true;
    }
    if (0 < max) {
      this.max = max;
      this.isDefinedMax = true;
    }
  }
  
	public List validate(String value){
		ArrayList list = null;
		
    boolean notValid = false;
    int tmp_int = 0;
    try {
    	// Null, blank, decimal and out-of-int-range strings all throw NumberFormatException and
    	// count as invalid.
    	tmp_int = Integer.parseInt(value, 10);
    } catch (NumberFormatException nfe) {
    	notValid = true;
    }
    
    if (!notValid) {
      if (this.isDefinedMin && tmp_int < this.min) {
        notValid = true;
      }
      if (this.isDefinedMax && tmp_int > this.max) {
        notValid = true;
      }
    }

    if (notValid) {
      list = new ArrayList();
      list.add("Ungültige ganze Zahl");
    }
    return(list);
  }
}
