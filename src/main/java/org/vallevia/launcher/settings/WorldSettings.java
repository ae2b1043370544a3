/*
 * Uses the same mechanism as LaunchSettings but is stored in ClientLauncher.settingsFile, with
 * defaults of 302 for the world id and "Substance Gemini" for the theme.
 */
package org.vallevia.launcher.settings;

import org.vallevia.launcher.core.ClientLauncher;

public class WorldSettings {

    @Setting(name = "defaultWorld", value = "302")
    public static int defaultWorldId;

    @Setting(name = "theme", value = "Substance Gemini")
    public static String theme;

    public static void load() {
        SettingsReflector.loadFields(WorldSettings.class, ClientLauncher.settingsFile);
    }

    public static void save() {
        SettingsReflector.saveFields(WorldSettings.class, ClientLauncher.settingsFile);
    }
}
