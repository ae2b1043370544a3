/*
 * Checks the sign of Version.compareVersions. Below v8, versions order as text; from v8 on, each
 * part compares as a number with any letter suffix after it. Missing parts count as zero, and
 * parts after the third are ignored.
 */
package org.vallevia.launcher.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {
	private static int compare(String a, String b) {
		return new Version(a).compareVersions(new Version(b));
	}

	@Test
	void ordersBelowV8ByTextFromV8ByNumberThenSuffix() {
		// As text, "v3.10" sorts below "v3.9" because '1' comes before '9'.
		assertTrue(compare("v3.10", "v3.9") < 0);
		assertTrue(compare("v10.0.0", "v9.9.9") > 0);
		assertTrue(compare("v8.0.10", "v8.0.9") > 0);
		assertTrue(compare("v8.0.1b", "v8.0.1a") > 0);
		assertEquals(0, compare("v8.0.1", "v8.0.1"));
	}

	@Test
	void missingPartsCountAsZeroAndPartsAfterTheThirdAreIgnored() {
		assertTrue(compare("v8.0", "v8.0.1") < 0);
		assertTrue(compare("v8.0.1.5", "v8.0.2") < 0);
	}
}
