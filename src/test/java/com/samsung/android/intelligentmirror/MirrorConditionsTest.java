/*
 * Robolectric tests for when the mirror screen refuses to start or finishes, and for how it
 * changes manual screen brightness with ambient light. Each test gets a fresh Phone, changes one
 * condition, then builds the activity with Robolectric and checks whether it finishes, what it
 * launches next and which toast it shows. The conditions are a missing camera permission, low
 * battery, a call, a camera policy, multi-window, desktop mode and a keyboard cover. The
 * permission tests pass the intent that the finishing mirror started into PermissionCheckActivity.
 * Several tests reuse MirrorTest.start and MirrorTest.idle.
 */
package com.samsung.android.intelligentmirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.intelligentmirror.app.imPreviewActivity;
import com.samsung.android.intelligentmirror.app.precondition.permission.PermissionCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * When the mirror may not start or must end, and the brightness it sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS)
public class MirrorConditionsTest {
    /**
     * A fresh Phone per test instance registers the fake camera, light sensor and camera
     * permission group before any activity is built.
     */
    private final Phone phone = new Phone();

    /**
     * Without the grant, setup must end the mirror at once and start PermissionCheckActivity. The
     * returned intent lets each test build the permission screen exactly as the mirror launched
     * it.
     */
    private Intent launchWithoutPermission() {
        imPreviewActivity mirror = Robolectric.buildActivity(imPreviewActivity.class).setup().get();
        assertTrue(mirror.isFinishing());
        Intent permission = shadowOf(mirror).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), permission.getComponent().getClassName());
        return permission;
    }

    @Test
    public void withoutCameraPermissionTheLaunchAsksAndAGrantRelaunchesTheMirror() {
        ActivityController<PermissionCheckActivity> screen =
                Robolectric.buildActivity(PermissionCheckActivity.class, launchWithoutPermission()).setup();
        // Exactly one permission is requested, and it is CAMERA.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);

        // The grant is made before the result callback so that the relaunched mirror built from
        // the returned intent passes its own permission check.
        phone.grantCamera();
        screen.get().onRequestPermissionsResult(PermissionCheckActivity.PERMISSIONS_REQUEST_CAMERA,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent relaunch = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(imPreviewActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
        // The relaunch intent is built into a real activity here to prove it leads to a running
        // mirror, not to another permission round.
        assertFalse(Robolectric.buildActivity(imPreviewActivity.class, relaunch).setup().get().isFinishing());
    }

    @Test
    public void aDenialEndsThePermissionScreen() {
        PermissionCheckActivity screen =
                Robolectric.buildActivity(PermissionCheckActivity.class, launchWithoutPermission()).setup().get();
        screen.onRequestPermissionsResult(PermissionCheckActivity.PERMISSIONS_REQUEST_CAMERA,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        // The first recorded start is the system permission request made when the screen was set
        // up. The null that follows shows the denial launched nothing else, so the mirror is not
        // relaunched.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void afterDontAskAgainTheSettingsDialogListsTheCameraGroup() throws Exception {
        Intent permission = launchWithoutPermission();
        Robolectric.buildActivity(PermissionCheckActivity.class, permission).setup().get()
                .onRequestPermissionsResult(PermissionCheckActivity.PERMISSIONS_REQUEST_CAMERA,
                        new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});

        // A second screen built from the same intent, after the first one was denied, shows the
        // settings dialog rather than a plain request.
        PermissionCheckActivity screen = Robolectric.buildActivity(PermissionCheckActivity.class, permission).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        LinearLayout rows = dialog.findViewById(R.id.permission_dialog_linearlayout_list);
        assertEquals(1, rows.getChildCount());
        // The expected row text is the label of the camera group that Phone registers, loaded
        // through the package manager just as the app would load it.
        CharSequence group = phone.app.getPackageManager().getPermissionGroupInfo(
                Manifest.permission_group.CAMERA, 0).loadLabel(phone.app.getPackageManager());
        assertEquals(group.toString(), ((TextView) rows.getChildAt(0)
                .findViewById(R.id.permission_dialog_list_textview_permission)).getText().toString());

        // Earlier starts, such as the permission request, are cleared so the next started activity
        // must come from the dialog button.
        shadowOf(screen).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling with zero duration runs anything the click posted to the main looper before the
        // started activity is read.
        MirrorTest.idle(Duration.ZERO);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened on this app's own package URI.
        assertEquals("package:com.samsung.android.intelligentmirror", settings.getDataString());
        assertTrue(screen.isFinishing());
    }

    /**
     * Camera is granted first, so only the condition under test can stop the start. The null next
     * activity shows that the mirror did not detour to the permission screen but simply ended.
     */
    private void assertMirrorDoesNotStart() {
        phone.grantCamera();
        imPreviewActivity mirror = Robolectric.buildActivity(imPreviewActivity.class).setup().get();
        assertTrue(mirror.isFinishing());
        assertNull(shadowOf(mirror).getNextStartedActivity());
    }

    @Test
    public void atFivePercentBatteryTheMirrorDoesNotStart() {
        // A level of 59 on a scale of 1000 is 5.9 percent.
        phone.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 59).putExtra(BatteryManager.EXTRA_SCALE, 1000));
        assertMirrorDoesNotStart();
    }

    @Test
    public void inACallTheMirrorDoesNotStart() {
        ((AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
        assertMirrorDoesNotStart();
    }

    /**
     * The device policy that answers whether the camera is enabled.
     */
    public static class CameraPolicy extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The only column is named after the selection string, so a lookup of that column by
            // name finds it.
            MatrixCursor cursor = new MatrixCursor(new String[] {selection});
            cursor.addRow(new Object[] {"false"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPolicyThatDisablesTheCameraKeepsTheMirrorFromStarting() {
        // Registering under this authority makes the policy lookup reach CameraPolicy instead of
        // finding no provider.
        Robolectric.setupContentProvider(CameraPolicy.class, "com.sec.knox.provider");
        assertMirrorDoesNotStart();
    }

    @Test
    public void multiWindowEndsTheMirrorWithItsToast() {
        phone.grantCamera();
        ActivityController<imPreviewActivity> controller = Robolectric.buildActivity(imPreviewActivity.class);
        // The multi-window flag is set before setup so it already holds while the activity is
        // created and resumed.
        shadowOf(controller.get()).setInMultiWindowMode(true);
        controller.setup();
        // Idling runs the posted toast and finish before they are checked.
        MirrorTest.idle(Duration.ZERO);
        assertTrue(controller.get().isFinishing());
        assertEquals(phone.app.getString(R.string.multiwindow_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void desktopModeEndsTheMirrorWithItsToast() {
        phone.grantCamera();
        ActivityController<imPreviewActivity> controller = MirrorTest.start();
        Configuration desktop = new Configuration(controller.get().getResources().getConfiguration());
        // semDesktopModeEnabled is a field of this platform's Configuration; 1 turns desktop mode
        // on in the copied configuration.
        desktop.semDesktopModeEnabled = 1;
        controller.configurationChange(desktop);
        // After the configuration change the test cycles pause and resume, then idles, before it
        // expects the finish and toast.
        controller.pause().resume();
        MirrorTest.idle(Duration.ZERO);
        assertTrue(controller.get().isFinishing());
        assertEquals("Mirror can't be used in desktop mode.", ShadowToast.getTextOfLatestToast());

        // Made again in desktop mode, the mirror's controls have no view and it still ends.
        controller.recreate();
        // Six seconds covers the five-second control fade tested in MirrorTest, so any delayed
        // work on the missing controls gets to run.
        MirrorTest.idle(Duration.ofSeconds(6));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aKeyboardCoverEndsTheMirrorWithItsToast() {
        phone.grantCamera();
        ActivityController<imPreviewActivity> controller = MirrorTest.start();
        Configuration covered = new Configuration(controller.get().getResources().getConfiguration());
        covered.semMobileKeyboardCovered = 1;
        controller.configurationChange(covered);
        // No idle is needed here: the finish and toast are already in place right after the
        // configuration change.
        assertTrue(controller.get().isFinishing());
        assertEquals("Mirror can't be used while the keyboard cover is attached.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Delivers one light-sensor reading, in lux, to every listener registered on the shadow
     * SensorManager.
     */
    private void lux(float lux) {
        shadowOf((SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(phone.lightSensor).setValues(new float[] {lux}).build());
    }

    private int brightness() {
        // Returns -1 when no brightness has been stored.
        return Settings.System.getInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /**
     * Brightness mode and level are written before the mirror starts, so the activity reads the
     * user's manual setting on start.
     */
    private ActivityController<imPreviewActivity> startAtManualBrightness(int brightness) {
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        phone.grantCamera();
        return MirrorTest.start();
    }

    @Test
    public void dimLightLowersManualBrightnessAndBrightLightOrLeavingRestoresIt() {
        // With a user brightness of 100, 20 and 40 lux both give 40, so 40 lux still counts as
        // dim. 41 lux restores 100, 5 lux dims to 40 again, and pausing restores 100.
        ActivityController<imPreviewActivity> controller = startAtManualBrightness(100);
        lux(20);
        assertEquals(40, brightness());
        lux(40);
        assertEquals(40, brightness());
        lux(41);
        assertEquals(100, brightness());
        lux(5);
        assertEquals(40, brightness());
        controller.pause();
        assertEquals(100, brightness());
    }

    @Test
    public void dimLightNeverBrightensAboveTheUsersOwnOrTouchesAutomaticMode() {
        // A user level of 30 is below the dim level of 40, so 10 lux leaves it at 30 rather than
        // raising it.
        startAtManualBrightness(30);
        lux(10);
        assertEquals(30, brightness());
        lux(100);
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        lux(10);
        // After the mode switches to automatic with a level of 200, a dim reading leaves 200
        // untouched.
        assertEquals(200, brightness());
    }
}
