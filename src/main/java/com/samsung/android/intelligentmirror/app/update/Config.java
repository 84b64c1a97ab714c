/*
 * Holds the fixed set of package names whose versions the update interactor checks.
 */
package com.samsung.android.intelligentmirror.app.update;

import com.samsung.android.intelligentmirror.app.update.model.AppVersion;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Config {
    /**
     * Every per-package loop in AppVersionInteractorImpl walks this list in order. Arrays.asList
     * returns a fixed-size list, so packages can only be added here, not at runtime.
     */
    public static final List<String> PACKAGE_LIST = Arrays.asList(
        "com.samsung.android.intelligentmirror"
    );

    /**
     * Pairs a package name with a new AppVersion built from the same name.
     */
    private static Map.Entry<String, AppVersion> createAppVersionEntry(String packageName, int versionCode, String versionName) {
        return new AbstractMap.SimpleEntry<>(packageName, createAppVersion(packageName, versionCode, versionName));
    }

    private static AppVersion createAppVersion(String packageName, int versionCode, String versionName) {
        return new AppVersion(packageName, versionCode, versionName);
    }

    public static final String INTELLIGENT_MIRROR = "com.samsung.android.intelligentmirror";
}
