package com.samsung.android.intelligentmirror.app.precondition;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.intelligentmirror.app.precondition.permission.PermissionUtil;
import com.samsung.android.intelligentmirror.camera.CameraUtil;

/**
 * What must hold before the mirror may run.
 */
public class PreConditionUtil {
    private static final String TAG = "PreConditionUtil";

    /**
     * False when the permission screen was started for the intent, or the camera may not run now.
     */
    public static boolean checkCondtions(Activity activity, Intent intent) {
        if (PermissionUtil.startPermissionActivity(activity, intent)) {
            Log.d(TAG, "checkCondtions : permission required");
            return false;
        }
        if (CameraUtil.isCameraDisabled(activity) || CameraUtil.isCameraRestricted(activity)) {
            Log.d(TAG, "checkCondtions : camera not allowed");
            return false;
        }
        return true;
    }
}
