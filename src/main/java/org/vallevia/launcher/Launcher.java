/*
 * Loads the launch and world settings from disk first, so the saved theme and every settings field
 * hold their stored values before the window is built on the Swing thread and the client launcher
 * starts.
 */
package org.vallevia.launcher;

import javax.swing.SwingUtilities;

import org.vallevia.launcher.core.ClientLauncher;
import org.vallevia.launcher.core.LookAndFeelManager;
import org.vallevia.launcher.settings.LaunchSettings;
import org.vallevia.launcher.settings.WorldSettings;

public class Launcher {
	public static void main(String[] args) {
		LaunchSettings.load();
		WorldSettings.load();

		// Substance refuses components made off the Swing thread
		SwingUtilities.invokeLater(() -> {
			LookAndFeelManager.applyByName(WorldSettings.theme);
			new ClientLauncher().start();
		});
	}
}
