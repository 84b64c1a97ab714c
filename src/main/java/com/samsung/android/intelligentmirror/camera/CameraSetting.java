package com.samsung.android.intelligentmirror.camera;

import android.content.Context;
import android.util.Size;

import com.samsung.android.intelligentmirror.util.display.DisplayInfo;

/**
 * Picks the preview size that matches the screen's aspect ratio.
 */
public class CameraSetting {
    public static CameraSetting createInstance() {
        return new CameraSetting();
    }

    /**
     * The screen's aspect-ratio type, one of CameraUtil.TYPE_ASPECT_RATIO_*.
     */
    public int getPreviewSizeIndex(Context context) {
        DisplayInfo.displayMetric dm = DisplayInfo.getDisplayMetric(context);
        return CameraUtil.getAspectRatioType(CameraUtil.getAspectRatio(dm.rawWidth, dm.rawHeight));
    }

    /**
     * The landscape preview size of that type, or null where the type has none.
     */
    public previewSize getPreviewSize(int index, Context context) {
        Size size = CameraUtil.getResolutionSize(index);
        return size == null ? null : new previewSize(size.getWidth(), size.getHeight());
    }
}
