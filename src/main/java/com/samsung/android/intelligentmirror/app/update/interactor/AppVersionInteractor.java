/*
 * Declares RxJava queries over installed, previously installed, cached and latest app versions,
 * plus boolean checks for whether any package has an update available or required.
 */
package com.samsung.android.intelligentmirror.app.update.interactor;

import com.samsung.android.intelligentmirror.app.update.model.AppVersion;
import com.samsung.android.intelligentmirror.app.update.model.LatestAppVersion;
import com.samsung.android.intelligentmirror.util.mvp.base.interactor.Interactor;

import io.reactivex.Single;

import java.util.List;

public interface AppVersionInteractor extends Interactor {
    /**
     * Chooses where the update checks read the latest version from: the cached value only,
     * whatever getLatestAppVersion returns, or that same call made after the cache is invalidated.
     */
    enum CachePolicy {
        UseCacheOnly,
        UseCacheIfAvailable,
        DoNotUseCache,
    }

    Single<List<AppVersion>> getPreviousInstalledAppVersions();
    Single<List<AppVersion>> getInstalledAppVersions();
    Single<List<LatestAppVersion>> getCachedLatestAppVersions();
    Single<List<LatestAppVersion>> getLatestAppVersions();
    Single<Boolean> invalidateCachedLatestAppVersions();

    /**
     * The no-argument forms use the implementation's default policy.
     */
    Single<Boolean> isThereAnyUpdatesRequired();
    Single<Boolean> isThereAnyUpdatesRequired(CachePolicy policy);
    Single<Boolean> isThereAnyUpdatesAvailable();
    Single<Boolean> isThereAnyUpdatesAvailable(CachePolicy policy);
    Single<Boolean> areAllAppsCompatible();
}
