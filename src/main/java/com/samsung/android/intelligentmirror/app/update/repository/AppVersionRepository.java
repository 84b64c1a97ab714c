/*
 * Contract for per-package version lookups: the installed version, the version installed before
 * it, and the latest published version, either from cache or freshly resolved, plus cache
 * invalidation. Only the cached-latest and previous lookups may return null.
 */
package com.samsung.android.intelligentmirror.app.update.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.intelligentmirror.app.update.model.AppVersion;
import com.samsung.android.intelligentmirror.app.update.model.LatestAppVersion;
import com.samsung.android.intelligentmirror.util.mvp.base.repository.Repository;

public interface AppVersionRepository extends Repository {

    @Nullable
    LatestAppVersion getCachedLatestAppVersion(String packageName);

    @NonNull
    LatestAppVersion getLatestAppVersion(String packageName);

    @Nullable
    AppVersion getPreviousInstalledAppVersion(String packageName);

    @NonNull
    AppVersion getInstalledAppVersion(String packageName);

    @NonNull
    AppVersion getDependentAppVersion(String packageName);

    void invalidateCachedLatestAppVersion(String packageName);

}
