/*
 * Copies a class's annotated static fields to and from a properties file through FileUtil,
 * converting between text and field types. Each load or save walks getDeclaredFields, whose order
 * the JDK leaves unspecified. A single exception stops the walk, leaving earlier fields set or
 * saved and later ones untouched.
 */
package org.vallevia.launcher.settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.vallevia.launcher.net.FileUtil;

public class SettingsReflector {

    public static void loadFields(Class<?> clazz, String settingsFile) {
        try {

            for (Field field : clazz.getDeclaredFields()) {
                field.setAccessible(true);
                Setting setting = field.getAnnotation(Setting.class);

                String name = setting.name();
                String property = FileUtil.getProperty(name, settingsFile);

                // "null" marks a property that is not stored yet; fall back to the annotated default
                if (property.equals("null")) {
                    String value = setting.value();
                    // An annotation default of the text "null" leaves the field as it is and calls
                    // onMissing, which does nothing.
                    if (!value.equals("null")) {
                        setFieldValue(field, value);
                    } else {
                        onMissing(name);
                    }
                } else {
                    setFieldValue(field, property);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFields(Class<?> clazz, String settingsFile) {
        try {

            for (Field field : clazz.getDeclaredFields()) {
                String name = field.getAnnotation(Setting.class).name();
                field.setAccessible(true);
                // String.valueOf turns a null String field into "null", which the next load treats
                // as missing and replaces with the annotated default.
                FileUtil.setProperty(name, String.valueOf(field.get(null)), settingsFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setFieldValue(Field field, String value) throws IllegalAccessException, InvocationTargetException {
        Class<?> cls = field.getType();

        if (cls.equals(String.class)) {
            field.set(null, value);
        } else if (cls.equals(int.class)) {
            // "1024" gives 1024, while an empty or non-numeric value throws NumberFormatException
            // and aborts the load.
            field.set(null, Integer.parseInt(value));
        } else if (cls.equals(boolean.class)) {
            // Only "true", in any letter case, gives true; anything else, including "", gives
            // false.
            field.set(null, Boolean.parseBoolean(value));
        } else {
            // Other types use every declared method that returns the field type and takes one
            // String, except valueOf. Each match is invoked without an instance, so it must be
            // static, and the last match wins.
            for (Method method : cls.getDeclaredMethods()) {
                if (!method.getReturnType().equals(cls) || method.getParameterTypes() == null) continue;
                if (method.getParameterTypes().length != 1) continue;
                if (!method.getParameterTypes()[0].equals(String.class)) continue;
                if (method.getName().equals("valueOf")) continue;
                method.setAccessible(true);
                field.set(null, method.invoke(null, value));
            }
        }
    }

    private static void onMissing(String param) {
    }

    public static String getDefaultValue(Class<?> clazz, String settingName) {
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            Setting setting = field.getAnnotation(Setting.class);
            if (setting.name().equals(settingName)) return setting.value();
        }
        return null;
    }
}
