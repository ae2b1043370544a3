/*
 * Retained at runtime so reflection can read each field's property key and its default as text.
 */
package org.vallevia.launcher.settings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Setting {
    String name();
    String value();
}
