package com.samsung.android.intelligentmirror.app;

import android.content.Context;
import android.provider.Settings;

/**
 * Device settings that the app reads.
 */
public class imGlobalPreference {
    public static final String HIDDEN_CUTOUT = "hide_camera_cutout";

    /**
     * Whether the device hides its camera cutout; off when unset.
     */
    public static boolean getHiddenCutout(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), HIDDEN_CUTOUT, 0) == 1;
    }
}
