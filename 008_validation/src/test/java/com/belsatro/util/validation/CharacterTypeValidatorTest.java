/*
 * Checks CharacterTypeValidator for each character type. A valid value gives null, and a value
 * with a bad character gives a single message naming that character in brackets. Extra allowed
 * characters widen a type, and OTHER accepts anything tried.
 */
package com.belsatro.util.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class CharacterTypeValidatorTest {

	/**
	 * A null extraChars adds no allowed characters.
	 */
	private static Object check(int type, String extraChars, String value) {
		return new CharacterTypeValidator(type, extraChars).validate(value);
	}

	@Test
	public void eachTypeAcceptsGoodAndRejectsBadValues() {
		assertNull(check(CharacterTypeValidator.ALPHA, null, "Müller Hans"));
		assertEquals(Arrays.asList("Nicht-alpha Zeichen enthalten. [1]"),
				check(CharacterTypeValidator.ALPHA, null, "Hans1"));

		assertNull(check(CharacterTypeValidator.ALPHANUM, null, "abc 123"));
		assertEquals(Arrays.asList("Nicht-alphanumerisches Zeichen enthalten. [-]"),
				check(CharacterTypeValidator.ALPHANUM, null, "abc-1"));

		// ALPHANUM_EXT accepts §, the comma, brackets, the slash, angle brackets, ^ and the space
		// besides letters and digits.
		assertNull(check(CharacterTypeValidator.ALPHANUM_EXT, null, "§ 3, (a/b) <x>^"));
		// Two tildes still yield one message, which names [~].
		assertEquals(Arrays.asList("Nicht-erweitert-alphanumerisches Zeichen enthalten. [~]"),
				check(CharacterTypeValidator.ALPHANUM_EXT, null, "a~b~c"));

		assertNull(check(CharacterTypeValidator.NUMERIC, null, "0123"));
		// The space counts as a bad character for NUMERIC.
		assertEquals(Arrays.asList("Nicht-numerisches Zeichen enthalten. [ ]"),
				check(CharacterTypeValidator.NUMERIC, null, "12 3"));
	}

	@Test
	public void extraCharsAreAllowedAndOtherChecksNothing() {
		// Extra characters " -" let the space and hyphen through a NUMERIC check.
		assertNull(check(CharacterTypeValidator.NUMERIC, " -", "12 3-4"));
		assertNull(check(CharacterTypeValidator.ALPHA, "#", "a#b"));
		assertNull(check(CharacterTypeValidator.OTHER, null, "~!#"));
	}
}
