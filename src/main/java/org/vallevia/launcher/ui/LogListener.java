/*
 * Receiver of log messages; LogPanel appends each one as a line.
 */
package org.vallevia.launcher.ui;

public interface LogListener {
	void onMessage(String message);
}
