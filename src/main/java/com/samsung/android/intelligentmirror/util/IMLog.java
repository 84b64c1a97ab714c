/*
 * Logs the app version from imUtil at info level under the caller's tag.
 */
package com.samsung.android.intelligentmirror.util;

import android.content.Context;
import android.util.Log;

public class IMLog {
    public static void PrintVersion(String tag, Context context) {
        Log.i(tag, "Version : " + imUtil.getAppVersion(context));
    }
}
