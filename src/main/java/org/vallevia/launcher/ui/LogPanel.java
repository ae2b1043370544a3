package org.vallevia.launcher.ui;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.vallevia.launcher.settings.LaunchSettings;

/**
 * The Log tab: shows every Logger line.
 */
public class LogPanel extends JScrollPane implements LogListener {
	private final JTextArea text = new JTextArea();

	public LogPanel() {
		text.setEditable(false);
		setViewportView(text);
	}

	@Override
	public void onMessage(String message) {
		// Saved so that, with auto scroll off, the caret goes back to where it was instead of the
		// end.
		int caret = text.getCaretPosition();
		text.append(message + "\n");

		// Follow the newest line only while auto scroll is on
		text.setCaretPosition(LaunchSettings.autoScrollLog ? text.getDocument().getLength() : caret);
	}
}
