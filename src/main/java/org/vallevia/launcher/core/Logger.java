/*
 * Sends messages to standard output and to an optional LogListener; log defers both to the Swing
 * event thread via invokeLater, while logError runs on the caller's thread.
 */
package org.vallevia.launcher.core;

import javax.swing.SwingUtilities;

import org.vallevia.launcher.ui.LogListener;

public class Logger {
	private static LogListener listener;

	public static void log(String s) {
		SwingUtilities.invokeLater(() -> {
			System.out.println(s);
			if (listener != null) {
				listener.onMessage(s);
			}
		});
	}

	public static void logError(Throwable e) {
		e.printStackTrace();
		if(listener != null) {
			listener.onMessage(e.toString());
		}
	}

	public static void setListener(LogListener listener) {
		Logger.listener = listener;
	}
}
