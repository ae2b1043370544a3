/*
 * Holds launcher options as annotated static fields. load fills them from
 * ClientLauncher.launcherPropsFile through SettingsReflector, and save writes them back. Every
 * declared field needs a Setting annotation, since the reflector reads it without a null check.
 */
package org.vallevia.launcher.settings;

import org.vallevia.launcher.core.ClientLauncher;

public class LaunchSettings {

    @Setting(name = "maxHeapSize", value = "1024") public static int maxHeapSize;
    @Setting(name = "directDraw", value = "true") public static boolean directDraw;
    @Setting(name = "garbageCollector", value = "CMS") public static String garbageCollector;
    @Setting(name = "autoClose", value = "false") public static boolean autoClose;
    @Setting(name = "autoStart", value = "false") public static boolean autoStart;
    @Setting(name = "vmArgs", value = "") public static String vmArgs;
    @Setting(name = "programArgs", value = "") public static String programArgs;
    /**
     * The empty default parses as false through Boolean.parseBoolean.
     */
    @Setting(name = "autoScrollLog", value = "") public static boolean autoScrollLog;

    public static void load() {
        SettingsReflector.loadFields(LaunchSettings.class, ClientLauncher.launcherPropsFile);
    }

    public static void save() {
        SettingsReflector.saveFields(LaunchSettings.class, ClientLauncher.launcherPropsFile);
    }

}
