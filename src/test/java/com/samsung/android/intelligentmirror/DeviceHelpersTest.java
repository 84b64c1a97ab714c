/*
 * Robolectric tests of the app's device helpers under the Phone.QUALIFIERS configuration, which
 * the display test needs to report a 1440x2960 raw size. Each test works on the shared application
 * context or on activities built for it. A test that changes a secure setting sets it back, while
 * qualifier changes stay in effect for the rest of that test.
 */
package com.samsung.android.intelligentmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.intelligentmirror.app.imGlobalPreference;
import com.samsung.android.intelligentmirror.app.ui.animator.viAnim;
import com.samsung.android.intelligentmirror.app.ui.window.BlurWindow;
import com.samsung.android.intelligentmirror.camera.CameraUtil;
import com.samsung.android.intelligentmirror.util.ThemeHelper;
import com.samsung.android.intelligentmirror.util.display.BrightnessControllData;
import com.samsung.android.intelligentmirror.util.display.DisplayInfo;
import com.samsung.android.intelligentmirror.util.imUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The device helpers, called on the phone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS)
public class DeviceHelpersTest {
    /**
     * The application context every test uses for services, settings and broadcasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aspectRatiosMapToTypesAndOnlyLongRatiosHaveSizes() {
        // Either orientation matches the same type: 2960/1440 is about 2.056, which is 18.5/9, and
        // 2288/1080 is about 2.119, nearest 19/9 at about 2.111.
        assertEquals(CameraUtil.TYPE_ASPECT_RATIO_18DOT5_9,
                CameraUtil.getAspectRatioType(CameraUtil.getAspectRatio(1440, 2960)));
        assertEquals(CameraUtil.TYPE_ASPECT_RATIO_19_9, CameraUtil.getAspectRatioType(CameraUtil.getAspectRatio(2288, 1080)));
        assertEquals(CameraUtil.TYPE_ASPECT_RATIO_19DOT5_9, CameraUtil.getAspectRatioType(19.5 / 9));
        assertEquals(CameraUtil.TYPE_ASPECT_RATIO_16_9, CameraUtil.getAspectRatioType(CameraUtil.getAspectRatio(1080, 1920)));
        assertEquals(CameraUtil.TYPE_ASPECT_RATIO_CIF, CameraUtil.getAspectRatioType(352.0 / 288));
        assertEquals(CameraUtil.TYPE_ASPECT_RATIO_1_1, CameraUtil.getAspectRatioType(1.0));
        // A 0x0 size falls to the 4:3 type.
        assertEquals(CameraUtil.TYPE_ASPECT_RATIO_4_3, CameraUtil.getAspectRatioType(CameraUtil.getAspectRatio(0, 0)));
        // Each long ratio has its own resolution, capture and thumbnail sizes, all with width
        // greater than height.
        assertEquals(new Size(2224, 1088), CameraUtil.getResolutionSize(CameraUtil.TYPE_ASPECT_RATIO_18DOT5_9));
        assertEquals(new Size(5664, 2616), CameraUtil.getCaptureSize(CameraUtil.TYPE_ASPECT_RATIO_19_9));
        assertEquals(new Size(512, 236), CameraUtil.getThumbnailSize(CameraUtil.TYPE_ASPECT_RATIO_19DOT5_9));
        // 16:9 has no resolution size, so CameraSetting.getPreviewSize returns null for it.
        assertNull(CameraUtil.getResolutionSize(CameraUtil.TYPE_ASPECT_RATIO_16_9));
    }

    @Test
    public void batteryPercentTruncatesAndNoBroadcastIsNotLow() {
        // Before any sticky ACTION_BATTERY_CHANGED broadcast exists, the battery does not count as
        // low.
        assertFalse(CameraUtil.isLowBattery(context, 5));
        // Level 69 of scale 1000 is 6.9%; the battery must count as low for threshold 6 but not
        // for 5.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 69).putExtra(BatteryManager.EXTRA_SCALE, 1000));
        assertFalse(CameraUtil.isLowBattery(context, 5));
        assertTrue(CameraUtil.isLowBattery(context, 6));
        // With nothing set up, the camera is not restricted and no video call is ongoing.
        assertFalse(CameraUtil.isCameraRestricted(context));
        assertFalse(CameraUtil.isVTCallOngoing(context));
    }

    @Test
    public void displayRatioCodesAndTheHiddenCutoutHeight() {
        // The phone configuration gives 1440x2960 raw pixels and screen-ratio code 3; a null
        // context gives null.
        DisplayInfo.displayMetric metric = DisplayInfo.getDisplayMetric(context);
        assertEquals(1440, metric.rawWidth);
        assertEquals(2960, metric.rawHeight);
        assertEquals(3, metric.screenRatio);
        assertNull(DisplayInfo.getDisplayMetric(null));
        // 1440 px becomes 360 dp, a density of 4.
        assertEquals(360, DisplayInfo.convertPXtoDIP(context, 1440));
        // With the hidden-cutout setting at 1 the raw height grows by 200 px; the setting goes
        // back to 0 before the qualifier cases.
        Settings.Secure.putInt(context.getContentResolver(), imGlobalPreference.HIDDEN_CUTOUT, 1);
        assertEquals(2960 + 200, DisplayInfo.getDisplayMetric(context).rawHeight);
        Settings.Secure.putInt(context.getContentResolver(), imGlobalPreference.HIDDEN_CUTOUT, 0);

        // Changing the qualifiers changes the code: 480/360 gives 1, 640/360 gives 2, 2960/1440
        // gave 3 and 760/360 gives 4, so in these cases the code rises with the height-to-width
        // ratio.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        assertEquals(2, DisplayInfo.getDisplayMetric(context).screenRatio);
        RuntimeEnvironment.setQualifiers("w360dp-h480dp");
        assertEquals(1, DisplayInfo.getDisplayMetric(context).screenRatio);
        RuntimeEnvironment.setQualifiers("w360dp-h760dp");
        assertEquals(4, DisplayInfo.getDisplayMetric(context).screenRatio);
    }

    @Test
    public void brightnessLevelsIncludeTheirMaximumButNotTheirMinimum() {
        BrightnessControllData dim = new BrightnessControllData(0, 20, 40, 40);
        // With these arguments level 0 gives -1, levels 1 and 40 give 0 and level 41 gives 1, so
        // the first range starts above 0 and ends at 40 inclusive.
        assertEquals(-1, dim.includeLevel(0));
        assertEquals(0, dim.includeLevel(1));
        assertEquals(0, dim.includeLevel(40));
        assertEquals(1, dim.includeLevel(41));
    }

    @Test
    public void imUtilOnThePhone() {
        // In automatic brightness mode setMaxBrightness sets the power manager's auto-brightness
        // limit to 120 and setAutoBrightness resets it to -1; in manual mode setMaxBrightness
        // leaves it at -1.
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        imUtil.setMaxBrightness(context);
        assertEquals(120, power.semAutoBrightnessLimit);
        imUtil.setAutoBrightness(context);
        assertEquals(-1, power.semAutoBrightnessLimit);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        imUtil.setMaxBrightness(context);
        assertEquals(-1, power.semAutoBrightnessLimit);

        // A network country of KR maps to NETWORK_KR; with no other setup the home mode is unknown
        // and the button-background check is false.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("KR");
        assertEquals(Integer.valueOf(imUtil.NETWORK_KR), imUtil.getNetworkCountry(context));
        assertEquals(imUtil.HOMEMODE_UNKNOWN, imUtil.getHomeMode(context));
        assertEquals("1.0.00", imUtil.getAppVersion(context));
        assertFalse(imUtil.checkShowButtonBackground(context));
        // doBoostCPU only has to return without throwing here.
        imUtil.doBoostCPU(context, 3000);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // On a plain activity the window's cutout mode becomes short edges, and the matching
        // imUtil constant comes back as the return value.
        assertEquals(imUtil.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, imUtil.setDisplayCutoutModeIfNeeded(activity.getWindow()));
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // Cross-fade rotation is written into the window attributes.
        imUtil.setWindowAttributesCrossFade(activity);
        assertEquals(WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE,
                activity.getWindow().getAttributes().rotationAnimation);
    }

    @Test
    public void blurWindowSetsAndClearsTheDimAndItsExtensionFlag() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // A dim of 0.5 sets FLAG_DIM_BEHIND, extension flags of 64 and a dimAmount of 0.5; a dim
        // of 0 clears both flags again.
        BlurWindow.requestUpdateWindowBlur(window, 0.5f);
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(64, window.getAttributes().semExtensionFlags);
        assertEquals(0.5f, window.getAttributes().dimAmount, 0f);
        BlurWindow.requestUpdateWindowBlur(window, 0f);
        assertEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertEquals(0, window.getAttributes().semExtensionFlags);
    }

    @Test
    public void themeHelperAppliesTheThemesBarColors() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int theme = android.R.style.Theme_Material_Light;
        // Expected colors come from the theme itself, with 1 as the fallback for a missing
        // attribute, and must equal the window's bar colors after applyWindowTheme.
        TypedArray expected = activity.getTheme().obtainStyledAttributes(theme,
                new int[] {android.R.attr.statusBarColor, android.R.attr.navigationBarColor});
        ThemeHelper.applyWindowTheme(activity.getWindow(), theme);
        assertEquals(expected.getColor(0, 1), activity.getWindow().getStatusBarColor());
        assertEquals(expected.getColor(1, 1), activity.getWindow().getNavigationBarColor());
        expected.recycle();
    }

    @Test
    public void viAnimAnimatesOnlyVisibleChanges() {
        View view = new View(context);
        // alphaAnimation returns null for a null view and for a target of 1.001 on a view already
        // at alpha 1.
        assertNull(viAnim.alphaAnimation(view, 1.001f, 100, null));
        assertNull(viAnim.alphaAnimation(null, 0f, 100, null));
        viAnim.alphaAnimation(view, 0f, 100, null);
        view.setBackground(new ColorDrawable(Color.RED));
        viAnim.backgroundColorAnimation(view, Color.BLUE, 100, null);
        viAnim.scaleAnimation(view, 1f, 2f, 1f, 3f, 100, null, null);
        // After MirrorTest.idle with one second, each animation must have reached its end value:
        // alpha 0, a blue background and a Y scale of 3.
        MirrorTest.idle(Duration.ofSeconds(1));
        assertEquals(0f, view.getAlpha(), 0f);
        assertEquals(Color.BLUE, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(3f, view.getScaleY(), 0f);
    }
}
