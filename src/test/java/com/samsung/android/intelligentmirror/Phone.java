/*
 * Sets up the device side of the mirror under Robolectric. The constructor registers a front
 * camera with id "1", a 4x maximum digital zoom and a 4000x3000 active array, plus a light sensor
 * and the camera permission group labelled "Camera". It also clears the update repository's static
 * instance. Tests then call grantCamera, and optionally updateServer, before building the
 * activity, and createPreviewSurface after setup. shutDown stops any server that was started. The
 * public constants let tests derive expected zoom levels and crop rectangles.
 */
package com.samsung.android.intelligentmirror;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PermissionGroupInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.intelligentmirror.app.update.repository.AppVersionRepositoryImpl;
import com.samsung.android.intelligentmirror.app.update.util.stub.StubHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import updateserver.UpdateServer;

/**
 * Does the phone's part under Robolectric: a front camera, a light sensor, the update server and
 * the preview surface that the window system would create. Its screen (1440x2960) is set by the
 * qualifiers "w360dp-h740dp-xxxhdpi".
 */
public class Phone {
    /**
     * At xxxhdpi (4 px per dp), 360 dp × 740 dp is the 1440x2960 px screen.
     */
    public static final String QUALIFIERS = "w360dp-h740dp-xxxhdpi";
    /**
     * Also fixes the seek bar range: (4 − 1) × 10 = 30 levels.
     */
    public static final float MAX_DIGITAL_ZOOM = 4f;
    public static final Rect ACTIVE_ARRAY = new Rect(0, 0, 4000, 3000);

    /**
     * Robolectric gives each test a new application, so every Phone registers its services again.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final Sensor lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    private UpdateServer updateServer;

    public Phone() {
        // The update repository is one per process; each test's phone has a new application.
        ReflectionHelpers.setStaticField(AppVersionRepositoryImpl.class, "instance", null);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(front);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        camera.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, MAX_DIGITAL_ZOOM);
        camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, ACTIVE_ARRAY);
        // The camera is added under id "1" with the characteristics set above.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(lightSensor);
        PermissionGroupInfo cameraGroup = new PermissionGroupInfo();
        cameraGroup.name = Manifest.permission_group.CAMERA;
        cameraGroup.nonLocalizedLabel = "Camera";
        // The permission dialog test loads this group's label to check the settings dialog's row.
        shadowOf(app.getPackageManager()).addPermissionGroupInfo(cameraGroup);
    }

    public Phone grantCamera() {
        // Returns this so that a grant can be chained onto the constructor, as MirrorTest's field
        // does.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return this;
    }

    /**
     * Starts the update server on this machine with the catalogue given and points the app's
     * setting at it.
     */
    public Phone updateServer(Path catalogue) throws IOException {
        updateServer = new UpdateServer(catalogue);
        // The address that start() returns is stored in a global setting under the stub's key, so
        // the app's update check calls this local server.
        Settings.Global.putString(app.getContentResolver(), StubHelper.SERVER_URL_SETTING, updateServer.start());
        return this;
    }

    /**
     * A catalogue with this app at the version given.
     */
    public static Path catalogue(int versionCode, String versionName) throws IOException {
        // The temporary file is removed when the JVM exits.
        Path catalogue = Files.createTempFile("catalogue", ".json");
        catalogue.toFile().deleteOnExit();
        // The version code is written as a quoted JSON string, next to fixed product id, name and
        // content size.
        Files.writeString(catalogue, "[{\"appId\": \"com.samsung.android.intelligentmirror\", \"versionCode\": \""
                + versionCode + "\", \"versionName\": \"" + versionName + "\", \"productId\": \"000001\","
                + " \"productName\": \"Mirror\", \"contentSize\": \"1048576\"}]");
        return catalogue;
    }

    public void shutDown() {
        // Clearing the field makes a second call, or a call when no server was started, do
        // nothing.
        if (updateServer != null) {
            updateServer.stop();
            updateServer = null;
        }
    }

    /**
     * What the window system does once the preview view is on screen.
     */
    public static void createPreviewSurface(View root) {
        // Searches the whole decor view for the first TextureView, which is the preview.
        TextureView textureView = find(root, TextureView.class);
        SurfaceTexture surface = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surface);
        // The surface is reported at the 1440x2960 screen size, as the window system would report
        // it once the view is on screen.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1440, 2960);
    }

    /**
     * Depth-first, in child order, starting with the view itself. It returns the first view of the
     * type, or null when none is found.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
