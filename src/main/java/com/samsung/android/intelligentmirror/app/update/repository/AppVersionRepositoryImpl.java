/*
 * Stores version information per package in one private SharedPreferences file, as JSON strings
 * under three key patterns: the currently installed version, the one installed before it, and the
 * latest published version. Each read of the installed version compares the package manager's
 * answer with the stored one and moves current into previous when it changes. The latest version
 * is cached until the calendar day changes, then fetched again through StubHelper, falling back to
 * the installed version when nothing usable comes back. A single process-wide instance is shared
 * through getInstance.
 */
package com.samsung.android.intelligentmirror.app.update.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.intelligentmirror.app.update.model.AppVersion;
import com.samsung.android.intelligentmirror.app.update.model.LatestAppVersion;
import com.samsung.android.intelligentmirror.app.update.util.InstalledAppVersionHelper;
import com.samsung.android.intelligentmirror.app.update.util.stub.StubData;
import com.samsung.android.intelligentmirror.app.update.util.stub.StubHelper;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;

public class AppVersionRepositoryImpl implements AppVersionRepository {

    private static final String TAG = "AppVersionRepositoryImpl";

    private static final String PREF_NAME = TAG;

    private static AppVersionRepository instance;

    private static final String PREF_KEY_LATEST_APP_VERSION_PATTERN = "LatestAppVersionOf%s";

    private static final String PREF_KEY_PREVIOUS_APP_VERSION_PATTERN = "PreviousAppVersionOf%s";

    private static final String PREF_KEY_CURRENT_APP_VERSION_PATTERN = "CurrentAppVersionOf%s";



    /**
     * Held weakly over the application context; every public method that needs it throws
     * IllegalStateException once it has been cleared.
     */
    private final WeakReference<Context> contextRef;



    /**
     * Locks on the class so that concurrent first calls build only one instance; the context
     * passed by any later caller is ignored.
     */
    public static AppVersionRepository getInstance(Context context) {
        synchronized (AppVersionRepositoryImpl.class) {
            if (instance == null) {
                // The application context is kept instead of the caller's, so an activity passed
                // in is not what the repository holds.
                instance = new AppVersionRepositoryImpl(context.getApplicationContext());
            }
            return instance;
        }
    }

    private AppVersionRepositoryImpl(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Nullable
    @Override
    public AppVersion getPreviousInstalledAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }

        // This operation will generate the first installed / previous installed entry if it's not exists.
        resolveInstalledAppVersion(context, packageName);

        // Reading after the resolve means the previous entry already reflects any version change
        // detected just now; it is null on a fresh install and until the version first changes.
        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String lastInstalledAppVersionJson = prefs.
                getString(getKeyForPreviousInstalledAppVersion(packageName), null);

        return lastInstalledAppVersionJson != null ?
                AppVersion.fromJson(lastInstalledAppVersionJson) :
                null;
    }

    @NonNull
    @Override
    public AppVersion getInstalledAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }


        // This read also records a version change as a side effect, and it yields the invalid code
        // and name rather than failing when the package isn't installed.
        return resolveInstalledAppVersion(context, packageName);
    }

    @NonNull
    @Override
    public AppVersion getDependentAppVersion(String packageName) {
        // Throws for every package name, so callers never get a dependent version from this
        // implementation.
        throw new IllegalArgumentException("No dependent to " + packageName);
    }

    @Nullable
    @Override
    public LatestAppVersion getCachedLatestAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }

        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String cachedJson = prefs
                .getString(getKeyForLatestAppVersion(packageName), null);
        // A missing key means nothing was cached yet or the entry was invalidated.
        if (cachedJson == null) {
            return null;
        }
        return LatestAppVersion.fromJson(cachedJson);
    }

    @NonNull
    @Override
    public LatestAppVersion getLatestAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }

        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The cache is served only if it was fetched on today's date in the system time zone.
        LatestAppVersion latestAppVersion = getCachedLatestAppVersion(packageName);
        if (latestAppVersion != null &&
                !isCacheOutdated(latestAppVersion.getFetchedTimestamp())) {
            Log.d(TAG, "The cache for the latest version of " + packageName + " is not outdated: " + latestAppVersion);
            return latestAppVersion;
        }

        Log.d(TAG, "The cache for the latest version of " + packageName + " is outdated: " + latestAppVersion);
        // The installed version code is sent to the lookup and also serves as the fallback if the
        // lookup yields nothing.
        AppVersion installedAppVersion = resolveInstalledAppVersion(context, packageName);

        latestAppVersion = null;
        StubData receivedData = null;
        try {
            receivedData = StubHelper.getStubData(context, packageName, installedAppVersion.getVersionCode());
            Log.d(TAG, "Received stub data: result code " + receivedData.getResultCode());
            // Only these three outcomes carry a usable version; any other result code leaves
            // latestAppVersion null.
            if (receivedData.isUpdateNotNecessary() ||
                    receivedData.isUpdateAvailable() ||
                    receivedData.isDownloadAvailable()) {
                // A non-numeric version code string makes Integer.valueOf throw
                // NumberFormatException, which the catch below turns into the fallback.
                latestAppVersion = new LatestAppVersion(
                        receivedData.getAppId(),
                        Integer.valueOf(receivedData.getVersionCode()),
                        receivedData.getVersionName(),
                        receivedData.getProductId(),
                        receivedData.getProductName(),
                        receivedData.getContentSize(),
                        System.currentTimeMillis());
                Log.d(TAG, "Resolved the latest version from galaxy apps: " + latestAppVersion);
            }
        } catch (RuntimeException e) {
            // Any runtime failure of the lookup is logged and treated like a missing app; it is
            // not propagated.
            Log.e(TAG, "Failed to get the latest version from galaxy apps", e);
        }


        if (latestAppVersion == null) {
            Log.e(TAG, "Couldn't find matching application " + packageName + " from galaxy apps");
            // The fallback treats the installed version as the latest, with empty product fields
            // and a size of "0". It is cached like a real answer, so the lookup isn't retried
            // until the next day. For an uninstalled package it stores code 0 and "INVALID".
            latestAppVersion = new LatestAppVersion(
                    installedAppVersion.getPackageName(),
                    installedAppVersion.getVersionCode(),
                    installedAppVersion.getVersionName(),
                    "",
                    "",
                    "0",
                    System.currentTimeMillis());
        }

        Log.d(TAG, "Resolved the latest version for " + packageName + ": " +
                latestAppVersion.getVersionName() + "(" + latestAppVersion.getVersionCode() + ")");
        // apply writes to disk asynchronously, but the in-memory preferences already return the
        // new value to later reads in this process.
        prefs
                .edit()
                .putString(getKeyForLatestAppVersion(packageName), latestAppVersion.toJson())
                .apply();
        return latestAppVersion;
    }

    @Override
    public void invalidateCachedLatestAppVersion(String packageName) {
        Context context = contextRef.get();
        if (context == null) {
            throw new IllegalStateException("Context is null");
        }

        String latestVersionKey = getKeyForLatestAppVersion(packageName);

        SharedPreferences prefs =
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String cachedLatestAppVersion = prefs.getString(latestVersionKey, null);
        if (cachedLatestAppVersion != null) {
            // Putting null removes the key, so the next getLatestAppVersion fetches again.
            prefs.edit().putString(latestVersionKey, null).apply();
            Log.d(TAG, "Removed the latest version cache for " + packageName);
        }
    }

    /**
     * Compares calendar dates, not elapsed time: a value fetched at 23:59 and checked at 00:01 is
     * outdated, while one fetched at 00:01 and checked at 23:59 the same day is not. A date in the
     * future also differs and counts as outdated.
     */
    private static boolean isCacheOutdated(long lastFetchedTimestamp) {
        // Zero is treated as never fetched.
        if (lastFetchedTimestamp == 0) {
            return true;
        }

        LocalDate lastQueriedDate =
                Instant.ofEpochMilli(lastFetchedTimestamp).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate currentDate = LocalDate.now();
        return !Period.between(lastQueriedDate, currentDate).isZero();
    }

    /**
     * Reads the installed version from the package manager. When it differs in code, name or
     * package from the stored current entry, it is saved as current and the old current moves to
     * previous. Example: stored 10 and installed 11 gives current 11 and previous 10; calling
     * again with 11 writes nothing.
     */
    @NonNull
    private static AppVersion resolveInstalledAppVersion(Context context, String packageName) {
        try {
            Log.d(TAG, "Resolving installed app version for " + packageName);
            Pair<Integer, String> versionCodeAndName = InstalledAppVersionHelper.getVersionCodeAndName(context, packageName);

            AppVersion installedAppVersion = new AppVersion(packageName, versionCodeAndName.first, versionCodeAndName.second);

            SharedPreferences prefs =
                    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String installedAppVersionJson = prefs
                    .getString(getKeyForCurrentInstalledAppVersion(packageName), null);
            AppVersion lastInstalledAppVersion = null;
            if (installedAppVersionJson != null) {
                lastInstalledAppVersion = AppVersion.fromJson(installedAppVersionJson);
                Log.d(TAG, "The last installed version of " + packageName +
                        " was " + lastInstalledAppVersion.getVersionName() + "(" + lastInstalledAppVersion.getVersionCode() + ")");
            }

            if (!installedAppVersion.equals(lastInstalledAppVersion)) {
                if (lastInstalledAppVersion != null) {
                    Log.d(TAG, "The version has been changed: updating previous installed app version");
                    Log.d(TAG, "The last installed app version: " +
                            lastInstalledAppVersion.getVersionName() + "(" + lastInstalledAppVersion.getVersionCode() + ")");
                    Log.d(TAG, "Installed app version: " +
                            installedAppVersion.getVersionName() + "(" + installedAppVersion.getVersionCode() + ")");
                } else {
                    Log.d(TAG, "This is fresh install: " +
                            installedAppVersion.getVersionName() + "(" + installedAppVersion.getVersionCode() + ")");
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(getKeyForCurrentInstalledAppVersion(packageName), installedAppVersion.toJson());
                // On a fresh install the previous value is null, which removes any previous entry.
                editor.putString(getKeyForPreviousInstalledAppVersion(packageName),
                        lastInstalledAppVersion != null ? lastInstalledAppVersion.toJson() : null);
                editor.apply();
            }

            return installedAppVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Couldn't find package named " + packageName, e);
            // A missing package is reported as code 0 and "INVALID" without touching the
            // preferences.
            return new AppVersion(packageName, AppVersion.INVALID_VERSION_CODE, AppVersion.INVALID_VERSION_NAME);
        }
    }

    private static String getKeyForPreviousInstalledAppVersion(String packageName) {
        return String.format(PREF_KEY_PREVIOUS_APP_VERSION_PATTERN, packageName);
    }

    private static String getKeyForCurrentInstalledAppVersion(String packageName) {
        return String.format(PREF_KEY_CURRENT_APP_VERSION_PATTERN, packageName);
    }
    
    /**
     * For the package com.example.app this yields the key LatestAppVersionOfcom.example.app; the
     * other two helpers follow the same pattern.
     */
    private static String getKeyForLatestAppVersion(String packageName) {
        return String.format(PREF_KEY_LATEST_APP_VERSION_PATTERN, packageName);
    }
}
