/*
 * Declares typed vendor keys for camera characteristics, plus two static helpers that read them
 * without throwing. Each key constant pairs a vendor tag name with the Java type its value is
 * unmarshaled into. get(...) forwards a key to CameraCharacteristics.get and turns null arguments
 * or any exception into a logged null. getAvailableSessionKeys passes
 * REQUEST_AVAILABLE_SESSION_KEYS to the characteristics to obtain a list of CaptureRequest keys,
 * and also returns null on failure. The class holds no instance state, and callers must treat null
 * from either helper as "not available".
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.PublicKey;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.utils.TypeReference;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import java.util.List;

public final class SemCameraCharacteristics extends SemCameraMetadata {

    /**
     * Log tag shared by the error messages of both helpers.
     */
    private static final String TAG = "SemCameraCharacteristics";

    /**
     * The type argument of each key is what get(...) returns for it, so changing the class or
     * TypeReference here changes the type every caller receives for that tag.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_AE_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.aeAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_AF_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.afAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_AWB_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.awbAvailableModes", int[].class);

    /**
     * A class literal cannot carry Range<Integer>'s type argument, so an anonymous TypeReference
     * subclass captures the full generic type for unmarshaling.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Integer>> CONTROL_COLOR_TEMPERATURE_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.colorTemperatureRange",
                    new TypeReference<Range<Integer>>() {});

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Integer>> CONTROL_WB_LEVEL_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.wbLevelRange",
                    new TypeReference<Range<Integer>>() {});

    /**
     * boolean.class has static type Class<Boolean>, so the primitive literal satisfies
     * Key<Boolean>; the same holds for float.class on the Float keys below.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Boolean> CONTROL_PAF_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.control.pafAvailableMode", boolean.class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_METERING_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.meteringAvailableMode", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_MULTI_AF_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.multiAfAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_SSM_RECORDABLE_IMAGE_COUNT =
            new CameraCharacteristics.Key<>("samsung.android.control.ssmRecordableImageCount", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_FEATURES =
            new CameraCharacteristics.Key<>("samsung.android.control.availableFeatures", int[].class);

    /**
     * A generic array has no class literal either, so Range<Integer>[] also goes through
     * TypeReference.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Integer>[]> CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES =
            new CameraCharacteristics.Key<>("samsung.android.control.effectAeAvailableTargetFpsRanges",
                    new TypeReference<Range<Integer>[]>() {});

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_LIVE_HDR_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.liveHdrAvailableModes", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_EFFECTS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableEffects", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Integer>> CONTROL_LIVE_HDR_LEVEL_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.liveHdrLevelRange",
                    new TypeReference<Range<Integer>>() {});

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_BURST_SHOT_FPS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableBurstShotFps", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.depth.availableDepthStreamConfigurations", int[].class);

    /**
     * Size is not generic, so a plain array class literal is enough here.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Size[]> JPEG_AVAILABLE_THUMBNAIL_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.jpeg.availableThumbnailSizes", Size[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Integer>> LED_CURRENT_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.led.currentRange", new TypeReference<Range<Integer>>() {});

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Integer>> LED_MAX_TIME_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.led.maxTimeRange", new TypeReference<Range<Integer>>() {});

    /**
     * The pulse ranges are typed Range<Long>, unlike the Integer ranges above, so callers must
     * read get(...) results for these two keys as Range<Long>.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Long>> LED_PULSE_DELAY_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.led.pulseDelayRange", new TypeReference<Range<Long>>() {});

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Long>> LED_PULSE_WIDTH_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.led.pulseWidthRange", new TypeReference<Range<Long>>() {});

    /**
     * The tag string ends in "Mode" while the constant says MODES; lookups use only the string, so
     * the constant's name does not affect which tag is read.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODES =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.availableOpticalStabilizationOperationMode",
                    int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<float[]> LENS_INFO_HORIZONTAL_VIEW_ANGLES =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.horizontalViewAngles", float[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Float> LENS_INFO_VERTICAL_VIEW_ANGLE =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.verticalViewAngle", float.class);

    /**
     * Returned as raw bytes; nothing in this class parses them.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<byte[]> LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION =
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.dualCalibration", byte[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<String> LOGICAL_MULTI_CAMERA_MASTER_PHYSICAL_ID =
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.masterPhysicalId", String.class);

    /**
     * Besides being readable through get(...), this is the key that getAvailableSessionKeys passes
     * to getAvailableSamsungKeyList.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> REQUEST_AVAILABLE_SESSION_KEYS =
            new CameraCharacteristics.Key<>("samsung.android.request.availableSessionKeys", int[].class);

    /**
     * These SCALER keys are flat int[] arrays; any grouping of elements into configurations is
     * left to callers.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_HIGH_SPEED_VIDEO_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableHighSpeedVideoConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_IRIS_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableIrisStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Float> SCALER_AVAILABLE_MAX_DIGITAL_ZOOM =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableMaxDigitalZoom", float.class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePictureStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePreviewStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableThumbnailStreamConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_VIDEO_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableVideoConfigurations", int[].class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<int[]> SCALER_FLIP_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.flipAvailableModes", int[].class);

    /**
     * Uses the camera2 BlackLevelPattern class as the value type rather than a raw int array.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<BlackLevelPattern> SENSOR_BLACK_LEVEL_PATTERN =
            new CameraCharacteristics.Key<>("samsung.android.sensor.blackLevelPattern", BlackLevelPattern.class);

    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<Range<Integer>> SENSOR_GAIN_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.gainRange", new TypeReference<Range<Integer>>() {});

    /**
     * A String[] value that get(...) returns as unmarshaled, with no joining or selection here.
     */
    @PublicKey
    @SamsungVendorKey
    public static final CameraCharacteristics.Key<String[]> SENSOR_INFO_SENSOR_NAME =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.sensorName", String[].class);


    /**
     * @see {@link CameraCharacteristics#get(CameraCharacteristics.Key)}.
     */
    public static <T> T get(CameraCharacteristics cameraCharacteristics, CameraCharacteristics.Key<T> key) {
        // Null arguments are logged and answered with null instead of throwing, so a null result
        // cannot be told apart from an unsupported or unreported key.
        if (cameraCharacteristics == null) {
            Log.e(TAG, "IllegalArgumentException - cameraCharacteristics must not be null");
            return null;
        }

        if (key == null) {
            Log.e(TAG, "IllegalArgumentException - key must not be null");
            return null;
        }

        T t;
        // Any Exception from the lookup, whatever its type, is caught and logged with the same
        // "not supported" message, and null is returned.
        try {
            // CameraCharacteristics.get returns null for a key the device does not report, and
            // that null passes through unchanged.
            t = cameraCharacteristics.get(key);
        } catch (Exception e) {
            t = null;
            Log.e(TAG, "UnsupportedOperationException - " + key + " is not supported");
        }
        return t;
    }

    /**
     * Returns a list of session keys that can be applied to a session.
     *
     * @param characteristics : CameraCharacteristics class.
     */
    public static List<CaptureRequest.Key<?>> getAvailableSessionKeys(
            CameraCharacteristics characteristics) {
        // Null, not an empty list, is returned when the lookup fails, so callers must null-check
        // before iterating.
        List<CaptureRequest.Key<?>> samsungKeys;
        // CaptureRequest.Key.class is a raw Class, and a direct cast to
        // Class<CaptureRequest.Key<?>> does not compile; going through Class<?> lets the typed
        // list come back, at the cost of an unchecked cast.
        @SuppressWarnings("unchecked")
        Class<CaptureRequest.Key<?>> keyTClass =
                (Class<CaptureRequest.Key<?>>) (Class<?>) CaptureRequest.Key.class;
        // Catching Error as well as Exception means a NullPointerException from a null
        // characteristics argument, or a linkage error such as NoSuchMethodError, also ends as a
        // logged null. Every failure is logged under the same message.
        try {
            samsungKeys = characteristics
                    .getAvailableSamsungKeyList(CaptureRequest.class, keyTClass,
                            REQUEST_AVAILABLE_SESSION_KEYS);
        } catch (Exception | Error e) {
            Log.e(TAG, "UnsupportedOperationException");
            samsungKeys = null;
        }
        return samsungKeys;
    }
}
