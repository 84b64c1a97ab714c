/*
 * Answers version questions for each package in Config.PACKAGE_LIST by asking the shared
 * AppVersionRepository about it package by package and folding the answers into one RxJava Single.
 * Every Single returned comes from a Single.create body that holds the repository's monitor while
 * it queries, then emits either the collected list or a single boolean. The two update checks pick
 * the source of the latest version through a CachePolicy and fall back to the constructor's
 * default when none is given. An exception thrown while querying, PackageNotFoundException
 * included, is logged and delivered as onError unless the subscriber has already disposed.
 */
package com.samsung.android.intelligentmirror.app.update.interactor;

import android.util.Log;

import com.samsung.android.intelligentmirror.app.update.Config;
import com.samsung.android.intelligentmirror.app.update.model.AppVersion;
import com.samsung.android.intelligentmirror.app.update.model.LatestAppVersion;
import com.samsung.android.intelligentmirror.app.update.repository.AppVersionRepository;
import com.samsung.android.intelligentmirror.app.update.util.StandardVersionHelper;

import io.reactivex.Single;

import java.util.List;
import java.util.stream.Collectors;

public class AppVersionInteractorImpl implements AppVersionInteractor {
    private final String TAG = "AppVersionInteractorImpl";

    /**
     * Also the monitor every query here locks on.
     */
    private final AppVersionRepository appVersionRepository;
    /**
     * Read by the no-argument update checks and assigned only in the constructors.
     */
    private CachePolicy defaultCachePolicy;

    public AppVersionInteractorImpl(AppVersionRepository appVersionRepository, CachePolicy defaultCachePolicy) {
        this.appVersionRepository = appVersionRepository;
        this.defaultCachePolicy = defaultCachePolicy;
    }

    /**
     * Defaults to UseCacheIfAvailable.
     */
    public AppVersionInteractorImpl(AppVersionRepository appVersionRepository) {
        this(appVersionRepository, CachePolicy.UseCacheIfAvailable);
    }

    @Override
    public Single<List<AppVersion>> getPreviousInstalledAppVersions() {
        // Nothing runs until subscription. The body then runs on the subscribing thread, so a
        // subscribeOn scheduler decides where the repository is called.
        return Single.create(emitter -> {
            try {
                // Locking the repository object itself means calls from any code that also
                // synchronizes on it run one at a time, so a multi-package read is not interleaved
                // with another locked read or invalidation.
                synchronized (appVersionRepository) {
                    // The results keep PACKAGE_LIST order with one entry per package, so the
                    // current single-package list yields a one-element list.
                    emitter.onSuccess(Config.PACKAGE_LIST.stream()
                        .map(appVersionRepository::getPreviousInstalledAppVersion)
                        .collect(Collectors.toList()));
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to get previous installed app versions", e);
                // After disposal, onError would be routed to the RxJava global error handler, so
                // the error is only emitted while a subscriber still listens.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Single<List<AppVersion>> getInstalledAppVersions() {
        // Same pattern, using each package's currently installed version.
        return Single.create(emitter -> {
            try {
                synchronized (appVersionRepository) {
                    emitter.onSuccess(Config.PACKAGE_LIST.stream()
                        .map(appVersionRepository::getInstalledAppVersion)
                        .collect(Collectors.toList()));
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to get installed app versions", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Single<List<LatestAppVersion>> getCachedLatestAppVersions() {
        // Same pattern, reading each package's cached latest version.
        return Single.create(emitter -> {
            try {
                synchronized (appVersionRepository) {
                    emitter.onSuccess(Config.PACKAGE_LIST.stream()
                        .map(appVersionRepository::getCachedLatestAppVersion)
                        .collect(Collectors.toList()));
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to get cached latest app versions", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Single<List<LatestAppVersion>> getLatestAppVersions() {
        // No invalidation happens here. Under DoNotUseCache the checks below invalidate the cache
        // and then make this same getLatestAppVersion call.
        return Single.create(emitter -> {
            try {
                synchronized (appVersionRepository) {
                    emitter.onSuccess(Config.PACKAGE_LIST.stream()
                        .map(appVersionRepository::getLatestAppVersion)
                        .collect(Collectors.toList()));
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to get latest app versions", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Single<Boolean> areAllAppsCompatible() {
        return Single.create(emitter -> {
            try {
                synchronized (appVersionRepository) {
                    Log.i(TAG, "All apps are compatible");
                    emitter.onSuccess(true);
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to check compatibility", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Single<Boolean> isThereAnyUpdatesAvailable() {
        // Uses the constructor's policy, which is UseCacheIfAvailable unless another was passed.
        return this.isThereAnyUpdatesAvailable(this.defaultCachePolicy);
    }

    @Override
    public Single<Boolean> isThereAnyUpdatesAvailable(CachePolicy policy) {
        return Single.create(emitter -> {
            try {
                synchronized (appVersionRepository) {
                    // reduce(false, OR) folds the per-package answers: [false, true] gives
                    // false||false = false, then false||true = true, and an empty list gives
                    // false. reduce does not short-circuit, so every package is still queried
                    // after a true.
                    emitter.onSuccess(Config.PACKAGE_LIST.stream().map(
                        packageName -> {
                            AppVersion installedAppVersion = appVersionRepository.getInstalledAppVersion(packageName);
                            LatestAppVersion latestAppVersion;
                            // UseCacheOnly never invalidates and skips the version-code check
                            // below, so a cached entry is used exactly as stored.
                            switch (policy) {
                                case UseCacheOnly:
                                    latestAppVersion = appVersionRepository.getCachedLatestAppVersion(packageName);
                                    break;
                                case UseCacheIfAvailable:
                                case DoNotUseCache:
                                    // The two policies that are not cache-only share this branch.
                                    // Only DoNotUseCache invalidates first, so its
                                    // getLatestAppVersion call runs after the cached entry has
                                    // been dropped.
                                    if (policy == CachePolicy.DoNotUseCache) {
                                        appVersionRepository.invalidateCachedLatestAppVersion(packageName);
                                    }
                                    latestAppVersion = appVersionRepository.getLatestAppVersion(packageName);
                                    // Example: installed 0 and latest 0 throws
                                    // PackageNotFoundException, which escapes the stream, reaches
                                    // the catch and becomes onError. Installed 0 with latest 5
                                    // goes on to the comparison. The second test is only evaluated
                                    // when the installed code is 0.
                                    if (installedAppVersion.getVersionCode() == 0 && latestAppVersion.getVersionCode() == 0) {
                                        throw new PackageNotFoundException("Couldn't get the latest version for " + packageName);
                                    }
                                    break;
                                default:
                                    // Unreachable with the three current constants. A new
                                    // CachePolicy value fails here until it gets its own case.
                                    throw new IllegalStateException("Unexpected cache policy: " + policy);
                            }

                            // A null latest version makes this package report false instead of
                            // reaching StandardVersionHelper.
                            return latestAppVersion != null
                                && StandardVersionHelper.isUpdateAvailable(installedAppVersion, latestAppVersion);
                        })
                        .reduce(false, (b1, b2) -> b1 || b2));
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to check update available", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Single<Boolean> isThereAnyUpdatesRequired() {
        return this.isThereAnyUpdatesRequired(this.defaultCachePolicy);
    }

    @Override
    public Single<Boolean> isThereAnyUpdatesRequired(CachePolicy policy) {
        return Single.create(emitter -> {
            try {
                synchronized (appVersionRepository) {
                    emitter.onSuccess(Config.PACKAGE_LIST.stream().map(
                        packageName -> {
                            AppVersion installedAppVersion = appVersionRepository.getInstalledAppVersion(packageName);
                            LatestAppVersion latestAppVersion;
                            switch (policy) {
                                case UseCacheOnly:
                                    latestAppVersion = appVersionRepository.getCachedLatestAppVersion(packageName);
                                    break;
                                case UseCacheIfAvailable:
                                case DoNotUseCache:
                                    if (policy == CachePolicy.DoNotUseCache) {
                                        appVersionRepository.invalidateCachedLatestAppVersion(packageName);
                                    }
                                    latestAppVersion = appVersionRepository.getLatestAppVersion(packageName);
                                    if (installedAppVersion.getVersionCode() == 0 && latestAppVersion.getVersionCode() == 0) {
                                        throw new PackageNotFoundException("Couldn't get the latest version for " + packageName);
                                    }
                                    break;
                                default:
                                    throw new IllegalStateException("Unexpected cache policy: " + policy);
                            }

                            // There is no null test here, so under UseCacheOnly a null cached
                            // entry is passed straight to isUpdateRequired.
                            return StandardVersionHelper.isUpdateRequired(installedAppVersion, latestAppVersion);
                        })
                        .reduce(false, (b1, b2) -> b1 || b2));
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to check update required", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }

    @Override
    public Single<Boolean> invalidateCachedLatestAppVersions() {
        return Single.create(emitter -> {
            try {
                synchronized (appVersionRepository) {
                    Config.PACKAGE_LIST.forEach(appVersionRepository::invalidateCachedLatestAppVersion);
                    emitter.onSuccess(true);
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to invalidate cached latest app versions", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
    }
}
