/*
 * Builds the launcher's frame with a Log tab, which becomes the Logger's listener, a Settings tab,
 * and the launch controls along the bottom. Closing the window only runs the exit callback the
 * caller passed in. getControls hands out the controls so that callers and tests can drive the
 * launch button.
 */
package org.vallevia.launcher.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.vallevia.launcher.core.Logger;

public class LauncherWindow extends JFrame {
	private final LaunchControls controls;

	public LauncherWindow(Consumer<JButton> onClick, Runnable exitApp) {
		super("Vallevia Launcher");

		LogPanel log = new LogPanel();
		Logger.setListener(log);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Log", log);
		tabs.addTab("Settings", new SettingsPanel());
		add(tabs, BorderLayout.CENTER);

		controls = new LaunchControls(onClick);
		add(controls, BorderLayout.SOUTH);

		// With DO_NOTHING_ON_CLOSE, Swing neither hides nor disposes the frame, so whether the
		// window goes away rests entirely on exitApp.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exitApp.run();
			}
		});

		setSize(760, 480);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public LaunchControls getControls() {
		return controls;
	}
}
