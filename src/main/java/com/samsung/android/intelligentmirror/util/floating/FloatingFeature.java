/*
 * Static wrappers that read boolean, string and int feature values from the SemFloatingFeature
 * singleton. Each call fetches the instance afresh. When the instance is null, a call returns
 * false, null or 0, or the caller's default in the overloads that take one.
 */
package com.samsung.android.intelligentmirror.util.floating;

import com.samsung.android.feature.SemFloatingFeature;

// INTERNAL FLOATING FEATURE

public class FloatingFeature {
    // Return false if feature was not found.
    public static boolean getBoolean(String name) {
        SemFloatingFeature ff = SemFloatingFeature.getInstance();
        return (ff != null) && ff.getBoolean(name);
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        SemFloatingFeature ff = SemFloatingFeature.getInstance();
        return (ff != null) ? ff.getBoolean(name, defaultValue) : defaultValue;
    }

    public static String getString(String name) {
        SemFloatingFeature ff = SemFloatingFeature.getInstance();
        return (ff != null) ? ff.getString(name) : null;
    }

    public static String getString(String name, String defaultValue) {
        SemFloatingFeature ff = SemFloatingFeature.getInstance();
        return (ff != null) ? ff.getString(name, defaultValue) : defaultValue;
    }

    public static int getInt(String name) {
        SemFloatingFeature ff = SemFloatingFeature.getInstance();
        // A missing instance returns 0, the same value as a stored zero; only the overload with a
        // distinct default can tell the two apart.
        return (ff != null) ? ff.getInt(name) : 0;
    }

    public static int getInt(String name, int defaultValue) {
        SemFloatingFeature ff = SemFloatingFeature.getInstance();
        return (ff != null) ? ff.getInt(name, defaultValue) : defaultValue;
    }
}
