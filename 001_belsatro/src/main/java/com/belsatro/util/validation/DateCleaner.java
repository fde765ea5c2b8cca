/*
 * Turns loosely typed date input into a yyyy-MM-dd string, and returns the input unchanged when no
 * reading works. cleanup tries readings in a fixed order: the locale's short format, ISO, a
 * four-digit year followed by month and day with any separators, a lone "." for today, one to
 * three digit groups split at non-digits, and finally unbroken digit strings of length 2, 4, 6 or
 * 8. Each candidate is tested by parsing it with the non-lenient ISO format, so impossible days or
 * months fall through to the next reading. Where day and month could swap, the flag set in the
 * constructor decides which order is tried first. The formatters and m_calendar are instance
 * state, so one instance should serve one thread at a time.
 */
package com.belsatro.util.validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class DateCleaner implements Cleaner {

  /**
   * Non-lenient short date format of the default locale, tried first on each input.
   */
  private DateFormat localizedDateFormat;

  /**
   * Non-lenient yyyy-MM-dd format; it gives the output form and is the validity test for every
   * candidate string.
   */
  private DateFormat dateFormatISO8601;

  /**
   * Number of years back from today where the two-digit-year window begins; it is static and not
   * final, so a change affects every instance.
   */
  protected static int PIVOT_DECADE = 80;

  /**
   * "M" prints the month without padding, so the constructor can compare it with "2".
   */
  protected DateFormat m_testdateFormater = new SimpleDateFormat("M");
  /**
   * Build prefixes from today's date, the year with a dash or year and month with dashes, for
   * inputs that leave those parts out.
   */
  protected DateFormat m_dateFormaterYYYY_ = new SimpleDateFormat("yyyy-");
  protected DateFormat m_dateFormaterYYYY_MM_ = new SimpleDateFormat("yyyy-MM-");

  /**
   * True when the locale's short format writes the month before the day; it decides which order of
   * two numbers is tried first as month.
   */
  protected boolean m_isMonthPreferedOnFirstPosition;

  /**
   * Reused by get4DigitsYear for its year arithmetic, so those calls change its time.
   */
  protected Calendar m_calendar;


  /**
   * Compiled for each instance, as an RE keeps the state of its last match; if compilation failed
   * these would stay null.
   */
  protected RE m_nonDigitSplit;
  protected RE m_matcherYYY_M_D;

  {
    try {
      m_nonDigitSplit = new RE("\\D");
      m_matcherYYY_M_D = new RE("\\d{4}\\D\\d{1,2}\\D\\d{1,2}");
    } catch (RESyntaxException reSyntaxException) {
    };
  }

  public DateCleaner() {
    localizedDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    localizedDateFormat.setLenient(false);

    dateFormatISO8601 = new SimpleDateFormat("yyyy-MM-dd");
    dateFormatISO8601.setLenient(false);

    m_calendar = Calendar.getInstance();

    // detect whether the locale's short date format puts the month first
    try {
      // Parses a fixed date with day 1 and month 2, written with the separator of the locale's
      // format. If formatting the month back gives 2, the locale puts the day first. If parsing
      // fails, the flag stays false.
      char separator = localizedDateFormat.format(new Date()).replaceAll("\\d", "").charAt(0);
      Date d = localizedDateFormat.parse("1" + separator + "2" + separator + "2001");
      if (m_testdateFormater.format(d).equals("2")) {
        m_isMonthPreferedOnFirstPosition = false;
      } else {
        m_isMonthPreferedOnFirstPosition = true;
      }
    } catch (ParseException parseException) {
    }
  }

  // expands a two-digit year into the window starting PIVOT_DECADE years before currentDate
  protected String get4DigitsYear(Date currentDate, String twoDigitsYear) {
    String fourDigitsYear = null;
    int value = 0;


    // A single digit is padded, so "7" is read as "07"; anything else that is not exactly two
    // digits returns null.
    if (twoDigitsYear.length() == 1) {
      twoDigitsYear = "0" + twoDigitsYear;
    }

    if (twoDigitsYear.length() == 2) {
      if ((Character.isDigit(twoDigitsYear.charAt(0)))
          && (Character.isDigit(twoDigitsYear.charAt(1)))) {

        // The window starts at the current year minus PIVOT_DECADE; if the current year were 2030,
        // that is 1950 and ambiguousTwoDigits is 50.
        m_calendar.setTime(currentDate);
        m_calendar.add(Calendar.YEAR, -PIVOT_DECADE);

        int centuryStartYear = m_calendar.get(Calendar.YEAR);

        try {
          value = Integer.parseInt(twoDigitsYear);
        } catch (NumberFormatException ne) {
        }

        int ambiguousTwoDigits = centuryStartYear % 100;

        // Values below the window start's last two digits go into the next century: with a start
        // of 1950, "49" becomes 1900 + 100 + 49 = 2049, while "50" becomes 1950.
        value += (centuryStartYear / 100 * 100 + (value < ambiguousTwoDigits ? 100 : 0));

        fourDigitsYear = String.valueOf(value);
      }
    }
    return fourDigitsYear;
  }

  /**
   * Anchors the window at the current date; 7 is turned into "7", padded to "07", and comes back
   * as the matching year inside the window.
   */
  public int get4DigitYear(int twoDigitsYear) {
    Date currentDate = new Date();
    // Negative or three-digit input makes get4DigitsYear return null, and parsing it then throws
    // NumberFormatException.
    return Integer.parseInt(get4DigitsYear(currentDate, Integer.toString(twoDigitsYear)));
  }

  public String cleanup(String value) {
    String return_value = value;
    String tmp_date = null;

    // Null, empty and blank input come back exactly as given, not trimmed.
    if ((value == null) || (value.trim().equals(""))) {
      return return_value;
    }

    String tmp_value = value.trim();

    // Any inner space ends all attempts, so text with a time part or with words stays unchanged.
    if (tmp_value.indexOf(' ') != -1) {
      return return_value;
    }

    Date date;

    // Any stage that parses returns at once, so earlier readings win over later ones; a
    // ParseException only passes control to the next reading.
    try {
      date = localizedDateFormat.parse(tmp_value);
      return_value = dateFormatISO8601.format(date);
      return return_value;
    } catch (ParseException parseException) {
    }

    try {
      // Unpadded ISO input is accepted and padded on output: "2001-1-5" comes back as
      // "2001-01-05".
      date = dateFormatISO8601.parse(tmp_value);
      return_value = dateFormatISO8601.format(date);
      return return_value;
    } catch (ParseException parseException) {
    }

    // Handles other separators after a four-digit year: "2001/12/5" is split at non-digits into
    // "2001", "12" and "5", padded, and rebuilt as "2001-12-05".
    if (m_matcherYYY_M_D.match(tmp_value)) {
      String[] mat = m_nonDigitSplit.split(tmp_value);

      String t_year = mat[0];
      String t_month = mat[1];
      String t_day = mat[2];

      t_month = t_month.length() == 2 ? t_month : "0" + t_month;
      t_day = t_day.length() == 2 ? t_day : "0" + t_day;
      try {
        date = dateFormatISO8601.parse(t_year + "-" + t_month + "-" + t_day);

        return_value = dateFormatISO8601.format(date);
        return return_value;
      } catch (ParseException parseException) {
      }
    }

    Date currentDate = new Date();

    if (".".equals(tmp_value)) {
      return_value = dateFormatISO8601.format(currentDate);
      return return_value;
    }

    // Splitting at non-digits turns "5.12" into two groups and "5" into one; a leading separator
    // yields an empty first group, which stops this branch.
    String[] matches = m_nonDigitSplit.split(tmp_value);

    String first = null;
    String second = null;
    String year = null;

    boolean goOn = true;

    // One to three groups are read as day; as day and month; or as day, month and year. Day and
    // month groups need one or two digits, and the year needs two or four.
    if (matches.length > 0 && matches.length < 4) {

      first = matches[0];
      if (first.length() == 1) {
        first = "0" + first;
      }
      if (first.equals("") || first.length() > 2) {
        goOn = false;
      }

      if (matches.length > 1) {
        second = matches[1];
        if (second.length() == 1) {
          second = "0" + second;
        }
        if (second.equals("") || second.length() > 2) {
          goOn = false;
        }
        if (matches.length > 2) {
          year = matches[2];

          if (year.equals("") || (year.length() != 2 && year.length() != 4)) {
            goOn = false;
          } else if (year.length() == 2) {
            // Two-digit years go through the pivot window; the trailing dash makes year a ready
            // prefix for the candidate string.
            year = get4DigitsYear(currentDate, year) + "-";
          } else if (year.length() == 4) {
            year = year + "-";
          }
        }
      }

      if (goOn) {
      	// A lone group is a day in the current month, and falls through when that month has no
      	// such day, as with "31" in a 30-day month.
      	if (matches.length == 1) {
          tmp_date = m_dateFormaterYYYY_MM_.format(currentDate) + first;
    	  	try {
  	        date = dateFormatISO8601.parse(tmp_date);
	          return_value = dateFormatISO8601.format(date);
		      return return_value;
	        } catch (ParseException parseException) {
	        }
        } else {

          // Two groups take the current year.
          if (matches.length == 2) {
            year = m_dateFormaterYYYY_.format(currentDate);
          }

          // Month-first locales try the first group as month, so "12.5" gives December 5 before
          // May 12.
          if (m_isMonthPreferedOnFirstPosition) {
            tmp_date = year + first + "-" + second;
            try {
              date = dateFormatISO8601.parse(tmp_date);
              return_value = tmp_date;
              return return_value;
            } catch (ParseException parseException) {
            }

            tmp_date = year + second + "-" + first;
            try {
              date = dateFormatISO8601.parse(tmp_date);
              return_value = dateFormatISO8601.format(date);
              return return_value;
            } catch (ParseException parseException) {
            }

          } else {

            // Day-first order, so "12.5" is tried as May 12 before December 5.
            tmp_date = year + second + "-" + first;
            try {
              date = dateFormatISO8601.parse(tmp_date);
              return_value = dateFormatISO8601.format(date);
              return return_value;
            } catch (ParseException parseException) {
            }

            tmp_date = year + first + "-" + second;
            try {
              date = dateFormatISO8601.parse(tmp_date);
              return_value = dateFormatISO8601.format(date);
              return return_value;
            } catch (ParseException parseException) {
            }

          }
        }
      }
    }

    // Only unbroken ASCII digit strings of length 2, 4, 6 or 8 get past here; anything else is
    // returned unchanged.
    int len = tmp_value.length();
    if (len == 2 || len == 4 || len == 6 || len == 8) {
      boolean error = false;
      for (int i = 0; i < len; i++) {
        char c = tmp_value.charAt(i);
        if (c < '0' || c > '9') {
          error = true;
          break;
        }
      }
      if (error) {
        return return_value;
      }
    } else {
      return return_value;
    }

    // Two digits are a day in the current month.
    if (len == 2) {
      tmp_date = m_dateFormaterYYYY_MM_.format(currentDate) + tmp_value;
      try {
        date = dateFormatISO8601.parse(tmp_date);
        return_value = tmp_date;
        return return_value;
      } catch (ParseException parseException) {
      }

      return return_value;
    }

    // Four digits, such as "0512", were rejected by the group branch as longer than two digits.
    // Here they become December 5 in day-first order or May 12 in month-first order, and the other
    // order is the fallback.
    if (len == 4) {

      if (m_isMonthPreferedOnFirstPosition) {

        tmp_date = m_dateFormaterYYYY_.format(currentDate) + tmp_value.substring(0, 2) + "-" + tmp_value.substring(2, 4);
        try {

          date = dateFormatISO8601.parse(tmp_date);
          return_value = tmp_date;
          return return_value;
        } catch (ParseException parseException) {
        }

        tmp_date = m_dateFormaterYYYY_.format(currentDate) + tmp_value.substring(2, 4) + "-" + tmp_value.substring(0, 2);
        try {
          date = dateFormatISO8601.parse(tmp_date);
          return_value = tmp_date;
          return return_value;
        } catch (ParseException parseException) {
        }
        return return_value;
      }

      tmp_date = m_dateFormaterYYYY_.format(currentDate) + tmp_value.substring(2, 4) + "-" + tmp_value.substring(0, 2);
      try {
        date = dateFormatISO8601.parse(tmp_date);
        return_value = tmp_date;
        return return_value;
      } catch (ParseException parseException) {
      }

      tmp_date = m_dateFormaterYYYY_.format(currentDate) + tmp_value.substring(0, 2) + "-" + tmp_value.substring(2, 4);
      try {
        date = dateFormatISO8601.parse(tmp_date);
        return_value = tmp_date;
        return return_value;
      } catch (ParseException parseException) {
      }

      return return_value;
    }

    // Six digits end in a two-digit year through the window: "311299" reads as day 31, month 12,
    // and tries the swapped order only if that fails.
    if (len == 6) {

      if (m_isMonthPreferedOnFirstPosition) {

        tmp_date = get4DigitsYear(currentDate, tmp_value.substring(4, 6)) + "-" + tmp_value.substring(0, 2) + "-"
            + tmp_value.substring(2, 4);
        try {
          date = dateFormatISO8601.parse(tmp_date);
          return_value = tmp_date;
          return return_value;
        } catch (ParseException parseException) {
        }

        tmp_date = get4DigitsYear(currentDate, tmp_value.substring(4, 6)) + "-" + tmp_value.substring(2, 4) + "-"
            + tmp_value.substring(0, 2);
        try {
          date = dateFormatISO8601.parse(tmp_date);
          return_value = tmp_date;
          return return_value;
        } catch (ParseException parseException) {
        }

        return return_value;
      }

      tmp_date = get4DigitsYear(currentDate, tmp_value.substring(4, 6)) + "-" + tmp_value.substring(2, 4) + "-"
          + tmp_value.substring(0, 2);
      try {
        date = dateFormatISO8601.parse(tmp_date);
        return_value = tmp_date;
        return return_value;

      } catch (ParseException parseException) {
      }

      tmp_date = get4DigitsYear(currentDate, tmp_value.substring(4, 6)) + "-" + tmp_value.substring(0, 2) + "-"
          + tmp_value.substring(2, 4);
      try {
        date = dateFormatISO8601.parse(tmp_date);
        return_value = tmp_date;
        return return_value;
      } catch (ParseException parseException) {
      }

      return return_value;
    }

    if (len == 8) {
      // Eight digits are first read as yyyyMMdd. A date with a year from 1300 on at the end never
      // passes here, as its fifth and sixth digits are no month.
      tmp_date = tmp_value.substring(0, 4) + "-" + tmp_value.substring(4, 6) + "-"
          + tmp_value.substring(6, 8);
      try {
        date = dateFormatISO8601.parse(tmp_date);
        return_value = tmp_date;
        return return_value;
      } catch (ParseException parseException) {
      }

      if (m_isMonthPreferedOnFirstPosition) {
        tmp_date = tmp_value.substring(4, 8) + "-" + tmp_value.substring(0, 2) + "-"
            + tmp_value.substring(2, 4);
        try {
          date = dateFormatISO8601.parse(tmp_date);
          return_value = tmp_date;
          return return_value;
        } catch (ParseException parseException) {
        }

        tmp_date = tmp_value.substring(4, 8) + "-" + tmp_value.substring(2, 4) + "-"
            + tmp_value.substring(0, 2);
        try {
          date = dateFormatISO8601.parse(tmp_date);
          return_value = tmp_date;
          return return_value;
        } catch (ParseException parseException) {
        }
        return return_value;
      }

      // Day-first DDMMYYYY: "31122001" fails as yyyyMMdd because 20 is no month, and becomes
      // "2001-12-31" here.
      tmp_date = tmp_value.substring(4, 8) + "-" + tmp_value.substring(2, 4) + "-"
          + tmp_value.substring(0, 2);
      try {
        date = dateFormatISO8601.parse(tmp_date);
        return_value = tmp_date;
        return return_value;
      } catch (ParseException parseException) {
      }

      tmp_date = tmp_value.substring(4, 8) + "-" + tmp_value.substring(0, 2) + "-"
          + tmp_value.substring(2, 4);
      try {
        date = dateFormatISO8601.parse(tmp_date);
        return_value = tmp_date;
        return return_value;
      } catch (ParseException parseException) {
      }

      return return_value;
    }

    return return_value;
  }

}
