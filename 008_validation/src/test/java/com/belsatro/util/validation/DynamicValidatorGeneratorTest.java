package com.belsatro.util.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class DynamicValidatorGeneratorTest {

	@Test
	public void cleansByClassName() throws Exception {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("2006-05-15",
					DynamicValidatorGenerator.clean("15.5.2006", "com.belsatro.util.validation.DateCleaner"));
		} finally {
			Locale.setDefault(saved);
		}
		assertEquals("mÜLLER", DynamicValidatorGenerator.clean("mÜLLER", "com.belsatro.util.validation.CaseCleaner"));
	}

	@Test
	public void classesThatCannotBeLoadedOrBuiltAreConfigurationErrors() {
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
