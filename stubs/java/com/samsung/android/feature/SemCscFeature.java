/*
 * Stand-in for the device maker's CSC (country and carrier) feature store (not this project's
 * code). A feature's value is read from the Java system property of the same name; without it the
 * caller's default applies.
 */
package com.samsung.android.feature;

public class SemCscFeature {
    private static final SemCscFeature INSTANCE = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return INSTANCE;
    }

    public int getInt(String tag, int defaultValue) {
        return Integer.getInteger(tag, defaultValue);
    }
}
