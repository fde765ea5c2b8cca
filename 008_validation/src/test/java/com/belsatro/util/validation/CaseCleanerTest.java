/*
 * Checks that CaseCleaner converts a value to upper case, lower case or first-letter-upper case
 * according to its type name, and leaves it unchanged for an unknown type or the no-argument
 * constructor.
 */
package com.belsatro.util.validation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CaseCleanerTest {

	@Test
	public void configuredTypeSetsTheCase() {
		assertEquals("MÜLLER HANS", new CaseCleaner("UPPERCASE").cleanup("mÜLLER hans"));
		assertEquals("müller hans", new CaseCleaner("lowercase").cleanup("mÜLLER hans"));
		// Only the first character is upper-cased and the rest lowered. The type name matches
		// regardless of case, as First_Uppercase and FIRST_UPPERCASE both show.
		assertEquals("Müller hans", new CaseCleaner("First_Uppercase").cleanup("mÜLLER hans"));
		assertEquals("", new CaseCleaner("FIRST_UPPERCASE").cleanup(""));
	}

	@Test
	public void unknownTypeLeavesValuesAlone() {
		assertEquals("mÜLLER", new CaseCleaner("TITLE").cleanup("mÜLLER"));
		assertEquals("mÜLLER", new CaseCleaner().cleanup("mÜLLER"));
	}
}
