package org.vallevia.launcher;

import org.pushingpixels.substance.api.shaper.ClassicButtonShaper;

/**
 * The button shaper that LookAndFeelManager puts into every skin.
 */
public class CustomClassicButtonShaper extends ClassicButtonShaper {
}
