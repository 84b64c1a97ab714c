/*
 * Turns the dim-behind effect of a window on or off, then pushes the changed layout params to the
 * window manager so a window that is already showing picks them up.
 */
package com.samsung.android.intelligentmirror.app.ui.window;

import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BlurWindow {
    private static final String TAG = "BlurWindow";

    public static void requestUpdateWindowBlur(Window window, float dimAmount) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Only an exact 0.0f turns dimming off. Any other value, negative ones included, sets
        // FLAG_DIM_BEHIND, extension flag 64 and the given amount.
        if (dimAmount == 0.0f) {
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.semClearExtensionFlags(64);
            attributes.dimAmount = 0.0f;
        } else {
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            attributes.semAddExtensionFlags(64);
            attributes.dimAmount = dimAmount;
        }
        updateWindowParam(attributes, window);
    }

    private static void updateWindowParam(WindowManager.LayoutParams attributes, Window window) {
        window.setAttributes(attributes);
        WindowManager windowManager = window.getWindowManager();
        if (windowManager != null) {
            View decorView = window.getDecorView();
            // updateViewLayout throws for a view that is not attached to the window manager. An
            // unattached window therefore only gets setAttributes and takes the params when it is
            // laid out later.
            if (decorView != null && decorView.isAttachedToWindow()) {
                windowManager.updateViewLayout(window.getDecorView(), attributes);
            } else {
                Log.d(TAG, "handleUpdateWindowParam: decorview is not attached yet");
            }
        }
        // Runs whether or not the view was attached.
        window.getDecorView().requestLayout();
    }
}
