/*
 * Queries an update server, whose address is read from a global device setting, and turns its JSON
 * reply into a StubData. Separately, it maps a list of LatestAppVersion to package names and opens
 * the app store's product page for them through a view intent. getStubData blocks on network I/O
 * and reports failures as unchecked exceptions.
 */
package com.samsung.android.intelligentmirror.app.update.util.stub;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import com.samsung.android.intelligentmirror.app.update.model.LatestAppVersion;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the app store's update server about a package, and opens the store's page for packages.
 */
public class StubHelper {
    private static final String TAG = "StubHelper";

    /**
     * The device setting (Settings.Global) that holds the update server's address.
     */
    public static final String SERVER_URL_SETTING = "update_server_url";

    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MILLISECONDS = 10 * 1000;

    /**
     * Throws a RuntimeException when no server is set or it cannot be reached.
     */
    public static StubData getStubData(Context context, String packageName, int versionCode) {
        String serverUrl = Settings.Global.getString(context.getContentResolver(), SERVER_URL_SETTING);
        // A null or empty setting throws before any connection is attempted.
        if (TextUtils.isEmpty(serverUrl)) {
            throw new IllegalStateException("No update server set in " + SERVER_URL_SETTING);
        }
        HttpURLConnection connection = null;
        try {
            // The package name is URL-encoded and both values follow a question mark, so the
            // stored address must not already carry a query; for package a.b and version 5 the
            // suffix is ?appId=a.b&versionCode=5.
            URL url = new URL(serverUrl + "?appId=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&versionCode=" + versionCode);
            Log.d(TAG, "getStubData::" + url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECONDS);
            connection.setReadTimeout(TIMEOUT_MILLISECONDS);
            // HttpURLConnection throws an IOException here for error statuses, which ends as the
            // UncheckedIOException below; an empty body makes Gson return null.
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, StubData.class);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // Runs on success and failure, after try-with-resources has closed the reader.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The package names of the versions given; null entries are skipped.
     */
    public static ArrayList<String> getAppStringForGalaxyAppsDeepLink(List<LatestAppVersion> latestAppVersions) {
        ArrayList<String> appIds = new ArrayList<>();
        for (LatestAppVersion latestAppVersion : latestAppVersions) {
            if (latestAppVersion != null) {
                appIds.add(latestAppVersion.getPackageName());
            }
        }
        return appIds;
    }

    public static void openGalaxyAppsDeepLink(Context context, ArrayList<String> appIds) {
        // Ids are joined with commas, so the list [a, b] gives a product URI ending in /a,b, and
        // an empty list leaves nothing after the slash.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("samsungapps://ProductDetail/" + TextUtils.join(",", appIds)));
        // Required because the given context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
