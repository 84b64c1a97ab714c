/*
 * Declares typed keys for vendor-specific capture result entries, plus one lookup helper that
 * reads them without throwing. Each constant pairs a dotted name string with the type its value is
 * read as. Callers pass one of these keys, together with a CaptureResult, to get. get returns the
 * value, or null when either argument is null, when the result has no such entry, or when the read
 * throws an Exception. It logs for null arguments and for a failed read, but not for a missing
 * entry. The class holds no state beyond these constants, which are built once when the class
 * loads, so calls need no set order.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.PublicKey;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.utils.TypeReference;
import android.util.Log;
import android.util.Pair;

/**
 * All members are static, so callers go through the class name and never need an instance, and
 * each public final key is one shared object for every caller.
 */
public final class SemCaptureResult extends SemCameraMetadata {

    /**
     * Log tag on every message get writes, so filtering the log on this value shows the
     * null-argument and failed-read reports together.
     */
    private static final String TAG = "SemCaptureResult";

    /**
     * Generic over the key's value type, so the return needs no cast:
     * CONTROL_DYNAMIC_SHOT_CONDITION yields int[] and CONTROL_RUNNING_PHYSICAL_ID yields String. A
     * null return covers three outcomes that callers cannot tell apart: a null argument, an entry
     * the result does not hold, and an exception during the read. For Integer, Long and Boolean
     * keys the caller must check for null before unboxing, or the implicit unboxing throws
     * NullPointerException.
     */
    public static <T> T get(CaptureResult captureResult, CaptureResult.Key<T> key) {
        // A null result is logged and answered with null rather than an exception, so the caller
        // keeps running; the exception name appears only in the log text.
        if (captureResult == null) {
            Log.e(TAG, "IllegalArgumentException - captureResult must not be null");
            return null;
        }

        // Same handling for a null key; it is checked after the result, so a call with both
        // arguments null logs only the result message.
        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return null;
        }

        // Starts as null so that the catch path falls through to the same return with nothing
        // read.
        T retVal = null;

        // Any Exception from the read, of whatever type, is absorbed here and becomes a null
        // return; Errors are not caught and still propagate.
        try {
            // CaptureResult.get finds the entry by the key and returns null when the result has
            // none, which leaves retVal null without any log line.
            retVal = captureResult.get(key);
        } catch (Exception e) {
            // The message always reports the key as unsupported, whatever was caught, and logs
            // only the key's string form, not the caught exception.
            Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
        }

        // Holds either the value read from the result or null.
        return retVal;
    }

    /**
     * Each constant is built from a dotted name, which the lookup matches, and a class describing
     * the stored value. Integer keys pass int.class, and the value comes back boxed, so
     * get(result, CONTROL_BEAUTY_FACE_RETOUCH_LEVEL) gives an Integer or null. The name strings
     * must stay exactly as written, because a changed name finds no entry and every lookup then
     * returns null.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
            new CaptureResult.Key<Integer>("samsung.android.control.beautyFaceRetouchLevel",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_BEAUTY_FACE_SKIN_COLOR =
            new CaptureResult.Key<Integer>("samsung.android.control.beautyFaceSkinColor",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_BEAUTY_SCENE_INDEX =
            new CaptureResult.Key<Integer>("samsung.android.control.beautySceneIndex",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_BLUR_STRENGTH =
            new CaptureResult.Key<Integer>("samsung.android.control.bokehBlurStrength",
                    int.class);
    /**
     * A class literal cannot carry generic arguments, so this key passes an anonymous
     * TypeReference subclass that keeps the full Pair<Integer, Integer> type; the value comes back
     * as a Pair whose first and second are Integers.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Pair<Integer, Integer>> CONTROL_BOKEH_PORTRAIT_EFFECT_LEVEL =
            new CaptureResult.Key<>("samsung.android.control.bokehPortraitEffectLevel",
                    new TypeReference<Pair<Integer, Integer>>(){});
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_PORTRAIT_EFFECT_TYPE =
            new CaptureResult.Key<Integer>("samsung.android.control.bokehPortraitEffectType",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_STATE =
            new CaptureResult.Key<Integer>("samsung.android.control.bokehState",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_BRIGHTNESS_VALUE =
            new CaptureResult.Key<Integer>("samsung.android.control.brightnessValue",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_BURST_SHOT_FPS =
            new CaptureResult.Key<Integer>("samsung.android.control.burstShotFps",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_CAPTURE_HINT =
            new CaptureResult.Key<Integer>("samsung.android.control.captureHint",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_COLOR_TEMPERATURE =
            new CaptureResult.Key<Integer>("samsung.android.control.colorTemperature",
                    int.class);
    /**
     * Array keys return the whole array as one value. Its length comes from what the result holds,
     * not from this declaration, so readers must check the length before indexing.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<int[]> CONTROL_DYNAMIC_SHOT_CONDITION =
            new CaptureResult.Key<int[]>("samsung.android.control.dynamicShotCondition",
                    int[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_HINT =
            new CaptureResult.Key<Integer>("samsung.android.control.dynamicShotHint",
                    int.class);
    /**
     * The diamond form infers Key<int[]> from the field's declared type and builds the same kind
     * of key as the explicit form used elsewhere.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<int[]> CONTROL_DOF_MULTI_DATA =
            new CaptureResult.Key<>("samsung.android.control.dofMultiData",
                    int[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<int[]> CONTROL_DOF_MULTI_INFO =
            new CaptureResult.Key<>("samsung.android.control.dofMultiInfo",
                    int[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<int[]> CONTROL_DOF_SINGLE_DATA =
            new CaptureResult.Key<>("samsung.android.control.dofSingleData",
                    int[].class);
    /**
     * Boolean keys pass boolean.class and return a boxed Boolean; a missing entry gives null, not
     * false, so whether null counts as false is left to the caller.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Boolean> CONTROL_DUAL_CAMERA_DISABLE =
            new CaptureResult.Key<Boolean>("samsung.android.control.dualCameraDisable",
                    boolean.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_EV_COMPENSATION_VALUE =
            new CaptureResult.Key<Integer>("samsung.android.control.evCompensationValue",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_FACTORY_DRAM_TEST_STATE =
            new CaptureResult.Key<Integer>("samsung.android.control.factoryDramTestState",
                    int.class);
    /**
     * Long keys pass long.class and come back as a boxed Long; as with Integer keys, a null return
     * must be checked before unboxing.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Long> CONTROL_LATEST_PREVIEW_TIMESTAMP =
            new CaptureResult.Key<Long>("samsung.android.control.latestPreviewTimestamp",
                    long.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Boolean> CONTROL_LENS_DIRTY_DETECT =
            new CaptureResult.Key<Boolean>("samsung.android.control.lensDirtyDetect",
                    boolean.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_LIGHT_CONDITION =
            new CaptureResult.Key<Integer>("samsung.android.control.lightCondition",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_LIGHT_CONDITION_ENABLE_MODE =
            new CaptureResult.Key<>("samsung.android.control.lightConditionEnableMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_LIVE_HDR_LEVEL =
            new CaptureResult.Key<Integer>("samsung.android.control.liveHdrLevel",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_LIVE_HDR_MODE =
            new CaptureResult.Key<Integer>("samsung.android.control.liveHdrMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_LIVE_HDR_STATE =
            new CaptureResult.Key<Integer>("samsung.android.control.liveHdrState",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_METERING_MODE=
            new CaptureResult.Key<Integer>("samsung.android.control.meteringMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_MULTI_AF_MODE =
            new CaptureResult.Key<Integer>("samsung.android.control.multiAfMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_OBJECT_TRACKING_STATE =
            new CaptureResult.Key<Integer>("samsung.android.control.objectTrackingState",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_PAF_MODE =
            new CaptureResult.Key<Integer>("samsung.android.control.pafMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_DR_MODE =
            new CaptureResult.Key<Integer>("samsung.android.control.recordingDrMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_MAX_FPS =
            new CaptureResult.Key<Integer>("samsung.android.control.recordingMaxFps",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_MOTION_SPEED_MODE =
            new CaptureResult.Key<Integer>("samsung.android.control.recordingMotionSpeedMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_REPEATING_REQUEST_HINT =
            new CaptureResult.Key<Integer>("samsung.android.control.repeatingRequestHint",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Long> CONTROL_REQUEST_BUILD_NUMBER =
            new CaptureResult.Key<Long>("samsung.android.control.requestBuildNumber",
                    long.class);
    /**
     * String keys return the text held in the result, or null when the result has no such entry.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<String> CONTROL_RUNNING_PHYSICAL_ID =
            new CaptureResult.Key<String>("samsung.android.control.runningPhysicalId",
                    String.class);
    /**
     * Each element is a long; like every array key here, an absent entry yields null rather than
     * an empty array.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<long[]> CONTROL_SCENE_DETECTION_INFO =
            new CaptureResult.Key<long[]>("samsung.android.control.sceneDetectionInfo",
                    long[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_SHOOTING_MODE =
            new CaptureResult.Key<Integer>("samsung.android.control.shootingMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Boolean> CONTROL_SHUTTER_NOTIFICATION =
            new CaptureResult.Key<Boolean>("samsung.android.control.shutterNotification",
                    boolean.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_STR_BV_OFFSET =
            new CaptureResult.Key<Integer>("samsung.android.control.strBvOffset",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_SSM_SHOT_MODE =
            new CaptureResult.Key<Integer>("samsung.android.control.ssmShotMode",
                    int.class);
    /**
     * Returns an array of MeteringRectangle, each holding a rectangle and a weight; the array is
     * null when absent, so check for null before iterating.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS =
            new CaptureResult.Key<MeteringRectangle[]>("samsung.android.control.superSlowMotionAutoDetectRegions",
                    MeteringRectangle[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_MODE =
            new CaptureResult.Key<Integer>("samsung.android.control.superSlowMotionMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_STATE =
            new CaptureResult.Key<Integer>("samsung.android.control.superSlowMotionState",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_TRIGGER =
            new CaptureResult.Key<Integer>("samsung.android.control.superSlowMotionTrigger",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Boolean> CONTROL_SW_VIDEO_STABILIZATION =
            new CaptureResult.Key<Boolean>("samsung.android.control.swVideoStabilization",
                    boolean.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_TOUCH_AE_STATE =
            new CaptureResult.Key<Integer>("samsung.android.control.touchAeState",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_TRANSIENT_ACTION =
            new CaptureResult.Key<Integer>("samsung.android.control.transientAction",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE =
            new CaptureResult.Key<Boolean>("samsung.android.control.videoBeautyFace",
                    boolean.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_WB_LEVEL =
            new CaptureResult.Key<Integer>("samsung.android.control.wbLevel",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> CONTROL_ZOOM_IN_OUT_PHOTO =
            new CaptureResult.Key<Integer>("samsung.android.control.zoomInOutPhoto",
                    int.class);
    /**
     * The byte array is returned with no decoding here; APP4 and APP5 are separate keys with their
     * own names, so each needs its own lookup.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP4 =
            new CaptureResult.Key<byte[]>("samsung.android.jpeg.imageDebugInfoApp4",
                    byte[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP5 =
            new CaptureResult.Key<byte[]>("samsung.android.jpeg.imageDebugInfoApp5",
                    byte[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<String> JPEG_IMAGE_UNIQUE_ID =
            new CaptureResult.Key<String>("samsung.android.jpeg.imageUniqueId",
                    String.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> LED_CURRENT =
            new CaptureResult.Key<Integer>("samsung.android.led.current",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> LED_MAX_TIME =
            new CaptureResult.Key<Integer>("samsung.android.led.maxTime",
                    int.class);
    /**
     * LED_PULSE_DELAY and LED_PULSE_WIDTH are long-valued, while LED_CURRENT and LED_MAX_TIME are
     * int-valued, so callers unbox the two pairs to different primitive types.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Long> LED_PULSE_DELAY =
            new CaptureResult.Key<Long>("samsung.android.led.pulseDelay",
                    long.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Long> LED_PULSE_WIDTH =
            new CaptureResult.Key<Long>("samsung.android.led.pulseWidth",
                    long.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> LENS_FOCUS_LENS_POS =
            new CaptureResult.Key<Integer>("samsung.android.lens.focusLensPos",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> LENS_FOCUS_LENS_POS_STALL =
            new CaptureResult.Key<Integer>("samsung.android.lens.focusLensPosStall",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<int[]> LENS_INFO_CURRENT_INFO =
            new CaptureResult.Key<int[]>("samsung.android.lens.info.currentInfo",
                    int[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM =
            new CaptureResult.Key<Integer>("samsung.android.lens.info.focalLengthIn35mmFilm",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            new CaptureResult.Key<Integer>("samsung.android.lens.opticalStabilizationOperationMode",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> SCALER_FLIP_MODE =
            new CaptureResult.Key<Integer>("samsung.android.scaler.flipMode",
                    int.class);
    /**
     * Returns an android.graphics.Rect; a null return means the result held no region, which is
     * not the same as an empty rectangle.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Rect> SCALER_VALID_IMAGE_REGION =
            new CaptureResult.Key<Rect>("samsung.android.scaler.validImageRegion",
                    Rect.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> SENSOR_GAIN =
            new CaptureResult.Key<Integer>("samsung.android.sensor.gain",
                    int.class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<Integer> SENSOR_GYRO_STATE =
            new CaptureResult.Key<Integer>("samsung.android.sensor.gyroState",
                    int.class);
    /**
     * An int array whose element count is set by the result; nothing in this class reads or checks
     * individual elements.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<int[]> SENSOR_MULTILUMINANCES =
            new CaptureResult.Key<int[]>("samsung.android.sensor.multiLuminances",
                    int[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<long[]> SENSOR_WDR_EXPOSURE_TIME =
            new CaptureResult.Key<long[]>("samsung.android.sensor.wdrExposureTime",
                    long[].class);
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<int[]> SENSOR_WDR_SENSITIVITY =
            new CaptureResult.Key<int[]>("samsung.android.sensor.wdrSensitivity",
                    int[].class);
    /**
     * Last key, an int array like SENSOR_MULTILUMINANCES; its length and element order come from
     * the result, and nothing here interprets the elements.
     */
    @PublicKey @SamsungVendorKey
    public static final CaptureResult.Key<int[]> STATISTICS_RGB_SAMPLES =
            new CaptureResult.Key<int[]>("samsung.android.statistics.rgbSamples",
                    int[].class);
}
