/*
 * Logs at debug level whether the floating feature for display cutout support is on; init keeps no
 * state and never uses its context.
 */
package com.samsung.android.intelligentmirror.app;

import android.content.Context;
import android.util.Log;

import com.samsung.android.intelligentmirror.util.floating.FloatingFeature;

/**
 * Reads the device features the app depends on.
 */
public class IMFeature {
    private static final String TAG = "IMFeature";

    public static void init(Context context) {
        Log.d(TAG, "SUPPORT_DISPLAY_CUTOUT : "
                + FloatingFeature.getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_DISPLAY_CUTOUT"));
    }
}
