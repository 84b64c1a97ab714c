/*
 * Builds, but does not show, an alert dialog asking the user to update the app, with its title and
 * message filled in from the app's name. The positive button reports true to an optional listener
 * and then opens a deep link for the given app list. The negative button and a cancel (such as
 * back) both report false. The caller must call show() on the returned dialog.
 */
package com.samsung.android.intelligentmirror.app.update.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.intelligentmirror.R;
import com.samsung.android.intelligentmirror.app.update.util.stub.StubHelper;

import java.util.ArrayList;
import java.util.function.Consumer;

public class AppUpdateRequiredPopupHelper {
    private static final String TAG = "AppUpdateRequiredPopupHelper";

    public static AlertDialog createPopupDialog(@NonNull Context context, boolean forCheckActivity,
            @NonNull ArrayList<String> appStringListForGalaxyAppsDeepLink,
            @Nullable Consumer<Boolean> onDialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence appName = context.getText(R.string.app_name);

        builder.setTitle(context.getString(R.string.stub_update_dialog_title, appName));

        // forCheckActivity changes only which message string is used; both variants have the same
        // buttons and callbacks.
        if (forCheckActivity) {
            builder.setMessage(context.getString(
                    R.string.stub_update_check_activity_available_msg, appName));
        } else {
            builder.setMessage(context.getString(R.string.stub_update_dialog_available_msg, appName));
        }

        builder.setPositiveButton(R.string.stub_update_dialog_button_update,
                (DialogInterface dialog, int which) -> {
                    Log.d(TAG, "Selected Update button");
                    // The listener is nullable, so every callback checks it before use.
                    if (onDialogClickListener != null) {
                        // The listener runs before the deep link is opened, so the caller learns
                        // the choice even if the launch then fails.
                        onDialogClickListener.accept(true);
                    }
                    // Any exception from opening the link is logged and swallowed, so a failed
                    // launch cannot crash the click handler.
                    try {
                        StubHelper.openGalaxyAppsDeepLink(context, appStringListForGalaxyAppsDeepLink);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to launch galaxy apps", e);
                    }
                });
        builder.setNegativeButton(R.string.stub_update_dialog_button_later,
                (DialogInterface dialog, int which) -> {
                    Log.d(TAG, "Selected Cancel button");
                    if (onDialogClickListener != null) {
                        onDialogClickListener.accept(false);
                    }
                    dialog.dismiss();
                });
        builder.setCancelable(true);
        // A cancel does not go through the negative button, and dismiss() on that button does not
        // fire this listener, so each way of closing the dialog reports false exactly once.
        builder.setOnCancelListener((DialogInterface dialog) -> {
            Log.d(TAG, "OnCancel");
            if (onDialogClickListener != null) {
                onDialogClickListener.accept(false);
            }
        });

        return builder.create();
    }
}
