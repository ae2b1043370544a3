package org.vallevia.launcher;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.pushingpixels.substance.internal.ui.SubstanceTabbedPaneUI;

/**
 * Registered by LookAndFeelManager as "TabbedPaneUI". SubstanceTabbedPaneUI can't be extended
 * (its constructor is private), so this hands on to it.
 */
public class CustomSubstanceTabbedPaneUI {
	/**
	 * Swing finds this static factory by reflection for each JTabbedPane and gets Substance's own
	 * UI.
	 */
	public static ComponentUI createUI(JComponent comp) {
		return SubstanceTabbedPaneUI.createUI(comp);
	}
}
