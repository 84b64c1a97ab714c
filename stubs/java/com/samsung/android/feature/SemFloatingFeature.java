/*
 * Stand-in for the device maker's floating feature store (not this project's code). A feature's
 * value is read from the Java system property of the same name; without it the caller's default
 * applies.
 */
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String tag) {
        return getBoolean(tag, false);
    }

    public boolean getBoolean(String tag, boolean defaultValue) {
        String value = System.getProperty(tag);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getString(String tag) {
        return getString(tag, "");
    }

    public String getString(String tag, String defaultValue) {
        return System.getProperty(tag, defaultValue);
    }

    public int getInt(String tag) {
        return getInt(tag, 0);
    }

    public int getInt(String tag, int defaultValue) {
        return Integer.getInteger(tag, defaultValue);
    }
}
