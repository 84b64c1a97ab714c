/*
 * Builds a snapshot of the default display into a displayMetric: real size, density, physical
 * dimensions, rotation and an aspect-ratio class. It also converts between pixels and
 * density-independent pixels. getDisplayMetric reads the real metrics and, when a stored
 * hidden-cutout preference is set, extends the height by 50 dp through convertDIPtoPX. Inches,
 * diagonal and ratio class are then derived from that height. All members are static and keep no
 * state between calls.
 */
package com.samsung.android.intelligentmirror.util.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.intelligentmirror.app.imGlobalPreference;
import com.samsung.android.intelligentmirror.util.imUtil;

public class DisplayInfo {
    private static final String TAG = "DisplayInfo";

    public static final int PuchHole_Bottom_Margin_dp = 8;

    /**
     * Plain result holder filled by getDisplayMetric; getInfo becomes true once the fields are
     * computed.
     */
    public static class displayMetric {
        public boolean getInfo;
        public int rawWidth;
        public int rawHeight;
        public float rawDpi;
        public float density;
        public float xdpi;
        public float ydpi;
        public float x_inch;
        public float y_inch;
        public int screenRatio;
        public double dspinches;
        public int rotation;
    }

    public static displayMetric getDisplayMetric(Context context) {
        // A null context returns null rather than an empty result, so callers must check before
        // reading fields.
        if (context == null) {
            return null;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getRealMetrics(metrics);

        boolean hiddenCutout = imGlobalPreference.getHiddenCutout(context);

        Log.d(TAG, "densityDpi : "
                + metrics.densityDpi
                +" xdpi : "
                +convertPXtoDIP(context, metrics.widthPixels)
                +" ydpi : "
                +convertPXtoDIP(context, metrics.heightPixels)
                +" hidden : "
                +hiddenCutout);

        imUtil.getNavigationBarHeight(context);
        displayMetric info = new displayMetric();
        // Rounds density to one decimal: 2.625 becomes 26.25, which rounds to 26, giving 2.6.
        info.rawDpi = Math.round(metrics.density * 10) / 10.0f;
        info.rawWidth = metrics.widthPixels;
        info.rawHeight = metrics.heightPixels ;

        if(hiddenCutout) {
            // When the cutout is hidden, height grows by 50 dp in pixels, e.g. 150 px at density
            // 3, which also changes the inches and ratio computed below.
            info.rawHeight += convertDIPtoPX(context, 50);
        }

        Log.d(TAG, String.format("Screen %dx%d | DP %f | rotation %d",
                info.rawWidth,
                info.rawHeight,
                info.rawDpi,
                info.rotation
        ));
        info.density = metrics.density;
        info.xdpi = metrics.xdpi;
        info.ydpi = metrics.ydpi;
        // Physical size in inches is pixels divided by pixels per inch on each axis, e.g. 1080 px
        // at 420 dpi is about 2.57 in.
        info.x_inch = info.rawWidth / info.xdpi;
        info.y_inch = info.rawHeight / info.ydpi;
        info.dspinches = Math.sqrt((info.x_inch * info.x_inch) + (info.y_inch * info.y_inch));
        info.dspinches = Math.round(info.dspinches * 1000) / 1000.0f;

        info.rotation = display.getRotation();
        info.getInfo = true;

        info.screenRatio = 3;
        // Long side over short side, depending on the current rotation
        double ratio = ( 0 != info.rotation % 2) ? ((float)info.rawWidth / info.rawHeight) : ((float)info.rawHeight / info.rawWidth);

        // Ratio classes run from 5 down to 1, tallest to squarest: 2400x1080 gives 2.22, class 5;
        // 2280x1080 gives 2.11, class 4; 1920x1080 gives 1.78, which is not above 1.78, so class
        // 2.
        if (ratio > 2.16) {
            Log.d(TAG, "This device has 19.5:9");
            info.screenRatio = 5;
        } else if (ratio > 2.10) {
            Log.d(TAG, "This device has 19:9");
                info.screenRatio = 4;
        } else if (ratio > 1.78) {
                Log.d(TAG, "This device has 18.5:9");
                info.screenRatio = 3;
        } else if( ratio > 1.41) {
            Log.d(TAG, "This device has 16:9");
            info.screenRatio = 2;
        }
        else {
                Log.d(TAG, "else This device has 4:3");
                info.screenRatio = 1;
        }

        Log.d(TAG, String.format("Screen %dx%d | DP %f | rotation %d",
                info.rawWidth,
                info.rawHeight,
                info.rawDpi,
                info.rotation
        ));

        return info;
    }

    public static int convertPXtoDIP(Context context, int px) {
        if (context == null) {
            return 0;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Divides by the scale factor densityDpi/160 and truncates, so at 480 dpi 1080 px gives
        // 360 dip.
        int dip = (int)(px / ((float)dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT));

        return dip;
    }

    public static int convertDIPtoPX(Context context, int dip) {
        if (context == null) {
            return 0;
        }

        // Multiplies dip by the display density and truncates toward zero, so 50 dip at density
        // 2.625 gives 131 px.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());

        return px;
    }
}
