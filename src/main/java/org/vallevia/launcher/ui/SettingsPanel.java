/*
 * Builds the Settings tab as a two-column grid of labels and controls. Each control starts from a
 * static field of LaunchSettings or WorldSettings and writes that field back on every change.
 * Nothing is written to disk here; the fields simply hold the new values for whatever reads them
 * next. The theme combo also applies the chosen look and feel at once. Each row's label is linked
 * to its control, which is how LauncherTest finds the controls.
 */
package org.vallevia.launcher.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.vallevia.launcher.core.ClientLauncher;
import org.vallevia.launcher.core.LookAndFeelManager;
import org.vallevia.launcher.settings.GarbageCollector;
import org.vallevia.launcher.settings.HeapSizes;
import org.vallevia.launcher.settings.LaunchSettings;
import org.vallevia.launcher.settings.SettingsReflector;
import org.vallevia.launcher.settings.WorldSettings;

/**
 * The Settings tab: each control starts from the loaded value and writes its field as it changes.
 */
public class SettingsPanel extends JPanel {
	/**
	 * Zero rows with two columns lets the grid grow without limit, and each addRow fills exactly
	 * one row with the label on the left and the control on the right.
	 */
	private final JPanel rows = new JPanel(new GridLayout(0, 2, 8, 6));

	public SettingsPanel() {
		super(new BorderLayout());
		rows.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(rows, BorderLayout.NORTH);

		JComboBox<Integer> heap = new JComboBox<>(HeapSizes.getHeapSizes());
		// The selection is set before the listener is added, so this first selection writes
		// nothing back. If the loaded value is missing from the list, a non-editable combo ignores
		// it, and the field keeps the loaded value until the user picks an entry.
		heap.setSelectedItem(LaunchSettings.maxHeapSize);
		heap.addActionListener(e -> LaunchSettings.maxHeapSize = (Integer) heap.getSelectedItem());
		addRow("Max heap size (MB)", heap);

		JComboBox<String> gc = new JComboBox<>(GarbageCollector.getNames());
		gc.setSelectedItem(LaunchSettings.garbageCollector);
		gc.addActionListener(e -> LaunchSettings.garbageCollector = (String) gc.getSelectedItem());
		addRow("Garbage collector", gc);

		addCheckBox("Direct draw", LaunchSettings.directDraw, b -> LaunchSettings.directDraw = b);
		addCheckBox("Close the launcher once the client has loaded", LaunchSettings.autoClose, b -> LaunchSettings.autoClose = b);
		addCheckBox("Launch automatically", LaunchSettings.autoStart, b -> LaunchSettings.autoStart = b);
		addCheckBox("Scroll the log automatically", LaunchSettings.autoScrollLog, b -> LaunchSettings.autoScrollLog = b);

		addTextField("VM arguments", LaunchSettings.vmArgs, s -> LaunchSettings.vmArgs = s);
		addTextField("Program arguments", LaunchSettings.programArgs, s -> LaunchSettings.programArgs = s);
		// The listener fires on every document change. setText("7") on a field holding "302" first
		// removes the text, and the resulting "" fails to parse and resets the field to the
		// default. The insert then sets 7. A later "x7" fails again, so the field ends at the
		// default, which is 302 in the test.
		addTextField("Default world", String.valueOf(WorldSettings.defaultWorldId), s -> {
			try {
				WorldSettings.defaultWorldId = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				// The fallback is the declared default that SettingsReflector returns as text,
				// parsed back to an int.
				WorldSettings.defaultWorldId = Integer.parseInt(
						SettingsReflector.getDefaultValue(WorldSettings.class, ClientLauncher.defaultWorld));
			}
		});

		JComboBox<String> theme = new JComboBox<>(LookAndFeelManager.getLookAndFeelNames());
		// The stored theme names carry a "Substance " prefix that the combo entries lack. The test
		// picks "Raven" and expects "Substance Raven", so the prefix is stripped for display here
		// and added back on change.
		theme.setSelectedItem(WorldSettings.theme.replace("Substance ", ""));
		theme.addActionListener(e -> {
			WorldSettings.theme = "Substance " + theme.getSelectedItem();
			// The theme is applied as soon as it is picked, so the open window changes look
			// without a restart.
			LookAndFeelManager.applyByName(WorldSettings.theme);
		});
		addRow("Theme", theme);
	}

	private void addCheckBox(String label, boolean value, Consumer<Boolean> setter) {
		JCheckBox box = new JCheckBox("", value);
		// Action events fire on user clicks and on doClick, but not on setSelected, so only those
		// two paths write the field.
		box.addActionListener(e -> setter.accept(box.isSelected()));
		addRow(label, box);
	}

	private void addTextField(String label, String value, Consumer<String> setter) {
		JTextField field = new JTextField(value);
		// A document listener is used instead of an action listener, so typing and setText update
		// the field on every edit, not only when Enter is pressed.
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				setter.accept(field.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				setter.accept(field.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				setter.accept(field.getText());
			}
		});
		addRow(label, field);
	}

	private void addRow(String label, JComponent control) {
		JLabel name = new JLabel(label);
		// LauncherTest finds each control by its label text through getLabelFor, so this link must
		// stay.
		name.setLabelFor(control);
		rows.add(name);
		rows.add(control);
	}
}
