/*
 * Drives the update-check screen. On subscribe it either asks the view for a network dialog or
 * starts a background check that asks the interactor, bypassing its cache, whether any update is
 * required. The result comes back on the main thread, where it leads to one of three outcomes: an
 * update popup listing the apps, launching the caller activity, or a failure toast followed by
 * finish. Every subscription is held in one composite, so unsubscribe can cancel a check in
 * flight.
 */
package com.samsung.android.intelligentmirror.app.update.presenter;

import android.util.Log;

import com.samsung.android.intelligentmirror.app.update.contract.UpdateCheckerContract;
import com.samsung.android.intelligentmirror.app.update.interactor.AppVersionInteractor;
import com.samsung.android.intelligentmirror.app.update.interactor.AppVersionInteractorImpl;
import com.samsung.android.intelligentmirror.app.update.model.LatestAppVersion;
import com.samsung.android.intelligentmirror.app.update.repository.AppVersionRepository;
import com.samsung.android.intelligentmirror.app.update.util.stub.StubHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class UpdateCheckerPresenter implements UpdateCheckerContract.Presenter {

    private static final String TAG = "UpdateCheckerPresenter";

    private static final long WAIT_MILLISECONDS = 2 * 1000; // 2seconds



    private boolean resultReceived;

    private final UpdateCheckerContract.View view;

    private final AppVersionInteractor interactor;

    private final CompositeDisposable allSubscriptions;

    private final AppVersionRepository appVersionRepository;



    public UpdateCheckerPresenter(UpdateCheckerContract.View view, AppVersionRepository appVersionRepository) {
        this.view = view;
        this.appVersionRepository = appVersionRepository;
        this.allSubscriptions = new CompositeDisposable();
        this.interactor = new AppVersionInteractorImpl(appVersionRepository);
    }

    @Override
    public void subscribe() {
        Log.v(TAG, "subscribe");
        // Connectivity is checked only when subscribe runs; without it no check starts, and the
        // dialog's buttons lead either to network settings or to finish.
        if (view.isNetworkConnected()) {
            checkUpdate();
        } else {
            view.showCheckYourNetworkDialog();
        }
    }

    @Override
    public void unsubscribe() {
        Log.v(TAG, "unsubscribe");
        // clear disposes the pending check but, unlike dispose, leaves the composite usable for a
        // later subscribe.
        allSubscriptions.clear();
    }



    //Callbacks

    @Override
    public void onClickNetworkSettingButton() {
        Log.v(TAG, "onClickNetworkSettingButton");
        view.launchNetworkSetting();
    }

    @Override
    public void onClickCancelNetworkSettingButton() {
        Log.v(TAG, "onClickCancelNetworkSettingButton");
        view.finish();
    }

    @Override
    public void onClickUpdateButton() {
        Log.v(TAG, "onClickUpdateButton");
    }

    @Override
    public void onClickCancelUpdateButton() {
        Log.v(TAG, "onClickCancelUpdateButton");
    }


    private void checkUpdate() {
        Log.v(TAG, "checkUpdate");
        // Makes the check take at least WAIT_MILLISECONDS
        Single<Boolean> minimumTimeWatcher = Single.create(emitter -> {
            // Sleeps on an io thread, then emits true; the disposal check keeps an interrupted
            // sleep on an already disposed emitter from reporting an error.
            try {
                Thread.sleep(WAIT_MILLISECONDS);
                emitter.onSuccess(true);
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });

        // zip waits for both sources, so a check that finishes in 500 ms still reports at about 2
        // s, while one taking 3 s reports at 3 s; an error from either source goes straight to
        // onError. The timer only emits true, so the combined value equals the interactor's
        // answer.
        Disposable subscription = Single
                .zip(
                        interactor
                                .isThereAnyUpdatesRequired(AppVersionInteractor.CachePolicy.DoNotUseCache)
                                .subscribeOn(Schedulers.io()),
                        minimumTimeWatcher
                                .subscribeOn(Schedulers.io()),
                        (anyUpdateNeeded, finished) -> anyUpdateNeeded && finished)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onSuccess,
                        this::onError
                );
        allSubscriptions.add(subscription);
    }

    private void onSuccess(Boolean result) {
        resultReceived = true;

        if (result) {
            Log.i(TAG, "onSuccess: Update required. Showing popup");
            // Runs on the main thread after observeOn and blocks it until the interactor's cached
            // latest versions are available; they are then turned into the string list the popup
            // needs.
            List<LatestAppVersion> latestAppVersionList = interactor
                    .getCachedLatestAppVersions()
                    .blockingGet();
            ArrayList<String> incompatibleAppList = StubHelper.getAppStringForGalaxyAppsDeepLink(latestAppVersionList);
            view.showAppUpdateRequiredPopup(incompatibleAppList);
        } else {
            Log.i(TAG, "onSuccess: No update required");
            // No required update is not enough to continue: the apps must also be compatible,
            // otherwise the screen fails just as it does when the check errors.
            boolean compatible = interactor
                    .areAllAppsCompatible()
                    .blockingGet();
            if (compatible) {
                Log.d(TAG, "Launching the caller activity");
                view.launchCallerActivity();
            } else {
                Log.d(TAG, "There're some incompatible apps; finishing activity");
                view.showUpdateCheckFailureToast();
                view.finish();
            }
        }
    }

    private void onError(Throwable e) {
        Log.e(TAG, "Failed to query isThereAnyUpdatesRequired", e);
        view.showUpdateCheckFailureToast();
        view.finish();
    }

}
