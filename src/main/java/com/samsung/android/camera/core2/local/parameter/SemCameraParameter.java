/*
 * Builds a semicolon-separated key=value parameter string and passes it to a CameraDevice. A
 * caller gets a Builder from createBuilder(), which already holds a default for every Key constant
 * declared here. The caller overrides entries with setParameter, then calls build() to turn the
 * map into the string held by SemCameraParameter. applyToCameraDevice sends that string to
 * CameraDevice.setParameters. Entries are written in the order their keys were first put into the
 * builder, and null values are left out.
 */
package com.samsung.android.camera.core2.local.parameter;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class SemCameraParameter {
    /**
     * INFO
     */
    public static final Key<Boolean> INFO_FIRST_ENTRANCE = new Key<>("first-entrance");
    public static final Key<Boolean> INFO_SAMSUNG_CAMERA = new Key<>("samsungcamera");
    public static final Key<Boolean> INFO_FACTORY_TEST = new Key<>("factorytest");

    /**
     * CONTROL
     */
    public static final Key<Integer> CONTROL_SHOOTING_MODE = new Key<>("shootingmode");
    public static final Key<Integer> CONTROL_RECORDING_MAX_FPS = new Key<>("recording-fps");
    public static final Key<Boolean> CONTROL_SW_VDIS = new Key<>("sw-vdis");
    public static final Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE = new Key<>("video-beautyface");
    public static final Key<Pair<Integer, Integer>> CONTROL_DEVICE_SWITCHING =
            new Key<>("device-switching");
    public static final Key<Integer> CONTROL_VT_MODE = new Key<>("vtmode");
    public static final Key<String> CONTROL_OPERATION_MODE = new Key<>("operation_mode");
    public static final Key<Integer> CONTROL_SSM_SHOT_MODE = new Key<>("ssm_shot_mode");
    public static final Key<String> CONTROL_RECORDING_DR_MODE = new Key<>("recording_dr_mode");

    public static final Integer SSM_SHOT_MODE_MULTI = 1;
    public static final Integer SSM_SHOT_MODE_SINGLE = 2;
    public static final Integer SSM_SHOT_MODE_MULTI_FRC = 3;
    public static final Integer SSM_SHOT_MODE_SINGLE_FRC = 4;

    public static final String OPERATION_MODE_NONE = "none";
    public static final String OPERATION_MODE_CROSS_APP = "crossapp";
    public static final String OPERATION_MODE_DRAMTEST = "dramtest";
    public static final String OPERATION_MODE_SMART_STAY = "smartstay";

    public static final String RECORDING_DR_MODE_SDR = "sdr";
    public static final String RECORDING_DR_MODE_HDR10 = "hdr10";

    /**
     * The string produced by Builder.build(); toString() returns it unchanged, and it is what
     * applyToCameraDevice sends to the device.
     */
    private String mParameters;

    private SemCameraParameter(String parameters) {
        mParameters = parameters;
    }

    public static Builder createBuilder() {
        return createDefaultBuilder();
    }

    public static void applyToCameraDevice(CameraDevice cameraDevice,
            SemCameraParameter parameters)
            throws IllegalAccessException, CameraAccessException {

        // Both checks throw IllegalArgumentException before any device call, so a null argument
        // never reaches setParameters.
        if (cameraDevice == null) {
            throw new IllegalArgumentException("device must not be null");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        cameraDevice.setParameters(parameters.toString());
    }

    /**
     * The order of these calls fixes the output order, because a LinkedHashMap keeps a key's first
     * position when setParameter later replaces its value. With no overrides, build() gives
     * "first-entrance=false;samsungcamera=false;factorytest=false;shootingmode=0;recording-fps=0;sw-vdis=false;video-beautyface=false;vtmode=0;operation_mode=none;ssm_shot_mode=0;recording_dr_mode=sdr;".
     * Device-switching is missing from that string because its default is null.
     */
    private static Builder createDefaultBuilder() {
        Builder builder = new Builder();

        // info
        builder.setParameter(INFO_FIRST_ENTRANCE, false);
        builder.setParameter(INFO_SAMSUNG_CAMERA, false);
        builder.setParameter(INFO_FACTORY_TEST, false);

        // control
        builder.setParameter(CONTROL_SHOOTING_MODE, 0);
        builder.setParameter(CONTROL_RECORDING_MAX_FPS, 0);
        builder.setParameter(CONTROL_SW_VDIS, false);
        builder.setParameter(CONTROL_VIDEO_BEAUTY_FACE, false);
        builder.setParameter(CONTROL_DEVICE_SWITCHING, null);
        builder.setParameter(SemCameraParameter.CONTROL_VT_MODE, 0);
        builder.setParameter(CONTROL_OPERATION_MODE,
                SemCameraParameter.OPERATION_MODE_NONE);
        builder.setParameter(CONTROL_SSM_SHOT_MODE, 0);
        builder.setParameter(CONTROL_RECORDING_DR_MODE, RECORDING_DR_MODE_SDR);

        return builder;
    }

    @Override
    public String toString() {
        return mParameters;
    }

    public static class Builder {

        /**
         * Keys are matched by identity, since Key does not override equals or hashCode, so two Key
         * objects with the same string would be separate entries.
         */
        private final Map<Key<?>, Object> mParametersMap = new LinkedHashMap<>();

        private Builder() {
        }

        /**
         * All three builder methods lock the builder itself, so build() cannot iterate the map
         * while another thread is in setParameter.
         */
        public synchronized SemCameraParameter build() {
            StringBuilder builder = new StringBuilder();
            for (Key<?> key : mParametersMap.keySet()) {
                final Object value = mParametersMap.get(key);
                if (value != null) {
                    // A Pair is written as key=first,second, so (1, 2) under device-switching
                    // becomes "device-switching=1,2;". The %d conversions need both elements to be
                    // integers.
                    if (value instanceof Pair) {
                        builder.append(String.format(Locale.US, "%s=%d,%d;", key.getKey(),
                                ((Pair) value).first, ((Pair) value).second));
                    } else {
                        // Any other value goes through Objects.toString, so Booleans become true
                        // or false and Strings appear unchanged.
                        builder.append(String.format("%s=%s;", key.getKey(),
                                Objects.toString(value)));
                    }
                }
            }
            return new SemCameraParameter(builder.toString());
        }

        /**
         * Returns null both for a key that was never set and for one set to null, as
         * device-switching is by default.
         */
        public synchronized <T> T getParameter(Key<T> key) {
            //noinspection unchecked
            return (T) mParametersMap.get(key);
        }

        public synchronized <T> void setParameter(Key<T> key, T value) {
            mParametersMap.put(key, value);
        }
    }

    public static class Key<T> {
        private String mKey;

        private Key(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }
}
