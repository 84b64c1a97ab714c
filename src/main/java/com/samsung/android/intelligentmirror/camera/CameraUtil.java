/*
 * Static camera helpers that decide whether the camera may be opened and map image dimensions to
 * fixed aspect-ratio types and sizes. isCameraDisabled combines a battery-level check with two
 * call checks, one through the telephony service and one through the audio mode.
 * isCameraRestricted asks a device-policy content provider separately. For sizing, a caller turns
 * width and height into a ratio with getAspectRatio, classifies it with getAspectRatioType, then
 * passes the resulting TYPE_ constant to getResolutionSize, getCaptureSize or getThumbnailSize.
 * The class keeps no mutable state; each method reads system services or constants on every call.
 */
package com.samsung.android.intelligentmirror.camera;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Size;

public class CameraUtil {
    private static final String TAG = "CameraUtil";

    /**
     * Type codes returned by getAspectRatioType and accepted by the size getters; only the 18.5:9,
     * 19:9 and 19.5:9 codes have sizes.
     */
    public static final int TYPE_ASPECT_RATIO_16_9 = 0;
    public static final int TYPE_ASPECT_RATIO_4_3 = 1;
    public static final int TYPE_ASPECT_RATIO_1_1 = 2;
    public static final int TYPE_ASPECT_RATIO_CIF = 3;
    public static final int TYPE_ASPECT_RATIO_18DOT5_9 = 4;
    public static final int TYPE_ASPECT_RATIO_19DOT5_9 = 5;
    public static final int TYPE_ASPECT_RATIO_19_9 = 6;

    /**
     * Ratios are long side over short side, so all are at least 1; the (double) casts avoid
     * integer division, which would turn 16/9 into 1.
     */
    public static final double ASPECT_RATIO_16_9 = (double) 16/9;
    public static final double ASPECT_RATIO_4_3 = (double) 4/3;
    public static final double ASPECT_RATIO_1_1 = 1.0;
    public static final double ASPECT_RATIO_CIF = (double) 352/288;
    public static final double ASPECT_RATIO_18DOT5_9 = 18.5/9;
    public static final double ASPECT_RATIO_19DOT5_9 = 19.5/9;
    public static final double ASPECT_RATIO_19_9 = (double) 19/9;

    /**
     * Each preview size maps back to its own type through getAspectRatioType: 2224/1088 is about
     * 2.044, within 0.016 of 18.5/9 (about 2.056); 2288/1080 is about 2.119 against 19/9 (about
     * 2.111); 2352/1088 is about 2.162 against 19.5/9 (about 2.167).
     */
    private static final int PREVIEW_WIDTH_18DOT5_9 = 2224;
    private static final int PREVIEW_HEIGHT_18DOT5_9 = 1088;

    private static final int PREVIEW_WIDTH_19_9 = 2288;
    private static final int PREVIEW_HEIGHT_19_9 = 1080;

    private static final int PREVIEW_WIDTH_19DOT5_9 = 2352;
    private static final int PREVIEW_HEIGHT_19DOT5_9 = 1088;

    /**
     * All three capture types share 5664x2616; its ratio, about 2.165, classifies as 19.5:9 if
     * passed back through getAspectRatio and getAspectRatioType.
     */
    private static final int CAPTURE_WIDTH_18DOT5_9 = 5664;
    private static final int CAPTURE_HEIGHT_18DOT5_9 = 2616;

    private static final int CAPTURE_WIDTH_19_9 = 5664;
    private static final int CAPTURE_HEIGHT_19_9 = 2616;

    private static final int CAPTURE_WIDTH_19DOT5_9 = 5664;
    private static final int CAPTURE_HEIGHT_19DOT5_9 = 2616;

    /**
     * All three thumbnail types share 512x236, a ratio of about 2.169, which also classifies as
     * 19.5:9.
     */
    private static final int THUMBNAIL_WIDTH_18DOT5_9 = 512;
    private static final int THUMBNAIL_HEIGHT_18DOT5_9 = 236;

    private static final int THUMBNAIL_WIDTH_19_9 = 512;
    private static final int THUMBNAIL_HEIGHT_19_9 = 236;

    private static final int THUMBNAIL_WIDTH_19DOT5_9 = 512;
    private static final int THUMBNAIL_HEIGHT_19DOT5_9 = 236;

    // Maximum difference at which a ratio is still treated as a known aspect ratio
    public static final double ASPECT_RATIO_TOLERANCE = 0.016;

    /**
     * Battery percentages at or below which isLowBattery reports low: 5 when isCameraDisabled
     * decides on opening the camera, and 15 exposed for callers deciding on flash.
     */
    private static final int LOW_BATTERY_THRESHOLD_VALUE_CAMERA = 5;
    public static final int LOW_BATTERY_THRESHOLD_VALUE_FLASH = 15;

    /**
     * Disabled when the battery is at or below 5 percent or a video or communication call is
     * active; the audio-mode check runs only when the telephony check is false, because ||
     * short-circuits.
     */
    public static boolean isCameraDisabled(Context context) {
        boolean isLowBattery = isLowBattery(context, LOW_BATTERY_THRESHOLD_VALUE_CAMERA);
        boolean isVTCall = CameraUtil.isVTCallOngoing(context)
                || CameraUtil.isOtherVTCallOngoing(context);

        Log.d(TAG, "isLowBattery : " + isLowBattery);
        Log.d(TAG, "isVTCallOngoing : " + isVTCall);

        boolean isCameraDisabled = isLowBattery || isVTCall;
        Log.d(TAG, "isCameraDisabled : " + isCameraDisabled);
        return isCameraDisabled;
    }


    /**
     * Treats audio mode MODE_IN_COMMUNICATION, which apps set for voice or video chat, as an
     * ongoing call even when the telephony service reports no video call.
     */
    public static boolean isOtherVTCallOngoing(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int mode = am.getMode();
        if (mode == AudioManager.MODE_IN_COMMUNICATION) {
            Log.v(TAG, "isOtherVTCallOngoing  = " + mode);
            return true;
        }
        return false;
    }

    /**
     * Returns false without asking when the telephony service is unavailable; otherwise returns
     * the platform extension semIsVideoCall.
     */
    public static boolean isVTCallOngoing(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean ret = false;
        if (telephonyManager != null) {
            ret = telephonyManager.semIsVideoCall();
            Log.v(TAG, "isVTCallOngoing = " + ret);
        }
        return ret;
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast: registerReceiver with a null receiver
     * only returns the last broadcast Intent and registers nothing. The level is scaled to a
     * percent with integer division; for example, level 4 of scale 100 gives 4, which is low
     * against threshold 5, and level 15 is low against 15 but not against 5.
     */
    public static boolean isLowBattery(Context context, int thresholdValue) {
        boolean ret = false;

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, iFilter);

        int level = -1;
        int scale = -1;
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // Missing extras leave -1, and a zero scale would divide by zero, so either case reports
        // not low.
        if(level >= 0 && scale > 0) {
            int batterylevel = level * 100 / scale;
            Log.d(TAG, "batterylevel : " + batterylevel);
            if (batterylevel <= thresholdValue) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Restricted only when the policy provider answers the isCameraEnabled query with the string
     * false.
     */
    public static boolean isCameraRestricted(Context context) {
        return isRestrictedByPolicy(context, "content://com.sec.knox.provider/RestrictionPolicy1"
                                            , "isCameraEnabled");
    }

    /**
     * Queries the provider with the policy name as the selection and true as its argument, then
     * reads the column of the same name from the first row. A null context or a null cursor counts
     * as not restricted, and the cursor is closed in finally even if reading the row throws.
     */
    private static boolean isRestrictedByPolicy(Context context, String uriString, String policy) {
        boolean isRestricted = false;
        Uri myUri = Uri.parse(uriString);
        if(context != null){
            Cursor disabledPolicy = context.getContentResolver().query(myUri
                                                                    , null, policy
                                                                    , new String[]{"true"}, null);
            if(disabledPolicy != null){
                try {
                    disabledPolicy.moveToFirst();
                    String camPolicy = disabledPolicy.getString(disabledPolicy.getColumnIndex(policy));
                    isRestricted = camPolicy.equals("false");
                } finally {
                    disabledPolicy.close();
                }
            }
        }
        return isRestricted;
    }

    /**
     * Always long side over short side, so orientation does not matter: 1080x1920 and 1920x1080
     * both give about 1.778. A zero side yields Infinity, or NaN when both sides are zero, and
     * getAspectRatioType maps either one to its 4:3 default.
     */
    public static double getAspectRatio(int width, int height){
        return ((double)Math.max(width, height))/Math.min(width, height);
    }

    /**
     * Picks the constant within ASPECT_RATIO_TOLERANCE of ar. The bands are far enough apart that
     * at most one can match: the closest pairs, such as 19:9 and 19.5:9, differ by about 0.056. So
     * the order of checks does not change the result. A ratio matching none, for example 1.5 for
     * 3:2, falls back to TYPE_ASPECT_RATIO_4_3.
     */
    public static int getAspectRatioType(double ar){
        int type = TYPE_ASPECT_RATIO_4_3;

        if(Math.abs(ar - ASPECT_RATIO_19DOT5_9) < ASPECT_RATIO_TOLERANCE){
            type = TYPE_ASPECT_RATIO_19DOT5_9;
        } else if(Math.abs(ar - ASPECT_RATIO_18DOT5_9) < ASPECT_RATIO_TOLERANCE){
            type = TYPE_ASPECT_RATIO_18DOT5_9;
        } else if(Math.abs(ar - ASPECT_RATIO_16_9) < ASPECT_RATIO_TOLERANCE){
            type = TYPE_ASPECT_RATIO_16_9;
        } else if(Math.abs(ar - ASPECT_RATIO_CIF) < ASPECT_RATIO_TOLERANCE){
            type = TYPE_ASPECT_RATIO_CIF;
        } else if(Math.abs(ar - ASPECT_RATIO_4_3) < ASPECT_RATIO_TOLERANCE){
            type = TYPE_ASPECT_RATIO_4_3;
        } else if(Math.abs(ar - ASPECT_RATIO_1_1) < ASPECT_RATIO_TOLERANCE){
            type = TYPE_ASPECT_RATIO_1_1;
        }else if(Math.abs(ar - ASPECT_RATIO_19_9) < ASPECT_RATIO_TOLERANCE){
            type = TYPE_ASPECT_RATIO_19_9;
        }



        return type;
    }

    /**
     * Preview size for the three tall types only; every other type, including 16:9 and 4:3,
     * returns null, so callers must check.
     */
    public static Size getResolutionSize(int type){
        Size preview_size = null;

        switch (type){
            case TYPE_ASPECT_RATIO_18DOT5_9:
                preview_size = new Size(PREVIEW_WIDTH_18DOT5_9, PREVIEW_HEIGHT_18DOT5_9);
            break;
            case TYPE_ASPECT_RATIO_19_9:
                preview_size = new Size(PREVIEW_WIDTH_19_9, PREVIEW_HEIGHT_19_9);
                break;
            case TYPE_ASPECT_RATIO_19DOT5_9:
                preview_size = new Size(PREVIEW_WIDTH_19DOT5_9, PREVIEW_HEIGHT_19DOT5_9);
            break;
        }

        return preview_size;
    }

    /**
     * Returns null for any type other than the three tall ones, as getResolutionSize does.
     */
    public static Size getCaptureSize(int type){
        Size capture_size = null;
        switch (type){
            case TYPE_ASPECT_RATIO_18DOT5_9:
                capture_size = new Size(CAPTURE_WIDTH_18DOT5_9, CAPTURE_HEIGHT_18DOT5_9);
            break;
            case TYPE_ASPECT_RATIO_19_9:
                capture_size = new Size(CAPTURE_WIDTH_19_9, CAPTURE_HEIGHT_19_9);
            break;
            case TYPE_ASPECT_RATIO_19DOT5_9:
                capture_size = new Size(CAPTURE_WIDTH_19DOT5_9, CAPTURE_HEIGHT_19DOT5_9);
            break;
        }

        return capture_size;
    }

    /**
     * Returns null for any type other than the three tall ones, as getResolutionSize does.
     */
    public static Size getThumbnailSize(int type){
        Size thumbnail_size = null;
        switch (type){
            case TYPE_ASPECT_RATIO_18DOT5_9:
                thumbnail_size = new Size(THUMBNAIL_WIDTH_18DOT5_9, THUMBNAIL_HEIGHT_18DOT5_9);
            break;
            case TYPE_ASPECT_RATIO_19_9:
                thumbnail_size = new Size(THUMBNAIL_WIDTH_19_9, THUMBNAIL_HEIGHT_19_9);
            break;
            case TYPE_ASPECT_RATIO_19DOT5_9:
                thumbnail_size = new Size(THUMBNAIL_WIDTH_19DOT5_9, THUMBNAIL_HEIGHT_19DOT5_9);
            break;
        }


        return thumbnail_size;
    }


}
