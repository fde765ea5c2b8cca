package com.belsatro.util.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Validator-Klasse prüft, ob ein String den gewünschten Zeichentyp hat.
 * Sonderzeichen sind möglich. Desweiteren könne dem Konstruktor weitere erlaubte Zeichen 
 * mitgegeben werden.<br>
 * Folgende Typen stehen zur Auswahl:
 * <ul>
 * <li>ALPHA - alphabetisch</li>
 * <li>ALPHANUM - alphanumerisch</li>
 * <li>NUMERIC - numerisch</li>
 * <li>ALPHANUM_EXT - erweitert-alphanumerisch</li>
 * <li>OTHER - jede Zeichenkette, es wird bei dieser Konfiguration keine Prüfung vorgenommen</li>
 * </ul>
 * Erlaubte Sonderzeichen für den ALPHANUM_EXT Zeichentyp:<br>
 * ".,:;?()'\"/-_&amp;+%*=&lt;&gt;§^"
 * <b>Beispiel für eine Konfiguration:</b> <br>
 * &lt;varDesc active="y" xsi:type="patternTemplate"&gt; <br>
 * &nbsp;&lt;validator className="com.belsatro.util.validation.CharacterTypeValidator" type="ALPHANUM"<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;extraChars=""&gt; <br>
 * &nbsp;&lt;/cleaner &gt; <br>
 * &lt;/varDesc&gt;
 */
public class CharacterTypeValidator implements Validator {
	
	/**
	 * Used only for ALPHANUM_EXT, added on top of letters, digits, whitespace and extraChars.
	 */
	static final String alphaNumExtensions = ".,:;?()'\"/-_&+%*=<>§^"; 
	
	/** Erlaubte Zeichen sind alphabetische Zeichen (a - z || A - Z) */
	public static final int	ALPHA		= 1;
	/** Erlaubte Zeichen sind alphabetische (a - z || A - Z), numerische (0 - 9) */
	public static final int	ALPHANUM	= 2;
	/** Erlaubte Zeichen sind alphabetische (a - z || A - Z), numerische (0 - 9), und folgende Zeichen <i>.,:;?()'"/-_&amp;+%*=&lt;&gt;§^</i> */
	public static final int	ALPHANUM_EXT	= 4;
	/** Erlaubte Zeichen sind numerische (0 - 9) */
	public static final int	NUMERIC		= 8;
	/** Keine Prüfung */
	public static final int	OTHER		= 16;
	
	/**
	 * Always overwritten by the constructor; a type that matches no constant behaves like OTHER.
	 */
	private int		      type		= OTHER;
	private String 		  extraChars = "";
	
	/**
	 * Konstruktor
	 */
	public CharacterTypeValidator(int type, String extraChars)
	{
		this.type = type;
		// Null is stored as "" so the indexOf checks in validate never need a null test.
		if(extraChars == null) {
			this.extraChars = "";
		} else {
			this.extraChars = extraChars;
		}
	}

	/**
	 * Validiert den Inhalt der &uuml;bergebenen Zeichkette mit dem gew&auml;hlten Typen.
	 * 
	 * @param value zu überprüfender String.
	 * 
	 * @return null, wenn der String den korrekten Zeichentyp hat, oder eine Liste
	 * 		   mit Fehlern (als String), wenn der String fehlerhaft ist.
	 */
	public List validate(String value)
	{
		ArrayList errorList = null;
		char[] chars = value.toCharArray();
		switch (type) {
				case ALPHA:
					for (int i = 0; i < chars.length; ++i) {
						// Letters are tested with Character.isLetter, so umlauts and other Unicode
						// letters pass, not only a to z.
						if (!Character.isLetter(chars[i]) &&
							!Character.isWhitespace(chars[i]) &&
							extraChars.indexOf(chars[i]) < 0) {
							if (errorList == null) {
								errorList = new ArrayList();
							}
							errorList.add("Nicht-alpha Zeichen enthalten. [" + chars[i] + "]");
							// Stops at the first offending character, so the list never holds more
							// than one entry.
							break;
						}
					} // end for
					break;
				case ALPHANUM:
					for (int i = 0; i < chars.length; ++i) {
						if (!Character.isLetterOrDigit(chars[i]) &&
							!Character.isWhitespace(chars[i]) &&
							extraChars.indexOf(chars[i]) < 0) {
							if (errorList == null) {
								errorList = new ArrayList();
							}
							errorList.add("Nicht-alphanumerisches Zeichen enthalten. [" 
							                    + chars[i] + "]");
							break;
						}
					} // end for
					break;

				case ALPHANUM_EXT:
					for (int i = 0; i < chars.length; ++i) {
						if (!Character.isLetterOrDigit(chars[i]) &&
							!Character.isWhitespace(chars[i]) &&
							alphaNumExtensions.indexOf(chars[i]) < 0 &&
							extraChars.indexOf(chars[i]) < 0) {
							if (errorList == null) {
								errorList = new ArrayList();
							}
							errorList.add("Nicht-erweitert-alphanumerisches Zeichen enthalten. [" + chars[i] + "]");
							break;
						}
					} // end for
					break;
				case NUMERIC:
					for (int i = 0; i < chars.length; ++i) {
						// Unlike the other types, whitespace is rejected here unless it is listed
						// in extraChars.
						if (!Character.isDigit(chars[i]) && extraChars.indexOf(chars[i]) < 0 ) {
							if (errorList == null) {
								errorList = new ArrayList();
							}
							errorList.add("Nicht-numerisches Zeichen enthalten. [" + chars[i] + "]");
							break;
						}
					} // end for
					break;
				// OTHER and any unknown type skip checking and report the value as valid.
				default:
					return null;
		}
		return errorList;
	}

}
