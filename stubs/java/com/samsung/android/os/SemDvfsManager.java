/*
 * Stand-in for the device maker's CPU frequency booster (not this project's code): a device
 * without frequency tables, on which a boost changes nothing.
 */
package com.samsung.android.os;

import android.content.Context;

public class SemDvfsManager {
    public static SemDvfsManager createInstance(Context context, String name, int type) {
        return new SemDvfsManager();
    }

    public int[] getSupportedFrequencyForSsrm() {
        return null;
    }

    public int[] getSupportedFrequency() {
        return null;
    }

    public void setDvfsValue(int value) {
    }

    public void acquire(int timeout) {
    }
}
