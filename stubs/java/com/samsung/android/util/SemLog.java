/*
 * Stand-in for the device maker's secure log (not this project's code): writes through
 * android.util.Log.
 */
package com.samsung.android.util;

import android.util.Log;

public class SemLog {
    public static int secE(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int secE(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    public static int secI(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int secV(String tag, String msg) {
        return Log.v(tag, msg);
    }
}
