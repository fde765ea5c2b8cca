package com.belsatro.util.validation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Normalises numbers to the default locale's format, optionally with fixed fraction digits.
 */
public class DecimalCleaner implements Cleaner {

    /** Anzeigeformat, entsprechend der lokalen Settings */
    public final static DecimalFormat DISPLAY_FORMAT = (DecimalFormat)NumberFormat.getInstance();

    /** Formatter, der die Ausgabe Formatiert */
    protected DecimalFormat     outputFormat = (DecimalFormat)DISPLAY_FORMAT.clone();

    /** Dezimaltrennzeichen, entsprechend der lokalen Settings */
    protected char              decimalSeparator;

    /** Gruppierungstrennzeichen, entsprechend der lokalen Settings */
    protected char              groupSeparator;
    
	/*-------------------- Konstruktor -------------------------------*/
	
    public DecimalCleaner() {
		super();
		decimalSeparator = outputFormat.getDecimalFormatSymbols().getDecimalSeparator();
		groupSeparator = outputFormat.getDecimalFormatSymbols().getGroupingSeparator();
    }

    public DecimalCleaner(int total, int places) {
		this();
		outputFormat.setMinimumFractionDigits(places);
		outputFormat.setMaximumFractionDigits(places);
		// total counts all digits; for total 7 and places 2 at most 5 integer digits are printed,
		// and cleanup leaves a number with more unchanged.
		outputFormat.setMaximumIntegerDigits(total - places);
	}

/*-------------------- Implementierung der Cleaner.cleanup() ---------------------*/

    /**
     * Formatiert eine Zahl entsprechend den Einstellungen von <code>outputFormat</code>
     *
     * @param   value           Der Wert der formatiert werden soll
     *
     * @return  Der formatierte Wert
     */
    public String cleanup(String value) {
		String formattedValue = value;

		// Values rejected by preCleanup, by parsing or by the integer digits are returned unchanged.
		if (value != null && value.trim().length() > 0) {
			String cleanedValue = preCleanup(value);
			if (cleanedValue != null) {  
				try {
					Number number = outputFormat.parse(cleanedValue);
					DecimalFormat unlimited = (DecimalFormat)outputFormat.clone();
					unlimited.setMaximumIntegerDigits(Integer.MAX_VALUE);
					// outputFormat would drop the high-order integer digits beyond its maximum
					String limited = outputFormat.format(number);
					if (limited.equals(unlimited.format(number))) {
						formattedValue = limited;
					}
				} catch (ParseException e) {}
			}
		}
		return formattedValue;
    }

	/**
	 * Testet, ob der String in einem zulaessigen Format ist.
	 * Erlaubt sind verschiedene Schreibweisen wie z.B.
	 * <ul>
	 * <li>groupSeparator alle 3 Ziffern</li>
	 * <li>decimalSeparator einmal</li>
	 * <li>Leerzeichen ("1 234,56")</li>
	 * <li>auch nur decimalSeparator ("1234.56", fuer decimalSeparator='.')</li>
	 * <li>kein groupSeparator</li>
	 * </ul>
	 * @param input der zu pruefende String
	 * @return der bereinigte String, wenn er zulaessig ist, sonst null
	 */
	public String preCleanup(String input) {		
		// input must not be null; it must also be non-empty, or charAt(0) below throws.
		int len = input.length();
		char[] val = input.toCharArray();				

		int i=-1;
		
		int countSpaces = 0;
		int countSeparators = 0;
		int countDecimalSeparators = 0;
		int indexOfGroupSeparator = -1;
		int indexOfDecimalSeparator = -1;

		while (++i < len) { 
			if (val[i] == ' ') { countSpaces++; }
			if (val[i] == ',' || val[i] == '.') {
				countSeparators++; 
				indexOfDecimalSeparator = i;
			}
		}

		// A single ',' or '.' is taken as the decimal point whatever the locale, so "1.5" and
		// "1,5" both parse.
		if (countSeparators == 1) {
			val[indexOfDecimalSeparator] = decimalSeparator;
		}

		// The rebuilt input only carries the separator replacement when this branch runs;
		// otherwise input keeps its original characters.
		if (countSpaces > 0 || countSeparators == 1) {

			char[] buf = new char[len - countSpaces];
			i = 0; int j = 0;
			for (; i < len; i++) { 
				if (val[i] != ' ') { 
					buf[j] = val[i]; 
					j++; 
				}
			}
			// Spaces are dropped, so "1 234,56" becomes "1234,56".
			input = new String(buf, 0, len-countSpaces);
			val = buf;
			len = val.length;
		}

		i=-1;
		// Only input is shortened here; val is not. Setting i to 0 makes the scan skip the '+'.
		if (input.charAt(0) == '+') {
			input = input.substring(1);
			i=0;
		}

		indexOfDecimalSeparator = -1;
		// Group separators must come in blocks of three digits and before the decimal separator.
		// With ',' as decimal, "1.234.567,89" passes and "1.23,4" is rejected.
		while (++i < len) {
			char c = val[i];
			if (c == decimalSeparator) {
				countDecimalSeparators++;
				indexOfDecimalSeparator = i;
				// nur ein decimalSeparator erlaubt
				if (countDecimalSeparators > 1) { return null; }
				// wenn schon ein groupSeparator vorhanden ist, muss es um den
				// decimalSeparator herum stehen
				if (indexOfGroupSeparator != -1 && (indexOfDecimalSeparator-indexOfGroupSeparator-1) != 3) { return null; }
			} else if (c == groupSeparator) {
				// groupSeparator muss vor dem decimalSeparator stehen
				if (indexOfDecimalSeparator != -1) { return null; }
				// wenn schon ein groupSeparator vorhanden ist, muss dieser um die 3 Stellen entfernt stehen
				if (indexOfGroupSeparator != -1 && (i-indexOfGroupSeparator-1) != 3) { return null; }
				indexOfGroupSeparator = i;
			} else if ((c < '0' || c > '9') && !(c == '-' && i == 0)) {
				// Alle Nicht-Ziffern als ungueltig melden
				// Ausser ein '-' am Anfang
				return null;
			}
		}
		return input;
	}


	/**
	 * Assumes a non-empty string; charAt(0) throws on "".
	 */
	public String removeSign(String input) {
		if (input.charAt(0) == '+' || input.charAt(0) == '-') {
			return input.substring(1);
		} 
		return input;
	}

} // class DecimalCleaner
