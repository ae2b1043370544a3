package org.vallevia.launcher.ui;

import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The launch button. Its methods are called from background threads.
 */
public class LaunchControls extends JPanel {
	private final JButton button = new JButton();

	public LaunchControls(Consumer<JButton> onClick) {
		// The handler receives the button itself, not the event.
		button.addActionListener(e -> onClick.accept(button));
		add(button);
	}

	public void setLaunchButton(boolean enabled, String text) {
		// Callers are background threads, and Swing components may only change on the event
		// thread, so the change is queued there.
		SwingUtilities.invokeLater(() -> {
			button.setEnabled(enabled);
			button.setText(text);
		});
	}

	// Presses the button; a disabled button ignores it
	public void finishLoading() {
		SwingUtilities.invokeLater(button::doClick);
	}
}
