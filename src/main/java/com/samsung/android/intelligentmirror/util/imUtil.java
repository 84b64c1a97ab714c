/*
 * Stateless helpers that Activities call to configure their window and to query or tune device
 * state. Window setup covers keyguard dismissal, crossfade rotation, display-cutout mode, and
 * finishing the activity when a keyboard cover is attached. Queries cover navigation bar presence
 * and height, app version, layout direction, network country, launcher home mode, the
 * show_button_background setting, build type, and folder-type and dual-LCD features. The
 * brightness and CPU methods use platform extension managers fetched from system services on every
 * call, so nothing is cached between calls. The integer constants are the result codes of
 * getNetworkCountry, getHomeMode and setDisplayCutoutModeIfNeeded.
 */
package com.samsung.android.intelligentmirror.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.intelligentmirror.R;
import com.samsung.android.intelligentmirror.util.floating.FloatingFeature;
import com.samsung.android.os.SemDvfsManager;
import com.samsung.android.util.SemLog;

import java.lang.reflect.Field;
import java.util.Locale;

public class imUtil {
    private static final String TAG = "imUtil";
    /**
     * Default brightness limit for setMaxBrightness, used when the feature configuration has no
     * value under TAG_CSCFEATURE_CAMERA_CONFIGPLATFORMBRIGHTNESS.
     */
    private static final int PREVIEW_BRIGHTNESS = 120;
    public static final String TAG_CSCFEATURE_CAMERA_CONFIGPLATFORMBRIGHTNESS  = "CscFeature_Camera_ConfigPlatformBrightness";
    /**
     * Result codes of getNetworkCountry; NETWORK_ETC covers an empty country code and every
     * country other than the three listed.
     */
    public final static int NETWORK_KR = 1;
    public final static int NETWORK_CN = 2;
    public final static int NETWORK_JP = 3;
    public final static int NETWORK_ETC = -1;

    /**
     * Result codes of getHomeMode; HOMEMODE_UNKNOWN equals the -1 it returns on failure or for an
     * unrecognized mode.
     */
    public static final int HOMEMODE_EASYMODE = 1;
    public static final int HOMEMODE_HOMEONLYMODE=2;
    public static final int HOMEMODE_HOMEANDAPPSMODE=3;
    public static final int HOMEMODE_UNKNOWN = -1;

    /**
     * Does nothing when the keyguard service is unavailable, or when the keyguard is unlocked or
     * not secure.
     */
    public static void checkKeyGuardLock(Activity activity) {
        // On a locked secure keyguard, ask for the keyguard to be dismissed when this window is shown
        KeyguardManager kgm = (KeyguardManager) activity.getSystemService(Activity.KEYGUARD_SERVICE);
        if (kgm != null && kgm.isKeyguardLocked() && kgm.isKeyguardSecure()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            Log.d(TAG, "kgm.isKeyguardLocked() : " + kgm.isKeyguardLocked());
            Log.d(TAG, "kgm.isKeyguardSecure() : " + kgm.isKeyguardSecure());
        }
    }

    /**
     * The LayoutParams object is edited and then set back, because changing the returned object
     * alone is not applied to the window until setAttributes is called.
     */
    public static void setWindowAttributesCrossFade(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
        activity.getWindow().setAttributes(attrs);
    }

    /**
     * Only the value 1 of semMobileKeyboardCovered counts as covered. In that case a long toast is
     * shown, with the app name substituted for %s by plain string replacement, and the activity is
     * finished. Callers should therefore not go on setting it up as a live screen.
     */
    public static void checkCoveredKeyboard(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();

        if (config != null && config.semMobileKeyboardCovered == 1) {
            Log.d(TAG, "Set keyBoard Cover");
            Toast.makeText(activity
                    ,  activity.getString(R.string.keyborad_cover_popup).replace("%s", activity.getString(R.string.app_name))
                    , Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    /**
     * Reads the framework's own config_showNavigationBar boolean by name; getIdentifier returns 0
     * when the resource does not exist, which leaves the result false.
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavBar = false;
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavBar = res.getBoolean(id);
        }
        Log.d(TAG, "HasNavigationBar: "+hasNavBar);
        return hasNavBar;
    }

    /**
     * Height in pixels from the framework's navigation_bar_height dimension, or 0 when
     * hasNavigationBar is false or that dimension cannot be found.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;

        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (0 < resourceId) {
                result = resources.getDimensionPixelSize(resourceId);
            } else {
                Log.e(TAG, "Cannot get the navigation bar height: " + resourceId);
            }
        }
        return result;
    }

    /**
     * Returns this package's versionName, or the empty string when the package manager cannot find
     * the package.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = info.versionName;
            Log.d(TAG, "Bixby Vision Version : " + appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Based only on the default Locale, not on any view's resolved layout direction; Arabic or
     * Hebrew locales give true.
     */
    public static boolean isRTL() {
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a boxed Integer that is null only when context is null, so callers must check for
     * null before unboxing. The ISO code is compared case-insensitively: kr or KR gives NETWORK_KR
     * (1), while an empty code or us gives NETWORK_ETC (-1).
     */
    public static Integer getNetworkCountry(Context context) {
        if (context == null) {
            Log.e(TAG, "getNetworkCountry::context is null");
            return null;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = manager.getNetworkCountryIso();
        Log.i(TAG, "getNetworkCountry::" + countryCode + ", " + manager.getNetworkOperator() + ", " +  manager.getNetworkOperatorName());
        if (TextUtils.isEmpty(countryCode)) {
            return  NETWORK_ETC;
        } else if (countryCode.equalsIgnoreCase("kr")) {
            return NETWORK_KR;
        } else if (countryCode.equalsIgnoreCase("cn")) {
            return NETWORK_CN;
        } else if (countryCode.equalsIgnoreCase("jp")) {
            return NETWORK_JP;
        } else {
            return NETWORK_ETC;
        }
    }

    /**
     * Asks the launcher's settings provider through ContentResolver.call with the method
     * get_home_mode. Any exception, a null bundle, a missing home_mode string or an unknown value
     * gives -1. The string is lower-cased first, so EASY_MODE and easy_mode both give
     * HOMEMODE_EASYMODE.
     */
    public static int getHomeMode(Context context) {
        Bundle bundle = null;
        int ret_home_mode=-1;

        try {
            bundle = context.getContentResolver().call(Uri.parse("content://com.sec.android.app.launcher.settings"), "get_home_mode", "home_mode", null);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.toString());
            return ret_home_mode;
        }

        if (bundle == null) {
            Log.e(TAG, "bundle is null");
            return ret_home_mode;
        } else {
            String home_mode = bundle.getString("home_mode");
            Log.i(TAG, "getHomeMode:: "+home_mode);
            if (home_mode != null) {
                switch (home_mode.toLowerCase()) {
                    case "easy_mode":
                        ret_home_mode = HOMEMODE_EASYMODE;
                        break;
                    case "home_only_mode":
                        ret_home_mode = HOMEMODE_HOMEONLYMODE;
                        break;
                    case "home_apps_mode":
                        ret_home_mode = HOMEMODE_HOMEANDAPPSMODE;
                        break;
                    default:
                        ret_home_mode= -1;
                        break;
                }
            }
        }
        return ret_home_mode;
    }

    /**
     * True only for a positive show_button_background system setting; an absent setting reads as 0
     * and gives false.
     */
    public static boolean checkShowButtonBackground(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.System.getInt(contentResolver,"show_button_background", 0) > 0;
    }

    /**
     * Acts only in automatic brightness mode; manual mode changes nothing. It limits auto
     * brightness through the platform extension semSetAutoBrightnessLimit, using the
     * feature-configured value or PREVIEW_BRIGHTNESS (120) when none is configured.
     */
    public static void setMaxBrightness(Context context) {
        Log.i(TAG, "setMaxBrightness");
        // Stays automatic when the setting cannot be read, so a missing setting is treated as automatic.
        int CurrentBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            CurrentBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            SemLog.secE(TAG, "to get SCREEN_BRIGHTNESS_MODE failed", e);
        }

        Log.i(TAG, "BrightnessMode"+CurrentBrightnessMode+", isAutomatic"+(CurrentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
        if (CurrentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            int brightness = SemCscFeature.getInstance().getInt(TAG_CSCFEATURE_CAMERA_CONFIGPLATFORMBRIGHTNESS, PREVIEW_BRIGHTNESS);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.semSetAutoBrightnessLimit(brightness,-1);
        }
    }

    /**
     * Counterpart of setMaxBrightness with the same automatic-mode check, passing -1 for both
     * limit arguments in place of the configured brightness. As there, a mode setting that cannot
     * be read keeps the automatic default, so the call still goes ahead.
     */
    public static void setAutoBrightness(Context context) {
        SemLog.secI(TAG, "setAutoBrightness");
        int CurrentBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            CurrentBrightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            SemLog.secE(TAG, "to get SCREEN_BRIGHTNESS_MODE failed", e);
        }
        Log.i(TAG, "BrightnessMode"+CurrentBrightnessMode+", isAutomatic"+(CurrentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
        if (CurrentBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.semSetAutoBrightnessLimit(-1, -1);
        }
    }

    /**
     * Creates three SemDvfsManager instances from string and numeric keys and acquires each one
     * with timeout. The first two are first given the first entry of their supported tables. When
     * a table is null, only that value is skipped and logged; acquire is still called. The
     * managers are local, so the method keeps no handle to them after it returns.
     */
    public static void doBoostCPU(Context context, int timeout) {
        SemDvfsManager mDvfsFreqManagerForMax = SemDvfsManager.createInstance(context,
                "TEMP_CPU_FREQ_MIN", 12);
        int[] supportedCPUFreqTable = mDvfsFreqManagerForMax.getSupportedFrequencyForSsrm();
        if(supportedCPUFreqTable != null) {
            mDvfsFreqManagerForMax.setDvfsValue(supportedCPUFreqTable[0]);
            SemLog.secV(TAG, "supportedCPUFreqTable is : " + supportedCPUFreqTable[0]);
        } else {
            SemLog.secE(TAG, "supportedCPUFreqTable is null");
        }

        SemDvfsManager mDvfsCoreManager = SemDvfsManager.createInstance(context,
                "TEMP_CORE_NUM_MIN", 14);
        int[] supportedCPUCoreTable = mDvfsCoreManager.getSupportedFrequency();
        if(supportedCPUCoreTable != null) {
            mDvfsCoreManager.setDvfsValue(supportedCPUCoreTable[0]);
            SemLog.secV(TAG, "supportedCPUCoreTable is : " + supportedCPUCoreTable[0]);
        } else {
            SemLog.secE(TAG, "supportedCPUCoreTable is null");
        }

        // This third manager gets no value set; it is only acquired.
        SemDvfsManager mCstateDisableManager = SemDvfsManager.createInstance(context,
                "com.sec.android.app.camera",
                23);

        mDvfsFreqManagerForMax.acquire(timeout);
        SemLog.secV(TAG, "mDvfsFreqManagerForMax.acquire : " + timeout);
        mDvfsCoreManager.acquire(timeout);
        SemLog.secV(TAG, "mDvfsCoreManager.acquire : " + timeout);
        mCstateDisableManager.acquire(timeout);
        SemLog.secV(TAG, "mCstateDisableManager.acquire : " + timeout);
    }

    /**
     * True only when the os.version system property ends with eng; a null property is reported as
     * a user binary.
     */
    public static boolean isEngBin() {
        String props = System.getProperty("os.version");
        boolean isEng= (props != null && props.endsWith("eng"));
        if(isEng) {
            Log.d(TAG, "ENG binary");
        } else {
            Log.d(TAG, "USER binary");
        }
        return isEng;
    }

    /**
     * Both feature checks ask the package manager for a named system feature, so they return false
     * on devices that do not declare it.
     */
    public static boolean isDualLCD(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature("com.sec.feature.dual_lcd");
    }

    public static boolean isFolderType(@NonNull Context context) {
        return context.getPackageManager().hasSystemFeature("com.sec.feature.folder_type");
    }
    /**
     * A folder type device is closed when its hard keyboard is hidden.
     */
    public static boolean isFolderClosed(@NonNull Context context) {
        return context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    /**
     * When hardKeyboardHidden is HARDKEYBOARDHIDDEN_UNDEFINED, both isFolderOpen and
     * isFolderClosed return false.
     */
    public static boolean isFolderOpen(@NonNull Context context) {
        return context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    /**
     * These values equal the platform's WindowManager.LayoutParams cutout-mode constants, so they
     * can be written by reflection where the field is missing from the compile-time API.
     */
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT = 0;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = 1;
    public static final int LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER = 2;

    /**
     * Returns LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES (1) when it sets or attempts short-edges
     * mode, and -1 otherwise. On SDK 27 (O_MR1) it requires the floating feature flag and sets the
     * field by reflection. From SDK 28 (P) it sets the public field directly, and below 27 it does
     * nothing.
     */
    public static int setDisplayCutoutModeIfNeeded(Window window) {
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            if (FloatingFeature.getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_DISPLAY_CUTOUT")) {
                Log.d(TAG, "DisplayCutout is Needed");
                WindowManager.LayoutParams attrs = window.getAttributes();
                Log.d(TAG, "is O MR");
                Field field;
                try {
                    // getField finds only public fields; if the lookup throws, -1 is returned and
                    // the window is untouched.
                    field = attrs.getClass().getField("layoutInDisplayCutoutMode");
                } catch(Exception e) {
                    e.printStackTrace();
                    return -1;
                }
                if (field != null) {
                    try {
                        // A failure in setInt or setAttributes is only printed, and the method
                        // still returns SHORT_EDGES.
                        field.setInt(attrs, LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                        window.setAttributes(attrs);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            } else  {
                Log.d(TAG, "DisplayCutout is not Needed");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "upper P");
            Log.d(TAG, "DisplayCutout is Needed");
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode  = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attrs);
            return LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            Log.d(TAG, "lower O_MR1");
        }
        return -1;
    }
}
