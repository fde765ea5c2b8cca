package com.belsatro.util.validation;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 001's copy of DateCleaner (on jakarta-regexp), which shadows 008's in this module.
 */
public class RegexpDateCleanerTest {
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

  @Test
  public void freeFormDatesBecomeIsoAndOthersStay() throws Exception {
    assertEquals("2006-05-15",
        DynamicValidatorGenerator.clean("15.5.2006", "com.belsatro.util.validation.DateCleaner"));
    Cleaner cleaner = new DateCleaner();
    String year = new SimpleDateFormat("yyyy").format(new Date());
    String[][] cases = {
      {"15.05.06", "2006-05-15"}, {"2006-5-15", "2006-05-15"}, {"2006/05/15", "2006-05-15"},
      {"5/15/2006", "2006-05-15"}, {"150506", "2006-05-15"}, {"15052006", "2006-05-15"},
      {"3.4.", year + "-04-03"}, {"1505", year + "-05-15"},
      {"abc", "abc"}, {"13.13.2006", "13.13.2006"}, {" 1. 2. ", " 1. 2. "}, {"123", "123"},
    };
    for (String[] c : cases) {
      assertEquals(c[0], c[1], cleaner.cleanup(c[0]));
    }
  }
}
