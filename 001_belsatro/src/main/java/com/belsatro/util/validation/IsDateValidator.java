/*
 * Accepts a date written in the locale's short format or as ISO yyyy-MM-dd. validate returns null
 * when the date is valid, and otherwise a list with one message.
 */
package com.belsatro.util.validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class IsDateValidator implements Validator {
  private DateFormat dateFormatISO8601;
  private DateFormat localizedDateFormat;

  IsDateValidator () {
    localizedDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    localizedDateFormat.setLenient(false);

    dateFormatISO8601 = new SimpleDateFormat ("yyyy-MM-dd");
    dateFormatISO8601.setLenient(false);
  }

  public List validate(final String value) {
    ArrayList errorList = null;
    boolean valid = false;

    // Null and one-character input are invalid. The ISO form only counts with exactly ten
    // characters after trimming, so "2001-1-5" fails it.
    if(value != null && value.length() > 1) {
      try {
        localizedDateFormat.parse(value);
        valid = true;
      } catch (ParseException pe) {}

      if(!valid) {
        try {
          dateFormatISO8601.parse(value);
          if (value.trim().length() == 10) {
            valid = true;
          }
        } catch (ParseException pe) {}
      }
    }

    if(!valid) {
      errorList = new ArrayList();
      errorList.add("Ungültiges Datum");
    }
    return errorList;
  }
}
