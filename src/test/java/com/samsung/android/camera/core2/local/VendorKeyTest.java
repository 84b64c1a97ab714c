/*
 * Robolectric tests for the vendor camera helpers. SemCameraParameter renders its settings as a
 * key=value string with a semicolon after each entry and writes that string to a device. The
 * request, result and characteristics lookups answer null, or do nothing, instead of throwing on
 * null or absent input.
 */
package com.samsung.android.camera.core2.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.util.Pair;

import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VendorKeyTest {
    @Test
    public void parametersBuildTheKeyValueStringAndApplyIt() throws Exception {
        SemCameraParameter.Builder builder = SemCameraParameter.createBuilder();
        // The defaults fix the first three keys and the last two, each entry ending in a
        // semicolon.
        String defaults = builder.build().toString();
        assertTrue(defaults.startsWith("first-entrance=false;samsungcamera=false;factorytest=false;"));
        assertTrue(defaults.endsWith("ssm_shot_mode=0;recording_dr_mode=sdr;"));

        // A Pair value renders as its two parts joined by a comma, and set values appear between
        // the same neighbouring keys as in the defaults.
        builder.setParameter(SemCameraParameter.CONTROL_DEVICE_SWITCHING, new Pair<>(1, 2));
        builder.setParameter(SemCameraParameter.CONTROL_SHOOTING_MODE, 7);
        SemCameraParameter parameters = builder.build();
        assertTrue(parameters.toString().contains(
                "shootingmode=7;recording-fps=0;sw-vdis=false;video-beautyface=false;device-switching=1,2;vtmode=0;"));
        // A locale with digits of its own still sends the device ASCII ones.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            // The builder is reused, so a second build must repeat the first string exactly.
            assertEquals(parameters.toString(), builder.build().toString());
        } finally {
            Locale.setDefault(locale);
        }

        CameraDevice device = Shadow.newInstanceOf(CameraDeviceImpl.class);
        // applyToCameraDevice stores the rendered string in the device's semParameters field; a
        // null device or null parameters throws IllegalArgumentException.
        SemCameraParameter.applyToCameraDevice(device, parameters);
        assertEquals(parameters.toString(), device.semParameters);
        assertThrows(IllegalArgumentException.class, () -> SemCameraParameter.applyToCameraDevice(null, parameters));
        assertThrows(IllegalArgumentException.class, () -> SemCameraParameter.applyToCameraDevice(device, null));
    }

    /**
     * Null builders, results or keys make get return null and set do nothing, and a set on a
     * builder made by the device reads back the same Integer.
     */
    @Test
    public void requestAndResultKeysAnswerNullInsteadOfThrowing() throws Exception {
        assertNull(SemCaptureRequest.get(null, SemCaptureRequest.CONTROL_BEAUTY_FACE_SKIN_COLOR));
        SemCaptureRequest.set(null, SemCaptureRequest.CONTROL_BEAUTY_FACE_SKIN_COLOR, 3);
        assertNull(SemCaptureResult.get(null, SemCaptureResult.SENSOR_GAIN));
        assertNull(SemCaptureResult.get(Shadow.newInstanceOf(CaptureResult.class), null));

        CaptureRequest.Builder builder = Shadow.<CameraDeviceImpl>newInstanceOf(CameraDeviceImpl.class)
                .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        assertNull(SemCaptureRequest.get(builder, null));
        // A null key is ignored before the valid set, which then reads back as 3.
        SemCaptureRequest.set(builder, null, 3);
        SemCaptureRequest.set(builder, SemCaptureRequest.CONTROL_BEAUTY_FACE_SKIN_COLOR, 3);
        assertEquals(Integer.valueOf(3), SemCaptureRequest.get(builder, SemCaptureRequest.CONTROL_BEAUTY_FACE_SKIN_COLOR));
    }

    /**
     * Characteristics made without vendor tags answer null for a vendor key and an empty
     * collection, not null, for the session keys.
     */
    @Test
    public void characteristicsAndSessionKeysOfADeviceWithoutVendorTags() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        assertNull(SemCameraCharacteristics.get(null, SemCameraCharacteristics.SENSOR_INFO_SENSOR_NAME));
        assertNull(SemCameraCharacteristics.get(characteristics, null));
        assertNull(SemCameraCharacteristics.get(characteristics, SemCameraCharacteristics.SENSOR_INFO_SENSOR_NAME));
        assertTrue(SemCameraCharacteristics.getAvailableSessionKeys(characteristics).isEmpty());

        // Once REQUEST_AVAILABLE_SESSION_KEYS holds a value, the asserts expect null, the same
        // answer as for null characteristics.
        shadowOf(characteristics).set(SemCameraCharacteristics.REQUEST_AVAILABLE_SESSION_KEYS, new int[] {1});
        assertNull(SemCameraCharacteristics.getAvailableSessionKeys(characteristics));
        assertNull(SemCameraCharacteristics.getAvailableSessionKeys(null));
    }
}
