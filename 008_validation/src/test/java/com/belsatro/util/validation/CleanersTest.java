/*
 * Tests DateCleaner, DecimalCleaner and DynamicValidatorGenerator with German as the default
 * locale. DateCleaner should turn free-form dates into yyyy-MM-dd, taking the current year for
 * dates without one and today's date for ".". DecimalCleaner should write numbers with German
 * grouping and a fixed number of fraction digits. Input a cleaner cannot read should come back
 * unchanged. The generator should build cleaners by class name and report classes it cannot load
 * or build as ConfigurationValidationException.
 */
package com.belsatro.util.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CleanersTest {
	/**
	 * Saved so the JVM-wide default locale can be restored after the class's tests.
	 */
	private static Locale saved;

	// The cleaners read the default locale; DecimalCleaner takes its format from it when the class
	// is loaded.
	@BeforeClass
	public static void germanLocale() {
		saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterClass
	public static void restoreLocale() {
		Locale.setDefault(saved);
	}

	@Test
	public void dateCleanerTurnsFreeFormDatesIntoIso() {
		Cleaner cleaner = new DateCleaner();
		// Dates without a year should get the current year, such as "3.4." becoming year-04-03.
		String year = new SimpleDateFormat("yyyy").format(new Date());
		String[][] cases = {
			{"15.5.2006", "2006-05-15"}, {"15.05.06", "2006-05-15"}, {" 2006-05-15 ", "2006-05-15"},
			{"2006-5-15", "2006-05-15"}, {"2006/05/15", "2006-05-15"}, {"5/15/2006", "2006-05-15"},
			{"150506", "2006-05-15"}, {"15052006", "2006-05-15"}, {"20060515", "2006-05-15"},
			{"3.4.", year + "-04-03"}, {"1505", year + "-05-15"},
		};
		for (String[] c : cases) {
			assertEquals(c[0], c[1], cleaner.cleanup(c[0]));
		}
		// A lone "." should give today's date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), cleaner.cleanup("."));
	}

	@Test
	public void dateCleanerReadsMonthFirstInAMonthFirstLocale() {
		// The US locale is set only while the cleaner is built and restored in finally, so the
		// test relies on DateCleaner reading the locale in its constructor.
		Locale.setDefault(Locale.US);
		Cleaner cleaner;
		try {
			cleaner = new DateCleaner();
		} finally {
			Locale.setDefault(Locale.GERMANY);
		}
		// In a month-first locale, 1.2.2006 is read as January 2, not February 1.
		assertEquals("2006-01-02", cleaner.cleanup("1.2.2006"));
		assertEquals("2006-01-02", cleaner.cleanup("01022006"));
	}

	@Test
	public void dateCleanerLeavesNonDates() {
		Cleaner cleaner = new DateCleaner();
		// Unchanged results are expected for a month of 13, spaces inside the date, a three-digit
		// run and the empty string.
		for (String s : new String[] {"abc", "13.13.2006", " 1. 2. ", "123", ""}) {
			assertEquals(s, cleaner.cleanup(s));
		}
	}

	@Test
	public void decimalCleanerFormatsToTheWidth() {
		// With 7 and 2, "1234,5" becomes "1.234,50" and "1.234,567" rounds to "1.234,57", while
		// "123456" comes back unchanged.
		Cleaner cleaner = new DecimalCleaner(7, 2);
		// A dot with no comma is taken as the decimal point ("1234.5"), but beside a comma it is
		// grouping ("1.234,567").
		String[][] cases = {
			{"1234,5", "1.234,50"}, {"1234.5", "1.234,50"}, {"1 234,5", "1.234,50"},
			{"1.234,567", "1.234,57"}, {"+12", "12,00"}, {"-3,14159", "-3,14"},
			{"123456", "123456"},
		};
		for (String[] c : cases) {
			assertEquals(c[0], c[1], cleaner.cleanup(c[0]));
		}
		// The no-argument cleaner keeps three fraction digits here: 1234,5678 rounds to 1.234,568.
		assertEquals("1.234,568", new DecimalCleaner().cleanup("1234,5678"));
	}

	@Test
	public void decimalCleanerLeavesMalformedNumbers() {
		Cleaner cleaner = new DecimalCleaner(7, 2);
		// Misplaced separators, letters, an inner minus sign and a blank value should all come
		// back unchanged.
		for (String s : new String[] {"1.23,4", "1,2,3", "12a", "1-2", " "}) {
			assertEquals(s, cleaner.cleanup(s));
		}
	}

	@Test
	public void generatorCleansByClassName() throws Exception {
		assertEquals("2006-05-15",
				DynamicValidatorGenerator.clean("15.5.2006", "com.belsatro.util.validation.DateCleaner"));
		// Built by name with no arguments, DecimalCleaner does not pad "1234.5" to a fixed
		// fraction width.
		assertEquals("1.234,5",
				DynamicValidatorGenerator.clean("1234.5", "com.belsatro.util.validation.DecimalCleaner"));
		assertEquals("mÜLLER", DynamicValidatorGenerator.clean("mÜLLER", "com.belsatro.util.validation.CaseCleaner"));
	}

	@Test
	public void generatorReportsClassesThatCannotBeLoadedOrBuiltAreConfigurationErrors() {
		// A class that does not exist, and CharacterTypeValidator, which the test expects cannot
		// be built from its name, should both be reported as configuration errors.
		String[] names = {"com.belsatro.util.validation.NoSuchValidator",
				"com.belsatro.util.validation.CharacterTypeValidator"};
		for (String name : names) {
			try {
				DynamicValidatorGenerator.validate("x", name);
				fail(name);
			} catch (ConfigurationValidationException expected) {
			}
		}
	}
}
