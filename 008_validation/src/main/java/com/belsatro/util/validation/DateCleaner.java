package com.belsatro.util.validation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * DateCleaner
 */
public class DateCleaner implements Cleaner {

	/**
	 * Two-digit years resolve into the 100-year window starting this many years before the
	 * reference date.
	 */
	protected static int PIVOT_DECADE = 80;

	// formater
	private DateFormat dateFormatISO8601;
	private DateFormat localizedDateFormat;

	// werkzeug objekte
	protected static Pattern m_nonDigitSplit = Pattern.compile("\\D");
	/**
	 * Matches a four-digit year followed by one- or two-digit month and day with any separators,
	 * such as 2006-5-15.
	 */
	protected static Pattern m_matcherYYY_M_D =
		Pattern.compile("\\d{4}\\D\\d{1,2}\\D\\d{1,2}");
	/**
	 * Formats only the month number; the constructor uses it to find the locale's field order.
	 */
	protected DateFormat m_testdateFormater = new SimpleDateFormat("M");
	protected DateFormat m_dateFormaterYYYY_ = new SimpleDateFormat("yyyy-");
	protected DateFormat m_dateFormaterYYYY_MM_ =
		new SimpleDateFormat("yyyy-MM-");

	/**
	 * True when the short locale format puts the month before the day; decides which order is
	 * tried first for ambiguous input.
	 */
	protected boolean m_isMonthPreferedOnFirstPosition;
	protected Calendar m_calendar;

	/**
	 * Konstruktor
	 */
	public DateCleaner() {
		localizedDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		localizedDateFormat.setLenient(false);
		dateFormatISO8601 = new SimpleDateFormat("yyyy-MM-dd");
		dateFormatISO8601.setLenient(false);
		m_calendar = Calendar.getInstance();

		// Herausfinden ob im lokalen Datumsformat der Monat an prominenterer Stelle ist.
		try {
			// The probe is written with the separator of the locale's format. In a day-first
			// locale "1.2.2001" is 1 February, so the month formats as "2". If parsing fails the
			// flag stays false.
			char separator = localizedDateFormat.format(new Date()).replaceAll("\\d", "").charAt(0);
			Date d = localizedDateFormat.parse("1" + separator + "2" + separator + "2001");
			if (m_testdateFormater.format(d).equals("2")) {
				m_isMonthPreferedOnFirstPosition = false;
			} else {
				m_isMonthPreferedOnFirstPosition = true;
			}
		} catch (ParseException pe) {
		}
	}

	/**
	 * Hier konkrete Bereinigung vornehmen
	 * @param value zu bereinigender Wert
	 * @return bereingter Wert
	 */
	public String cleanup(String value) {
		// Anything that cannot be read as a date is returned unchanged, untrimmed.
		String return_value = value;
		String tmp_date = null;

		if (value != null && ! value.trim().equals("")) {
			String tmp_value = value.trim();

			// Maximal ein Wort erlaubt
			if (tmp_value.indexOf(' ') == -1) {
				Date date;

				// Zuerst mit lokalem Datumsformat versuchen
				try {
					// Both formats are strict (setLenient(false)), so out-of-range fields like
					// month 13 fail instead of rolling over.
					date = localizedDateFormat.parse(tmp_value);
					return_value = dateFormatISO8601.format(date);
				} catch (ParseException pe) {
					// Jetzt ISO versuchen
					try {
						date = dateFormatISO8601.parse(tmp_value);
						return_value = dateFormatISO8601.format(date);
					} catch (ParseException pe2) {

						// Dies ist nötig, damit so was wie 2006-05-5 auseinandergenommen werden kann.
						// Als nächstes die merkwürdigen ISO Versionen (2006-5-15 versuchen)
						if (m_matcherYYY_M_D.matcher(tmp_value).matches()) {
							// For "2006-5-15" this gives ["2006", "5", "15"], padded to
							// 2006-05-15.
							String[] mat = m_nonDigitSplit.split(tmp_value);
							String t_year = mat[0];
							String t_month = mat[1];
							String t_day = mat[2];

							t_month =
								t_month.length() == 2
									? t_month
									: "0" + t_month;
							t_day = t_day.length() == 2 ? t_day : "0" + t_day;
							try {
								date =
									dateFormatISO8601.parse(
										t_year + "-" + t_month + "-" + t_day);
								return_value = dateFormatISO8601.format(date);
								return return_value;
							} catch (ParseException pe3) {
								// mache einfach weiter ...
							}
						}

						Date currentDate = new Date();

						// Momentan Datum, wenn nur ein Punkt als Eingabe steht.
						if (".".equals(tmp_value)) {
							return_value = dateFormatISO8601.format(currentDate);
						} else {
							// Jetzt nicht ISO versuchen
							String first;
							String second = null;
							String year = null;
							boolean goOn = true;
							// Splits on every non-digit, so "3.4." yields ["3", "4"] and "3.4.06"
							// yields ["3", "4", "06"]. Split drops trailing empty strings.
							String[] matches = m_nonDigitSplit.split(tmp_value);

							if (matches.length > 0 && matches.length < 4) {
								first = matches[0];
								if (first.length() == 1) {
									first = "0" + first;
								}

								// A part longer than two digits stops this path; compact digit
								// strings are handled further down.
								if (first.equals("") || first.length() > 2) {
									goOn = false;
								}
								if (matches.length > 1) {
									second = matches[1];
									if (second.length() == 1) {
										second = "0" + second;
									}
									if (second.equals("")
										|| second.length() > 2) {
										goOn = false;
									}

									if (matches.length > 2) {
										year = matches[2];
										if (!year.equals("")
											&& (year.length() == 2
												|| year.length() == 4)) {
											if (year.length() == 2) {
												// A two-digit year such as "06" is expanded via the
												// pivot window; the trailing "-" lets year be
												// prefixed directly.
												year =
													get4DigitsYear(
														currentDate,
														year)
														+ "-";
											} else if (year.length() == 4) {
												year = year + "-";
											}
										} else {
											goOn = false;
										}
									}
								}
								if (goOn) {
									if (matches.length == 1) {
										// Just a day: the current year and month are used, so "5"
										// becomes the 5th of this month.
										tmp_date =
											m_dateFormaterYYYY_MM_.format(
												currentDate)
												+ first;
										try {
											date =
												dateFormatISO8601.parse(
													tmp_date);
											return_value =
												dateFormatISO8601.format(date);
											return return_value;
										} catch (ParseException pe3) {
											// Mache einfach weiter ...
										}
									} else {
										if (matches.length == 2) {
											// No year given, so the current year is used, already
											// ending in "-".
											year =
												m_dateFormaterYYYY_.format(
													currentDate);
										}
										// Monat vor Tag
										if (m_isMonthPreferedOnFirstPosition) {
											// Month-first locale: first is tried as month; if
											// strict parsing fails, the reverse order is tried.
											tmp_date =
												year
													+ first
													+ "-"
													+ second;
											try {
												dateFormatISO8601.parse(
													tmp_date);
												// This branch returns the assembled string itself
												// rather than reformatting the parsed date.
												return_value = tmp_date;
												return return_value;
											} catch (ParseException pe3) {
												// nicht ISO
												tmp_date =
													year
														+ second
														+ "-"
														+ first;
												try {
													date =
														dateFormatISO8601.parse(
															tmp_date);
													return_value =
														dateFormatISO8601.format(
															date);
													return return_value;
												} catch (ParseException pe4) {
													// mache einfach weiter ...
												}
											}
										} else {
											// testen ob nicht ISO
											tmp_date =
												year
													+ second
													+ "-"
													+ first;
											try {
												date =
													dateFormatISO8601.parse(
														tmp_date);
												return_value =
													dateFormatISO8601.format(
														date);
												return return_value;
											} catch (ParseException pe3) {
												// testen ob ISO
												tmp_date =
													year
														+ first
														+ "-"
														+ second;
												try {
													date =
														dateFormatISO8601.parse(
															tmp_date);
													return_value =
														dateFormatISO8601.format(
															date);
													return return_value;
												} catch (ParseException pe4) {
													// mache einfach weiter ...
												}
											}
										}
									}
								}
							} // matches.length

							// Nun sind die einzigen noch nicht abgeprüften Varianten folgende
							// TT, TTMM, TTMMYY, TTMMYYYY, YYYYMMTT ((ISO))
							// Jede solche Variante muss nun folgendes Kriterium erfüllen:
							// Jedes Zeichen muss eine Ziffr sein.
							int len = tmp_value.length();
							if (len == 2
								|| len == 4
								|| len == 6
								|| len == 8) {

								// Die Zeichen prüfen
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

								if (len == 2) {
									// Two digits are a day in the current month and year.
									tmp_date =
										m_dateFormaterYYYY_MM_
											.format(currentDate)
											+ tmp_value;
									try {
										dateFormatISO8601.parse(tmp_date);
										return_value = tmp_date;
										return return_value;
									} catch (ParseException pe3) {
										// dann halt nicht
									}
								} else if (len == 4) {
									// Four digits are day and month; locale order is tried first,
									// then swapped, so "1302" still resolves when 13 cannot be a
									// month.
									if (m_isMonthPreferedOnFirstPosition) {
										tmp_date =
											m_dateFormaterYYYY_.format(
												currentDate)
												+ tmp_value.substring(0, 2)
												+ "-"
												+ tmp_value.substring(2, 4);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe3) {
											// dann halt nicht
										}
										tmp_date =
											m_dateFormaterYYYY_.format(
												currentDate)
												+ tmp_value.substring(2, 4)
												+ "-"
												+ tmp_value.substring(0, 2);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe4) {
											// dann halt nicht
										}
									} else {
										tmp_date =
											m_dateFormaterYYYY_.format(
												currentDate)
												+ tmp_value.substring(2, 4)
												+ "-"
												+ tmp_value.substring(0, 2);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe3) {
											// dann halt nicht
										}
										tmp_date =
											m_dateFormaterYYYY_.format(
												currentDate)
												+ tmp_value.substring(0, 2)
												+ "-"
												+ tmp_value.substring(2, 4);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe4) {
											// dann halt nicht
										}
									}
								} else if (len == 6) {
									if (m_isMonthPreferedOnFirstPosition) {
										// Six digits end in a two-digit year, expanded through
										// get4DigitsYear.
										tmp_date =
											get4DigitsYear(
												currentDate,
												tmp_value.substring(4, 6))
												+ "-"
												+ tmp_value.substring(0, 2)
												+ "-"
												+ tmp_value.substring(2, 4);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe3) {
											// dann halt nicht
										}
										tmp_date =
											get4DigitsYear(
												currentDate,
												tmp_value.substring(4, 6))
												+ "-"
												+ tmp_value.substring(2, 4)
												+ "-"
												+ tmp_value.substring(0, 2);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe4) {
											// dann halt nicht
										}
									} else {
										tmp_date =
											get4DigitsYear(
												currentDate,
												tmp_value.substring(4, 6))
												+ "-"
												+ tmp_value.substring(2, 4)
												+ "-"
												+ tmp_value.substring(0, 2);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe3) {
											// dann halt nicht
										}
										tmp_date =
											get4DigitsYear(
												currentDate,
												tmp_value.substring(4, 6))
												+ "-"
												+ tmp_value.substring(0, 2)
												+ "-"
												+ tmp_value.substring(2, 4);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe4) {
											// dann halt nicht
										}
									}
								} else if (len == 8) {
									// YYYYMMDD such as "20060515" is tried first. A date with a
									// year from 1300 on at the end never passes here, as its
									// fifth and sixth digits are no month.
									tmp_date =
										tmp_value.substring(0, 4)
											+ "-"
											+ tmp_value.substring(4, 6)
											+ "-"
											+ tmp_value.substring(6, 8);
									try {
										dateFormatISO8601.parse(tmp_date);
										return_value = tmp_date;
										return return_value;
									} catch (ParseException pe5) {
										// dann halt nicht
									}
									if (m_isMonthPreferedOnFirstPosition) {
										// Then eight digits are read with the year last.
										tmp_date =
											tmp_value.substring(4, 8)
												+ "-"
												+ tmp_value.substring(0, 2)
												+ "-"
												+ tmp_value.substring(2, 4);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe3) {
											// dann halt nicht
										}
										tmp_date =
											tmp_value.substring(4, 8)
												+ "-"
												+ tmp_value.substring(2, 4)
												+ "-"
												+ tmp_value.substring(0, 2);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe4) {
											// dann halt nicht
										}
									} else {
										tmp_date =
											tmp_value.substring(4, 8)
												+ "-"
												+ tmp_value.substring(2, 4)
												+ "-"
												+ tmp_value.substring(0, 2);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe3) {
											// dann halt nicht
										}
										tmp_date =
											tmp_value.substring(4, 8)
												+ "-"
												+ tmp_value.substring(0, 2)
												+ "-"
												+ tmp_value.substring(2, 4);
										try {
											dateFormatISO8601.parse(tmp_date);
											return_value = tmp_date;
											return return_value;
										} catch (ParseException pe4) {
											// dann halt nicht
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return return_value;
	}

	/**
	 * Returns a 4 digit year string using the year from the given date and a
	 * one or two digit year string, based on the defined pivot decade.
	 * 
	 * @param currentDate reference date
	 * @param twoDigitsYear one or two digit year
	 * @return a 4 digit year string, or null if the param is not a one or two digit year.
	 */
	protected String get4DigitsYear(Date currentDate, String twoDigitsYear) {
		// Returns null when the input is not one or two digits; callers concatenating it would
		// produce "null-...".
		String fourDigitsYear = null;

		int value = 0;
		if (twoDigitsYear.length() == 1) {
			twoDigitsYear = "0" + twoDigitsYear;
		}

		// only 2 digits
		if ((twoDigitsYear.length() == 2)
			&& (Character.isDigit(twoDigitsYear.charAt(0)))
			&& (Character.isDigit(twoDigitsYear.charAt(1)))) {
			// Modifies the shared m_calendar instance field.
			m_calendar.setTime(currentDate);
			// With pivot 80 and reference year 2024, the window starts at 1944: "50" becomes 1950
			// and "30" becomes 2030.
			m_calendar.add(Calendar.YEAR, -PIVOT_DECADE);
			int centuryStartYear = m_calendar.get(Calendar.YEAR);

			try {
				value = Integer.parseInt(twoDigitsYear);
			} catch (NumberFormatException ne) {
				// value bleibt 0
			}
			int ambiguousTwoDigits = centuryStartYear % 100;
			value +=
				(centuryStartYear / 100) * 100
					+ (value < ambiguousTwoDigits ? 100 : 0);
			fourDigitsYear = String.valueOf(value);
		}
		return fourDigitsYear;
	}

	/**
	 * Returns a 4 digit year value - using the defined pivot decade
	 * @param twoDigitsYear
	 * @return a 4 digit Integer year value
	 */
	public int get4DigitYear(int twoDigitsYear) {
		Date currentDate = new Date();
		// Throws NumberFormatException when the argument has more than two digits, because
		// get4DigitsYear then returns null.
		return Integer.parseInt(get4DigitsYear(currentDate, Integer.toString(twoDigitsYear)));
	}

}
