/*
 * Tests the validators and DateCleaner of this package with Germany as the default locale for the
 * whole class. A validation result is null when the value is accepted and a list of messages
 * otherwise. One test runs the same checks on four threads sharing validator instances and counts
 * every differing answer or exception. The cleaner tests trace free-form day, month and year input
 * to yyyy-MM-dd, and one briefly switches to a US locale to show month-first reading.
 */
package com.belsatro.util.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 001's validators, loaded by class name as the configuration does (their constructors are
 * package-private), and 001's copies of CharacterTypeValidator and DateCleaner (on jakarta-regexp),
 * which shadow 008's in this module.
 */
public class ValidatorsTest {
  /**
   * Holds the locale in effect before the class ran; restoreLocale puts it back so later tests in
   * the same JVM see it.
   */
  private static Locale saved;

  @BeforeClass
  public static void germanLocale() {
    saved = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
  }

  @AfterClass
  public static void restoreLocale() {
    Locale.setDefault(saved);
  }

  /**
   * Builds the fully qualified class name in this package and validates through
   * DynamicValidatorGenerator, returning null or the message list.
   */
  private static List byName(String simpleName, String value) throws ConfigurationValidationException {
    return DynamicValidatorGenerator.validate(value, "com.belsatro.util.validation." + simpleName);
  }

  @Test
  public void eachValidatorAcceptsAGoodAndRejectsABadValue() throws Exception {
    assertNull(byName("IsDateValidator", "15.05.2006"));
    assertNull(byName("IsDateValidator", "2006-05-15"));
    // 31 February is rejected, so the date is checked for existence, not only for its form.
    assertEquals(Arrays.asList("Ungültiges Datum"), byName("IsDateValidator", "31.02.2006"));

    assertNull(byName("IsISO8601DateValidator", "2006-05-15"));
    // A single-digit month is not accepted by the ISO validator.
    assertEquals(Arrays.asList("Ungültiges Datum"), byName("IsISO8601DateValidator", "2006-5-15"));

    // The time form is hours.minutes.seconds followed by six fraction digits; a letter among them
    // is rejected.
    assertNull(byName("IsFullFormatTimeValidator", "12.30.45.123456"));
    assertEquals(Arrays.asList("Ungültige Zeitangabe."), byName("IsFullFormatTimeValidator", "12.30.45.12345x"));

    assertNull(byName("IsFullFormatTimeStampValidator", "2006-05-15 12.30.45.123456"));
    // Both a space and a hyphen are accepted between date and time, while 30 February is rejected.
    assertNull(byName("IsFullFormatTimeStampValidator", "2006-05-15-12.30.45.123456"));
    assertEquals(Arrays.asList("Ungültiger Zeitstempel."),
        byName("IsFullFormatTimeStampValidator", "2006-02-30 12.30.45.123456"));

    assertNull(byName("IsIntegerValidator", "-42"));
    // A decimal point makes the value no integer.
    assertEquals(Arrays.asList("Ungültige ganze Zahl"), byName("IsIntegerValidator", "4.2"));
  }

  @Test
  public void validatorsAndCleanersAnswerAlikeFromSeveralThreads() throws Exception {
    // One instance of each validator is shared by all four threads; each thread makes its own
    // DateCleaner.
    final Validator time = new IsFullFormatTimeValidator();
    final Validator date = new IsISO8601DateValidator();
    final AtomicInteger wrong = new AtomicInteger();
    Thread[] threads = new Thread[4];
    for (int t = 0; t < threads.length; t++) {
      threads[t] = new Thread() {
        public void run() {
          DateCleaner cleaner = new DateCleaner();
          // Each of the 2000 rounds per thread counts one wrong answer if any of the six checks
          // fails: the good time and date are accepted, hour 25 and 30 February are rejected,
          // "2006/5/15" becomes ISO, and the impossible "2006/02/30" comes back unchanged.
          for (int i = 0; i < 2000; i++) {
            try {
              if (time.validate("12.30.45.123456") != null || time.validate("25.30.45.123456") == null
                  || date.validate("2006-05-15") != null || date.validate("2006-02-30") == null
                  || !"2006-05-15".equals(cleaner.cleanup("2006/5/15"))
                  || !"2006/02/30".equals(cleaner.cleanup("2006/02/30"))) {
                wrong.incrementAndGet();
              }
            } catch (RuntimeException e) {
              wrong.incrementAndGet();
            }
          }
        }
      };
      threads[t].start();
    }
    for (Thread thread : threads) {
      thread.join();
    }
    assertEquals(0, wrong.get());
  }

  @Test
  public void integerBoundsApplyOnlyWhenPositive() {
    // The bounds 1 and 10 are inclusive: 10 is accepted, while 0 and 11 each give one message.
    Validator bounded = new IsIntegerValidator(1, 10);
    assertNull(bounded.validate("10"));
    assertEquals(1, bounded.validate("0").size());
    assertEquals(1, bounded.validate("11").size());
    // A lower bound of 0 does not stop -5, and an upper bound of 0 does not stop 99999.
    assertNull(new IsIntegerValidator(0, 10).validate("-5"));
    assertNull(new IsIntegerValidator(5, 0).validate("99999"));
  }

  @Test
  public void characterTypesOf001sCopy() {
    // Letters with umlauts and spaces count as alpha; a message names the first offending
    // character in brackets, as in "[1]".
    assertNull(new CharacterTypeValidator(CharacterTypeValidator.ALPHA, null).validate("Müller Hans"));
    assertEquals(Arrays.asList("Nicht-alpha Zeichen enthalten. [1]"),
        new CharacterTypeValidator(CharacterTypeValidator.ALPHA, null).validate("Hans1"));
    assertNull(new CharacterTypeValidator(CharacterTypeValidator.ALPHANUM, null).validate("abc 123"));
    assertEquals(Arrays.asList("Nicht-alphanumerisches Zeichen enthalten. [-]"),
        new CharacterTypeValidator(CharacterTypeValidator.ALPHANUM, null).validate("abc-1"));
    // The extended set accepts §, comma, parentheses, slash, angle brackets and ^, but not ~.
    assertNull(new CharacterTypeValidator(CharacterTypeValidator.ALPHANUM_EXT, null).validate("§ 3, (a/b) <x>^"));
    assertEquals(Arrays.asList("Nicht-erweitert-alphanumerisches Zeichen enthalten. [~]"),
        new CharacterTypeValidator(CharacterTypeValidator.ALPHANUM_EXT, null).validate("a~b"));
    // The second argument adds allowed characters: "-" lets "12-3" pass, while with null the space
    // in "12 3" is rejected.
    assertNull(new CharacterTypeValidator(CharacterTypeValidator.NUMERIC, "-").validate("12-3"));
    assertEquals(Arrays.asList("Nicht-numerisches Zeichen enthalten. [ ]"),
        new CharacterTypeValidator(CharacterTypeValidator.NUMERIC, null).validate("12 3"));
  }

  @Test
  public void dateCleanerOf001sCopyTurnsFreeFormDatesIntoIso() throws Exception {
    assertEquals("2006-05-15",
        DynamicValidatorGenerator.clean("15.5.2006", "com.belsatro.util.validation.DateCleaner"));
    Cleaner cleaner = new DateCleaner();
    // Computed at run time because input without a year takes the current year.
    String year = new SimpleDateFormat("yyyy").format(new Date());
    // Traced forms: "15.05.06" expands year 06 to 2006, and "150506", "15052006" and "20060515"
    // are read as day-month-year or year-month-day by length and order. "3.4." and "1505" take the
    // current year. Unparsable or impossible input such as "13.13.2006" is returned unchanged.
    String[][] cases = {
      {"15.05.06", "2006-05-15"}, {"2006-5-15", "2006-05-15"}, {"2006/05/15", "2006-05-15"},
      {"5/15/2006", "2006-05-15"}, {"150506", "2006-05-15"}, {"15052006", "2006-05-15"},
      {"20060515", "2006-05-15"}, {"3.4.", year + "-04-03"}, {"1505", year + "-05-15"},
      {"abc", "abc"}, {"13.13.2006", "13.13.2006"}, {" 1. 2. ", " 1. 2. "}, {"123", "123"},
    };
    for (String[] c : cases) {
      // The input is the assertion message, so a failure names its case.
      assertEquals(c[0], c[1], cleaner.cleanup(c[0]));
    }
  }

  @Test
  public void dateCleanerOf001sCopyReadsMonthFirstInAMonthFirstLocale() {
    // The US locale is in effect only while the cleaner is constructed, yet the later cleanups
    // still read month first, so the cleaner keeps the locale from construction.
    Locale.setDefault(Locale.US);
    Cleaner cleaner;
    try {
      cleaner = new DateCleaner();
    } finally {
      Locale.setDefault(Locale.GERMANY);
    }
    // Month first: "1.2.2006" and "01022006" both mean 2 January 2006.
    assertEquals("2006-01-02", cleaner.cleanup("1.2.2006"));
    assertEquals("2006-01-02", cleaner.cleanup("01022006"));
  }
}
