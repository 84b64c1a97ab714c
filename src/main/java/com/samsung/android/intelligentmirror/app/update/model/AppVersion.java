/*
 * Immutable value holding a package name, integer version code and version name. Equality covers
 * all three fields, and a Gson-based JSON round trip lets the repository store versions as
 * strings. The two constants mark a package whose installed version couldn't be resolved.
 */
package com.samsung.android.intelligentmirror.app.update.model;

import com.google.gson.Gson;

import java.util.Objects;

public class AppVersion {

    public static final int INVALID_VERSION_CODE = 0;

    public static final String INVALID_VERSION_NAME = "INVALID";



    private final String packageName;

    private final int versionCode;

    private final String versionName;



    public AppVersion(String packageName, int versionCode, String versionName) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Comparing exact classes keeps an AppVersion from ever equaling a LatestAppVersion, even
        // when the three fields match.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }

        AppVersion other = (AppVersion) obj;
        return this.versionCode == other.versionCode &&
                Objects.equals(this.packageName, other.packageName) &&
                Objects.equals(this.versionName, other.versionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, versionCode, versionName);
    }

    @Override
    public String toString() {
        // Calls the overridable toJson, so a subclass prints its own fields under its own class
        // name.
        return this.getClass().getSimpleName() + this.toJson();
    }

    public String toJson() {
        return new Gson().toJson(this, AppVersion.class);
    }

    public static AppVersion fromJson(String json) {
        return new Gson().fromJson(json, AppVersion.class);
    }

}
