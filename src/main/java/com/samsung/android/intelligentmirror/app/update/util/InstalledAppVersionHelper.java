/*
 * Reads the installed version code and version name of a package from the package manager. The
 * one-argument overloads look up this app's hard-coded package name and turn a missing package
 * into an unchecked RuntimeException. The two-argument overloads pass NameNotFoundException on to
 * the caller. Every lookup queries the package manager again and logs both the name and the code.
 */
package com.samsung.android.intelligentmirror.app.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

public class InstalledAppVersionHelper {
    private static final String TAG = "InstalledAppVersionHelper";

    public static Pair<Integer, String> getVersionCodeAndName(@NonNull Context context) {
        try {
            return getVersionCodeAndName(context, "com.samsung.android.intelligentmirror");
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is wrapped, so callers need no try block, but a missing
            // package will crash them unless they catch RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static Pair<Integer, String> getVersionCodeAndName(@NonNull Context context, @NonNull String packageName)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0 ask for basic package info only, which is enough to read the version fields.
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

        Log.d(TAG, "The current installed app version of " + packageName + " is " +
                packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        // The pair holds the version code as first and the version name as second.
        return new Pair<>(packageInfo.versionCode, packageInfo.versionName);
    }
    public static int getVersionCode(@NonNull Context context) {
        try {
            return getVersionCode(context, "com.samsung.android.intelligentmirror");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getVersionCode(@NonNull Context context, @NonNull String packageName)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

        Log.d(TAG, "The current installed app version of " + packageName + " is " +
                packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        return packageInfo.versionCode;
    }

    public static String getVersionName(@NonNull Context context) {
        try {
            return getVersionName(context, "com.samsung.android.intelligentmirror");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getVersionName(@NonNull Context context, @NonNull String packageName)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

        Log.d(TAG, "The current installed app version of " + packageName + " is " +
                packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        return packageInfo.versionName;
    }
}
