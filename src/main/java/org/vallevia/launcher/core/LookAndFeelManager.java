/*
 * Applies one of a fixed set of Substance look-and-feels chosen by name and lists their display
 * names. applyByName finds the instance whose getName matches exactly, falling back to a new
 * Gemini instance. Before installing it, applyLookAndFeel swaps the skin's button shaper through
 * reflection and maps tabbed panes to a custom UI class; afterwards it turns off focus painting
 * and refreshes every open window. The array holds shared instances, so the swapped shaper stays
 * in the stored object.
 */
package org.vallevia.launcher.core;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.vallevia.launcher.CustomClassicButtonShaper;
import org.pushingpixels.substance.api.SubstanceCortex;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.SubstanceSkin;
import org.pushingpixels.substance.api.SubstanceSlices;
import org.pushingpixels.substance.api.skin.SubstanceBusinessBlackSteelLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceBusinessLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceCeruleanLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceCremeCoffeeLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceCremeLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceDustCoffeeLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceDustLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceGeminiLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceGraphiteAquaLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceGraphiteChalkLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceGraphiteGlassLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceGraphiteGoldLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceGraphiteLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceMagellanLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceMarinerLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceMistAquaLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceMistSilverLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceModerateLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceNebulaBrickWallLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceNebulaLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceRavenLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceSaharaLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceTwilightLookAndFeel;

public class LookAndFeelManager {
	/**
	 * Shared instances: applyByName installs these objects themselves, so reflective changes
	 * persist in them.
	 */
	public static LookAndFeel[] lookAndFeels = {
			new SubstanceBusinessBlackSteelLookAndFeel(),
			new SubstanceBusinessLookAndFeel(),
			new SubstanceCeruleanLookAndFeel(),
			new SubstanceCremeCoffeeLookAndFeel(),
			new SubstanceCremeLookAndFeel(),
			new SubstanceDustCoffeeLookAndFeel(),
			new SubstanceDustLookAndFeel(),
			new SubstanceGeminiLookAndFeel(),
			new SubstanceGraphiteAquaLookAndFeel(),
			new SubstanceGraphiteChalkLookAndFeel(),
			new SubstanceGraphiteGlassLookAndFeel(),
			new SubstanceGraphiteGoldLookAndFeel(),
			new SubstanceGraphiteLookAndFeel(),
			new SubstanceMagellanLookAndFeel(),
			new SubstanceMarinerLookAndFeel(),
			new SubstanceMistAquaLookAndFeel(),
			new SubstanceMistSilverLookAndFeel(),
			new SubstanceModerateLookAndFeel(),
			new SubstanceNebulaBrickWallLookAndFeel(),
			new SubstanceNebulaLookAndFeel(),
			new SubstanceRavenLookAndFeel(),
			new SubstanceSaharaLookAndFeel(),
			new SubstanceTwilightLookAndFeel()
	};

	/**
	 * Matches the full getName value, including the Substance prefix that getLookAndFeelNames
	 * removes; an unknown name selects Gemini.
	 */
	public static void applyByName(String name) {
		LookAndFeel lookAndFeel = null;
		for (LookAndFeel laf : lookAndFeels) {
			if (laf.getName().equals(name)) {
				lookAndFeel = laf;
				break;
			}
		}

		if (lookAndFeel == null) {
			lookAndFeel = new SubstanceGeminiLookAndFeel();
		}

		applyLookAndFeel(lookAndFeel);
	}

	/**
	 * The shaper is swapped before setLookAndFeel so the skin has it when components get their UI.
	 */
	private static void applyLookAndFeel(LookAndFeel lookAndFeel) {
		try {
			replaceButtonShaper(lookAndFeel);
			registerTabbedPaneUi();
			UIManager.setLookAndFeel(lookAndFeel);
			SubstanceCortex.GlobalScope.setFocusKind(SubstanceSlices.FocusKind.NONE);

			// Windows already open keep their old UI until each component tree is updated.
			for (Window window : Window.getWindows()) {
				SwingUtilities.updateComponentTreeUI(window);
			}
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}

	private static void registerTabbedPaneUi() {
		// The value is a class name string, which UIManager resolves when it creates a tabbed pane
		// UI.
		UIManager.put("TabbedPaneUI", "org.vallevia.launcher.CustomSubstanceTabbedPaneUI");
	}

	/**
	 * Names keep array order, so index i here matches lookAndFeels[i].
	 */
	public static String[] getLookAndFeelNames() {
		String[] names = new String[lookAndFeels.length];
		for (int i = 0; i < lookAndFeels.length; i++) {
			names[i] = lookAndFeels[i].getName().replace("Substance ", "");
		}
		return names;
	}

	/**
	 * Reads the private skin field from SubstanceLookAndFeel and overwrites the skin's private
	 * buttonShaper with a new CustomClassicButtonShaper; any failure, such as a non-Substance
	 * instance, is printed and leaves the skin unchanged.
	 */
	private static void replaceButtonShaper(LookAndFeel lookAndFeel) {
		try {
			SubstanceLookAndFeel substanceLookAndFeel = (SubstanceLookAndFeel) lookAndFeel;

			Field skinField = SubstanceLookAndFeel.class.getDeclaredField("skin");
			skinField.setAccessible(true);

			SubstanceSkin substanceSkin = (SubstanceSkin) skinField.get(substanceLookAndFeel);

			Field buttonShaperField = SubstanceSkin.class.getDeclaredField("buttonShaper");
			buttonShaperField.setAccessible(true);
			buttonShaperField.set(substanceSkin, new CustomClassicButtonShaper());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
