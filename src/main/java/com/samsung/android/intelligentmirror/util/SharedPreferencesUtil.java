/*
 * Reads and writes strings in the app's default shared preferences; saving uses apply, so a
 * following load already sees the new value while the disk write finishes in the background.
 */
package com.samsung.android.intelligentmirror.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default preferences.
 */
public class SharedPreferencesUtil {
    public static String loadPreferences(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void savePreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
