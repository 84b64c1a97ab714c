/*
 * Declares typed capture-request keys for vendor-specific camera settings, plus two static helpers
 * that read and write any such key on a CaptureRequest.Builder. Callers pick one of the constants
 * and pass it, with a builder, to get or set. Both helpers check their arguments and catch
 * exceptions from the builder. Problems are written to the log rather than thrown, so a call never
 * fails outward. The helpers hold no state between calls, so they can be called in any order on
 * any builder.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.PublicKey;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.utils.TypeReference;
import android.util.Log;
import android.util.Pair;

/**
 * Utils to get and set vendor keys of {@link CaptureRequest}.
 */
public final class SemCaptureRequest extends SemCameraMetadata {

    /**
     * Log tag shared by get and set, so every message from these helpers can be filtered under one
     * name.
     */
    private static final String TAG = "SemCaptureRequest";

    /**
     * Integer keys are built with the primitive int.class, while the generic type stays the boxed
     * Integer. The framework marshals the value as a primitive int, and builder.get hands back a
     * boxed Integer that may be null.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.beautyFaceRetouchLevel", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_BEAUTY_FACE_SKIN_COLOR =
            new CaptureRequest.Key<>("samsung.android.control.beautyFaceSkinColor", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_BOKEH_BLUR_STRENGTH =
            new CaptureRequest.Key<>("samsung.android.control.bokehBlurStrength", int.class);

    /**
     * A plain Pair.class would lose the two Integer type arguments through erasure. The anonymous
     * TypeReference subclass keeps the full Pair<Integer, Integer> type, so the framework can
     * choose a marshaller for both elements.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Pair<Integer, Integer>> CONTROL_BOKEH_PORTRAIT_EFFECT_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.bokehPortraitEffectLevel",
                    new TypeReference<Pair<Integer, Integer>>() {});

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_BOKEH_PORTRAIT_EFFECT_TYPE =
            new CaptureRequest.Key<>("samsung.android.control.bokehPortraitEffectType", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_BURST_SHOT_FPS =
            new CaptureRequest.Key<>("samsung.android.control.burstShotFps", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_COLOR_TEMPERATURE =
            new CaptureRequest.Key<>("samsung.android.control.colorTemperature", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_DYNAMIC_SHOT_HINT =
            new CaptureRequest.Key<>("samsung.android.control.dynamicShotHint", int.class);

    /**
     * Boolean keys use boolean.class in the same way int keys use int.class. Callers pass true or
     * false, which are autoboxed at the call to set.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Boolean> CONTROL_DUAL_CAMERA_DISABLE =
            new CaptureRequest.Key<>("samsung.android.control.dualCameraDisable", boolean.class);

    /**
     * Long-valued key built from long.class, so the value travels as a 64-bit primitive. The same
     * applies to the other long keys below.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Long> CONTROL_LATEST_PREVIEW_TIMESTAMP =
            new CaptureRequest.Key<>("samsung.android.control.latestPreviewTimestamp", long.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_LIGHT_CONDITION_ENABLE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.lightConditionEnableMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_LIVE_HDR_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.liveHdrLevel", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_LIVE_HDR_MODE =
            new CaptureRequest.Key<>("samsung.android.control.liveHdrMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_METERING_MODE =
            new CaptureRequest.Key<>("samsung.android.control.meteringMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_MULTI_AF_MODE =
            new CaptureRequest.Key<>("samsung.android.control.multiAfMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_PAF_MODE =
            new CaptureRequest.Key<>("samsung.android.control.pafMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_DR_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingDrMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MAX_FPS =
            new CaptureRequest.Key<>("samsung.android.control.recordingMaxFps", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MOTION_SPEED_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingMotionSpeedMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_REPEATING_REQUEST_HINT =
            new CaptureRequest.Key<>("samsung.android.control.repeatingRequestHint", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Long> CONTROL_REQUEST_BUILD_NUMBER =
            new CaptureRequest.Key<>("samsung.android.control.requestBuildNumber", long.class);

    /**
     * Array-valued key: the whole long[] is marshalled as one entry, so the array length is
     * whatever the caller supplies.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<long[]> CONTROL_SCENE_DETECTION_INFO =
            new CaptureRequest.Key<>("samsung.android.control.sceneDetectionInfo", long[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_SHOOTING_MODE =
            new CaptureRequest.Key<>("samsung.android.control.shootingMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_SSM_SHOT_MODE =
            new CaptureRequest.Key<>("samsung.android.control.ssmShotMode", int.class);

    /**
     * Carries an array of MeteringRectangle, reusing the framework's rectangle marshalling, so
     * each region keeps its bounds and weight.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionAutoDetectRegions", MeteringRectangle[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_SUPER_SLOW_MOTION_MODE =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_SUPER_SLOW_MOTION_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionTrigger", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Boolean> CONTROL_SW_VIDEO_STABILIZATION =
            new CaptureRequest.Key<>("samsung.android.control.swVideoStabilization", boolean.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_TRANSIENT_ACTION =
            new CaptureRequest.Key<>("samsung.android.control.transientAction", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE =
            new CaptureRequest.Key<>("samsung.android.control.videoBeautyFace", boolean.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_WB_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.wbLevel", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_CAPTURE_HINT =
            new CaptureRequest.Key<>("samsung.android.control.captureHint", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> CONTROL_ZOOM_IN_OUT_PHOTO =
            new CaptureRequest.Key<>("samsung.android.control.zoomInOutPhoto", int.class);

    /**
     * Keys from here on are named under the led, lens, scaler and sensor sections rather than
     * control. They are declared and used exactly like the control keys above.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> LED_CURRENT =
            new CaptureRequest.Key<>("samsung.android.led.current", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> LED_MAX_TIME =
            new CaptureRequest.Key<>("samsung.android.led.maxTime", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Long> LED_PULSE_DELAY =
            new CaptureRequest.Key<>("samsung.android.led.pulseDelay", long.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Long> LED_PULSE_WIDTH =
            new CaptureRequest.Key<>("samsung.android.led.pulseWidth", long.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> LENS_FOCUS_LENS_POS =
            new CaptureRequest.Key<>("samsung.android.lens.focusLensPos", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> LENS_FOCUS_LENS_POS_STALL =
            new CaptureRequest.Key<>("samsung.android.lens.focusLensPosStall", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            new CaptureRequest.Key<>("samsung.android.lens.opticalStabilizationOperationMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> SCALER_FLIP_MODE
            = new CaptureRequest.Key<>("samsung.android.scaler.flipMode", int.class);

    @PublicKey
    @SamsungVendorKey
    public static final CaptureRequest.Key<Integer> SENSOR_GAIN =
            new CaptureRequest.Key<>("samsung.android.sensor.gain", int.class);

    /**
     * Reads a key from the builder and returns the stored value, or null. Null comes back in four
     * cases: the builder is null, the key is null, the key has no value in the builder, or the
     * builder threw. Callers cannot tell these cases apart from the return value alone. For
     * example, get(builder, CONTROL_WB_LEVEL) on a builder that never had that key set returns
     * null. Because T comes from the key, the result needs no cast.
     */
    public static <T> T get(CaptureRequest.Builder builder, CaptureRequest.Key<T> key) {
        // A null builder is logged and answered with null instead of throwing, so callers never
        // have to catch here.
        if (builder == null) {
            Log.e(TAG, "IllegalArgumentException - builder must not be null");
            return null;
        }
        // The key is checked separately from the builder, so the log names which argument was
        // missing.
        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return null;
        }
        // Starts as null so that, if builder.get throws, the catch path falls through and returns
        // null.
        T value = null;
        try {
            // Any exception is caught here, not only UnsupportedOperationException. This covers a
            // builder that rejects a key its camera does not know.
            value = builder.get(key);
        } catch (Exception e) {
            // The message always says UnsupportedOperationException and names the key, whatever
            // was actually thrown. The caught exception itself is not logged.
            Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
        }
        return value;
    }

    /**
     * Writes value under key on the builder. The shared T makes the compiler match the value type
     * to the key, so set(builder, CONTROL_DUAL_CAMERA_DISABLE, true) compiles, but passing an int
     * for that key does not. The value is not checked and is passed through as given, including
     * null. Null checks on builder and key come first, so nothing is written when either is
     * missing.
     */
    public static <T> void set(CaptureRequest.Builder builder, CaptureRequest.Key<T> key, T value) {
        // A null builder is logged, and the call returns with no effect and no exception.
        if (builder == null) {
            Log.e(TAG, "IllegalArgumentException - builder must not be null");
            return;
        }
        // A null key likewise ends the call after logging, before the builder is touched.
        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return;
        }
        // If builder.set throws, the exception is logged and swallowed. The builder then keeps
        // whatever value it held before for that key. The caller receives no signal, so success
        // can only be confirmed by reading the key back with get.
        try {
            builder.set(key, value);
        } catch (Exception e) {
            Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
        }
    }

}
