/*
 * Hosts an update check that a presenter drives. onCreate builds the presenter over the repository
 * singleton, onResume subscribes it and onPause unsubscribes it. The presenter then calls back
 * into the view methods here to show a network dialog, an update-required dialog or a failure
 * toast, to open Wi-Fi settings, or to finish with a result. Both dialogs are held in fields, so
 * inflateLayout can rebuild them after a configuration change and onDestroy can dismiss them.
 */
package com.samsung.android.intelligentmirror.app.update.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.intelligentmirror.R;
import com.samsung.android.intelligentmirror.app.update.contract.UpdateCheckerContract;
import com.samsung.android.intelligentmirror.app.update.presenter.UpdateCheckerPresenter;
import com.samsung.android.intelligentmirror.app.update.repository.AppVersionRepositoryImpl;
import com.samsung.android.intelligentmirror.util.ThemeHelper;

import java.util.ArrayList;

public class UpdateCheckerActivity extends Activity implements UpdateCheckerContract.View {
    public static final String INTENT_FROM_CALLER_ACTIVITY = "caller_activity_intent";
    private static final String TAG = "UpdateCheckerActivity";

    private UpdateCheckerContract.Presenter presenter;
    private FrameLayout progressLayout;
    private TextView updateGuideTextView;
    private AlertDialog checkYourNetworkPopup;
    private AlertDialog updateRequiredPopup;
    /**
     * Last list passed to showAppUpdateRequiredPopup, kept so inflateLayout can recreate the
     * dialog with it after a configuration change.
     */
    private ArrayList<String> appStringListForGalaxyAppsDeepLink;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The presenter must be set here, before onResume calls subscribe on it.
        setPresenter(new UpdateCheckerPresenter(this, AppVersionRepositoryImpl.getInstance(this)));
        inflateLayout();
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // subscribe here and unsubscribe in onPause keep each resume paired with one pause.
        presenter.subscribe();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged(newConfig=" + newConfig + ")");
        super.onConfigurationChanged(newConfig);
        // This callback replaces recreating the activity for the changes it handles, so the layout
        // is inflated again here and any open dialogs are rebuilt for the new configuration.
        inflateLayout();
        ThemeHelper.applyWindowTheme(this);
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        presenter.unsubscribe();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
        // Dismissing the dialogs here keeps them from outliving the activity's window.
        if (checkYourNetworkPopup != null) {
            checkYourNetworkPopup.dismiss();
            checkYourNetworkPopup = null;
        }
        if (updateRequiredPopup != null) {
            updateRequiredPopup.dismiss();
            updateRequiredPopup = null;
        }
    }

    @Override
    public void setPresenter(@NonNull UpdateCheckerContract.Presenter presenter) {
        Log.v(TAG, "setPresenter");
        this.presenter = presenter;
    }

    @Override
    public void finish() {
        Log.v(TAG, "finish");
        super.finish();
    }

    @Override
    public void launchCallerActivity() {
        Log.v(TAG, "launchCallerActivity");
        Intent resultIntent = new Intent();
        // Reports completion to whoever started this activity for a result: RESULT_OK plus an
        // "isDone" extra set to true.
        resultIntent.putExtra("isDone", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void launchNetworkSetting() {
        Log.v(TAG, "launchNetworkSetting");
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // A launch failure, such as having no settings screen for this action, is logged
            // instead of thrown, and the activity stays open.
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to launch wifi settings", e);
        }
    }

    @Override
    public void showCheckYourNetworkDialog() {
        Log.v(TAG, "showCheckYourNetworkDialog");
        // The dialog is built once and reused until one of its buttons answers it. Its field is
        // also cleared by inflateLayout and onDestroy.
        if (checkYourNetworkPopup == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.check_your_network_dialog_title));
            builder.setMessage(getString(R.string.check_your_network_dialog_message));
            builder.setPositiveButton(getString(R.string.check_your_network_dialog_positive),
                    (DialogInterface dialog, int which) -> {
                        // The field is cleared before the presenter is told, so any later show
                        // call builds a new dialog.
                        checkYourNetworkPopup = null;
                        presenter.onClickNetworkSettingButton();
                    });
            builder.setNegativeButton(getString(R.string.check_your_network_dialog_negative),
                    (DialogInterface dialog, int which) -> {
                        checkYourNetworkPopup = null;
                        presenter.onClickCancelNetworkSettingButton();
                    });
            checkYourNetworkPopup = builder.create();
        }

        checkYourNetworkPopup.show();
    }

    @Override
    public void showAppUpdateRequiredPopup(@NonNull ArrayList<String> appStringListForGalaxyAppsDeepLink) {
        Log.v(TAG, "showAppUpdateRequiredPopup");
        // Saved before the null check so inflateLayout can rebuild with the most recently passed
        // list.
        this.appStringListForGalaxyAppsDeepLink = appStringListForGalaxyAppsDeepLink;
        if (updateRequiredPopup == null) {
            updateRequiredPopup = AppUpdateRequiredPopupHelper.createPopupDialog(
                    this, true, appStringListForGalaxyAppsDeepLink,
                    (Boolean isUpdate) -> {
                        // Cleared first so the next request creates a new dialog. isUpdate is
                        // unboxed here; the helper passes only true or false.
                        updateRequiredPopup = null;
                        if (isUpdate) {
                            presenter.onClickUpdateButton();
                        } else {
                            presenter.onClickCancelUpdateButton();
                        }
                    });
        }
        updateRequiredPopup.show();
    }

    @Override
    public void showUpdateCheckFailureToast() {
        Log.v(TAG, "showUpdateCheckFailureToast");
        Toast.makeText(this, R.string.stub_update_check_failure, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean isNetworkConnected() {
        Log.v(TAG, "isNetworkConnected");
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and the lack of an active network count as not connected.
        if (connectivityManager == null) {
            Log.e(TAG, "Couldn't get connectivity manager");
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            Log.e(TAG, "NetworkInfo is null");
            return false;
        }
        Log.d(TAG, "Active NetworkInfo: " + networkInfo.getTypeName() + ", State: " + networkInfo.getState());
        // isConnected is true only once the network is fully connected, not while it is still
        // connecting.
        return networkInfo.isConnected();
    }

    private void inflateLayout() {
        Log.v(TAG, "inflateLayout");
        // setContentView replaces the whole view tree, so the guide text view has to be looked up
        // and filled in again.
        setContentView(R.layout.activity_stub_check);
        updateGuideTextView = findViewById(R.id.guide_update);
        updateGuideTextView.setText(R.string.stub_update_check_activity_check_for_updates);

        // A dialog that is still open is dismissed, its field cleared, and then shown again, so
        // the show method builds a new dialog under the current configuration.
        if (checkYourNetworkPopup != null) {
            checkYourNetworkPopup.dismiss();
            checkYourNetworkPopup = null;
            showCheckYourNetworkDialog();
        }
        if (updateRequiredPopup != null) {
            updateRequiredPopup.dismiss();
            updateRequiredPopup = null;
            // Without a saved list there is nothing to rebuild from, so the update dialog stays
            // closed.
            if (appStringListForGalaxyAppsDeepLink != null) {
                showAppUpdateRequiredPopup(appStringListForGalaxyAppsDeepLink);
            }
        }
    }
}
