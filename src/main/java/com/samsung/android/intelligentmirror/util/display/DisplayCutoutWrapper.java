/*
 * Wraps a DisplayCutout and forwards each safe inset, the bounding rectangles and toString to it
 * unchanged. WindowInsetsWrapper creates it only for a non-null cutout; a wrapper built around
 * null would throw a NullPointerException on its first call.
 */
package com.samsung.android.intelligentmirror.util.display;

import android.graphics.Rect;
import android.view.DisplayCutout;

import java.util.List;

public class DisplayCutoutWrapper {
    private final DisplayCutout mCutout;

    public DisplayCutoutWrapper(DisplayCutout cutout) {
        mCutout = cutout;
    }

    public int getSafeInsetTop() {
        return mCutout.getSafeInsetTop();
    }

    public int getSafeInsetBottom() {
        return mCutout.getSafeInsetBottom();
    }

    public int getSafeInsetLeft() {
        return mCutout.getSafeInsetLeft();
    }

    public int getSafeInsetRight() {
        return mCutout.getSafeInsetRight();
    }

    public List<Rect> getBoundingRects() {
        return mCutout.getBoundingRects();
    }

    @Override
    public String toString() {
        return mCutout.toString();
    }
}
