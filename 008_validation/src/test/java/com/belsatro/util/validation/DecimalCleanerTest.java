package com.belsatro.util.validation;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DecimalCleanerTest {
	private static Locale saved;

	// DecimalCleaner takes its format from the default locale when the class is loaded.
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
	public void numbersAreFormattedToTheWidth() {
		Cleaner cleaner = new DecimalCleaner(7, 2);
		String[][] cases = {
			{"1234,5", "1.234,50"}, {"1234.5", "1.234,50"}, {"1 234,5", "1.234,50"},
			{"1.234,567", "1.234,57"}, {"+12", "12,00"}, {"-3,14159", "-3,14"},
			{"123456789", "56.789,00"},
		};
		for (String[] c : cases) {
			assertEquals(c[0], c[1], cleaner.cleanup(c[0]));
		}
		assertEquals("1.234,568", new DecimalCleaner().cleanup("1234,5678"));
	}

	@Test
	public void malformedNumbersComeBackUnchanged() {
		Cleaner cleaner = new DecimalCleaner(7, 2);
		for (String s : new String[] {"1.23,4", "1,2,3", "12a", "1-2", " "}) {
			assertEquals(s, cleaner.cleanup(s));
		}
	}
}
