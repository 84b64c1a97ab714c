/*
 * Wraps WindowInsets and hands out its display cutout as a DisplayCutoutWrapper, building a new
 * wrapper on every call.
 */
package com.samsung.android.intelligentmirror.util.display;

import android.view.DisplayCutout;
import android.view.WindowInsets;

public class WindowInsetsWrapper {
    private final WindowInsets mInsets;

    public WindowInsetsWrapper(WindowInsets insets) {
        mInsets = insets;
    }

    /**
     * Null where the display has no cutout.
     */
    public DisplayCutoutWrapper getDisplayCutoutWrapper() {
        DisplayCutout cutout = mInsets.getDisplayCutout();
        return cutout == null ? null : new DisplayCutoutWrapper(cutout);
    }
}
