/*
 * Loads LaunchSettings from a file that does not exist, to get the declared defaults. It then
 * saves changed fields and loads them back. Loading another missing file in between shows that a
 * load resets every field that has no key, instead of keeping its current value.
 */
package org.vallevia.launcher.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsReflectorTest {
	@Test
	void missingKeysTakeDefaultsAndSavedValuesLoadBack(@TempDir Path dir) {
		String file = dir.resolve("launcher.properties").toString();
		SettingsReflector.loadFields(LaunchSettings.class, file);
		assertEquals(1024, LaunchSettings.maxHeapSize);
		assertEquals("CMS", LaunchSettings.garbageCollector);
		assertTrue(LaunchSettings.directDraw);
		assertFalse(LaunchSettings.autoScrollLog);

		LaunchSettings.maxHeapSize = 512;
		LaunchSettings.autoStart = true;
		LaunchSettings.vmArgs = "-Da=b";
		SettingsReflector.saveFields(LaunchSettings.class, file);
		// none.properties is never created, so maxHeapSize drops from 512 back to its default of
		// 1024.
		SettingsReflector.loadFields(LaunchSettings.class, dir.resolve("none.properties").toString());
		assertEquals(1024, LaunchSettings.maxHeapSize);

		// Loading the saved file restores 512, true and "-Da=b", so the save wrote the int,
		// boolean and string fields in a form the load reads back.
		SettingsReflector.loadFields(LaunchSettings.class, file);
		assertEquals(512, LaunchSettings.maxHeapSize);
		assertTrue(LaunchSettings.autoStart);
		assertEquals("-Da=b", LaunchSettings.vmArgs);
	}
}
