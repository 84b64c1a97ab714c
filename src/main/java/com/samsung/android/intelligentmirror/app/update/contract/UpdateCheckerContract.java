/*
 * Defines the view and presenter pair for the update-check screen: the presenter reacts to button
 * clicks and drives the view's toasts, dialogs, popups and navigation.
 */
package com.samsung.android.intelligentmirror.app.update.contract;

import com.samsung.android.intelligentmirror.util.mvp.base.contract.BasePresenter;
import com.samsung.android.intelligentmirror.util.mvp.base.contract.BaseView;

import java.util.ArrayList;

public interface UpdateCheckerContract {
    interface View extends BaseView<Presenter> {
        void showUpdateCheckFailureToast();
        void showCheckYourNetworkDialog();
        /**
         * Receives the names of the packages that need an update.
         */
        void showAppUpdateRequiredPopup(ArrayList<String> packageList);
        void launchNetworkSetting();

        void launchCallerActivity();
        void finish();
        boolean isNetworkConnected();
    }

    interface Presenter extends BasePresenter {
        void onClickUpdateButton();
        void onClickCancelUpdateButton();
        void onClickNetworkSettingButton();
        void onClickCancelNetworkSettingButton();
    }
}
