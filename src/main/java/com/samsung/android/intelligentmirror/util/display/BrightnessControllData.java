/*
 * Holds a brightness level together with a level range, and reports where a given level falls
 * relative to that range.
 */
package com.samsung.android.intelligentmirror.util.display;

public class BrightnessControllData {
    int mMin;
    int mThreshold;
    int mMax;
    int mBrightnessLevel;

    public BrightnessControllData(int min, int threshold, int max, int brightnessLevel) {
        mMin = min;
        mThreshold = threshold;
        mMax = max;
        mBrightnessLevel = brightnessLevel;
    }

    public int includeLevel(int level) {
        // The lower bound is exclusive and the upper bound inclusive: with min 10 and max 50,
        // level 10 gives -1, 11 gives 0 and 51 gives 1.
        if (level <= mMin) {
            return -1;
        }

        if (level > mMax) {
            return 1;
        }

        return 0;
    }

    public void setBrightnessLevel(int brightnessLevel) {
        mBrightnessLevel = brightnessLevel;
    }

    public int getBrightnessLevel() {
        return mBrightnessLevel;
    }
}
