/*
 * Shows a full-screen, portrait-locked camera preview by hosting a camera fragment inside a layout
 * sized from the chosen preview size and the screen's short side. Multi-window mode, desktop mode,
 * a covering keyboard and a failed precondition check each end the activity, and a handler-driven
 * timer finishes it after ten minutes without user interaction. While the window has focus, a
 * light-sensor listener lowers the manually set screen brightness in low light and restores the
 * saved value afterwards. Each resume also checks for a required app update in the background, and
 * window-inset callbacks record the display cutout's safe insets and bounding rectangles.
 */
package com.samsung.android.intelligentmirror.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.intelligentmirror.R;
import com.samsung.android.intelligentmirror.app.precondition.PreConditionUtil;
import com.samsung.android.intelligentmirror.app.ui.window.BlurWindow;
import com.samsung.android.intelligentmirror.app.update.interactor.AppVersionInteractor;
import com.samsung.android.intelligentmirror.app.update.interactor.AppVersionInteractorImpl;
import com.samsung.android.intelligentmirror.app.update.model.LatestAppVersion;
import com.samsung.android.intelligentmirror.app.update.repository.AppVersionRepositoryImpl;
import com.samsung.android.intelligentmirror.app.update.ui.AppUpdateRequiredPopupHelper;
import com.samsung.android.intelligentmirror.app.update.util.stub.StubHelper;
import com.samsung.android.intelligentmirror.camera.Camera2Fragment;
import com.samsung.android.intelligentmirror.camera.CameraSetting;
import com.samsung.android.intelligentmirror.camera.previewSize;
import com.samsung.android.intelligentmirror.util.IMLog;
import com.samsung.android.intelligentmirror.util.display.BrightnessControllData;
import com.samsung.android.intelligentmirror.util.display.DisplayCutoutWrapper;
import com.samsung.android.intelligentmirror.util.display.DisplayInfo;
import com.samsung.android.intelligentmirror.util.display.WindowInsetsWrapper;
import com.samsung.android.intelligentmirror.util.imUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class imPreviewActivity extends FragmentActivity implements View.OnApplyWindowInsetsListener {
    private static final String TAG = "imPreviewActivity";

    /**
     * Static handle to the current instance, set in onCreate and cleared in onDestroy only when it
     * still points at that same instance, so a newer instance is never cleared by an older one.
     */
    @SuppressLint("StaticFieldLeak")
    public static imPreviewActivity saveActivity = null;

    /**
     * Application context, set in onCreate and nulled in onDestroy; the toasts and setting reads
     * here go through it.
     */
    public Context mContext = null;

    /**
     * Cached preview container; it is resized in setPreview, and dropped by removePreviewLayout
     * shortly after a pause, after which setPreview looks it up again.
     */
    private RelativeLayout rlayout = null;

    /**
     * Scaled preview size, equal to the width and height given to the preview container in
     * setPreview.
     */
    private int fitWidth;
    private int fitHeight;
    private int pWidth;
    private int pHeight;

    /**
     * After setUIview these hold the screen's short and long sides; a portrait configuration
     * change overwrites them with the raw width and height instead. Both stay 0 if onCreate
     * returned before setUIview, which makes onResume skip its preview setup.
     */
    private int wd;
    private int ht;
    /**
     * Scale factor from preview pixels to screen pixels, the short screen side divided by the
     * preview width.
     */
    private float ratio;
    private int rotation;

    private Window mWindow = null;

    /**
     * Result of setDisplayCutoutModeIfNeeded: a value above -1 registers this activity as the
     * decor view's inset listener, and exactly 1 makes resume and inset callbacks apply the cutout
     * layout.
     */
    private int displayCutoutConfiguration;
    /**
     * Cutout rectangles and safe insets from the latest inset callback; both stay null until a
     * callback reports a cutout.
     */
    private List<Rect> boundingRects = null;
    private Rect safeInsets;
    private View mDecor;
    /**
     * Last hardKeyboardHidden value seen on a dual-screen folder device, used to tell a
     * fold/unfold change from other configuration changes.
     */
    private int mHardKeyboardHidden = 0;

    /**
     * Set at the start of onDestroy so that later timer start or stop calls do nothing.
     */
    private boolean mIsDestroying = false;

    private ScreenBrightnessController mScreenBrightnessController = null;
    private SensorManager mSensorManager = null;

    /**
     * Holds the update-check subscription so onDestroy can dispose it in one call.
     */
    private final CompositeDisposable allSubscriptions = new CompositeDisposable();
    private AppVersionInteractor appVersionInteractor;
    /**
     * The single update-required dialog, created on first need and reused until its callback or
     * onDestroy clears it.
     */
    private AlertDialog updateRequiredDialog = null;

    /**
     * Adjusts the system brightness setting from light-sensor readings through a table of
     * luminance levels. The last table entry acts as the normal level and keeps the user's manual
     * brightness, which stopController writes back.
     */
    private class ScreenBrightnessController implements SensorEventListener {
        private static final String TAG = "ScreenBrightnessCtrl";
        /**
         * Ordered luminance levels; onSensorChanged treats the last entry as the normal level and
         * only moves between neighbours by searching up or down from the current index.
         */
        private ArrayList<BrightnessControllData> mBrightnessTable = new ArrayList<BrightnessControllData>();
        /**
         * Index of the current level in the table; it starts at, and is reset to, the last entry.
         */
        private int mBrightnessLevel = 0;

        public ScreenBrightnessController() {
            setBrightnessTable();
        }

        /**
         * Rebuilds the table from scratch and resets the current level to the last entry, so a new
         * controller always starts at the normal level.
         */
        private void setBrightnessTable() {
            if (mBrightnessTable == null) {
                mBrightnessTable = new ArrayList<BrightnessControllData>();
            }
            mBrightnessTable.clear();
            // set brightness value by luminance level
            mBrightnessTable.add(new BrightnessControllData(0, 20, 40, 40));
            mBrightnessTable.add(new BrightnessControllData(20, Integer.MAX_VALUE, Integer.MAX_VALUE, -1));
            mBrightnessLevel = mBrightnessTable.size() - 1;
        }

        /**
         * Only light-sensor events with manual brightness mode change anything. When the reading
         * leaves the current level, the user's brightness is saved into the last entry if leaving
         * it, the neighbouring level containing the reading is found, and its brightness, capped
         * at the saved one, is written to the system setting.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            int lux = 0;
            // Defaulting to automatic mode means a failed mode read makes the check below return
            // without changing anything.
            int screenBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            int screenBrightness = 0;

            if (event.sensor.getType() != Sensor.TYPE_LIGHT) {
                return;
            }

            // The lux reading is truncated to an int before it is compared with the table.
            lux = (int) event.values[0];
            try {
                screenBrightnessMode =
                        Settings.System.getInt(imPreviewActivity.this.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE);
                screenBrightness =
                        Settings.System.getInt(imPreviewActivity.this.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException snf) {
                Log.e(TAG, "ScreenBrightnessController : failed to get current brightness status");
            }

            // only adjusted while the brightness is set manually
            if (screenBrightnessMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                return;
            }
            // check luminance level increased or decreased
            int result = mBrightnessTable.get(mBrightnessLevel).includeLevel(lux);

            // By its use here, includeLevel returns 0 when the lux falls inside that entry, a
            // positive value when it lies above and a negative value when it lies below.
            if (result != 0) {
                // Leaving the normal level records the brightness the user has set at that moment,
                // so the value stopController restores is the user's own.
                if (mBrightnessLevel == (mBrightnessTable.size() - 1)) {
                    Log.d(TAG, "setCurrentBrightness::" + screenBrightness);
                    mBrightnessTable.get(mBrightnessLevel).setBrightnessLevel(screenBrightness);
                }

                boolean levelChanged = false;
                // The search moves one entry at a time away from the current level and stops at
                // the first entry that contains the reading; when none does, the level and the
                // brightness stay unchanged.
                if (result > 0) { // luminance level is increased
                    for (int iterator = mBrightnessLevel + 1; iterator < mBrightnessTable.size(); iterator++) {
                        result = mBrightnessTable.get(iterator).includeLevel(lux);
                        if (result == 0) {
                            Log.d(TAG, "Level::" + mBrightnessLevel + "->" + iterator + ", " + lux);
                            mBrightnessLevel = iterator;
                            levelChanged = true;
                            break;
                        }
                    }
                } else { // luminance level is decreased
                    for (int iterator = mBrightnessLevel - 1; iterator >= 0; iterator--) {
                        result = mBrightnessTable.get(iterator).includeLevel(lux);
                        if (result == 0) {
                            Log.d(TAG, "Level::" + mBrightnessLevel + "->" + iterator + ", " + lux);
                            mBrightnessLevel = iterator;
                            levelChanged = true;
                            break;
                        }
                    }
                }
                // no matching level found
                if (!levelChanged) {
                    return;
                }
                // The cap keeps a low-light level from ever making the screen brighter than the
                // user's saved brightness; for example a level value of 40 with a saved 25 writes
                // 25.
                int changeBrightness = mBrightnessTable.get(mBrightnessLevel).getBrightnessLevel();
                changeBrightness = Math.min(changeBrightness,
                        mBrightnessTable.get(mBrightnessTable.size() - 1).getBrightnessLevel());

                Log.d(TAG, "changeBright::" + screenBrightness + "->" + changeBrightness);
                // The setting is written only when it would change, which avoids redundant writes
                // on every sensor event.
                if (screenBrightness != changeBrightness) {
                    Settings.System.putInt(imPreviewActivity.this.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, changeBrightness);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Registers for the default light sensor at normal rate; the registration result is only
         * logged.
         */
        void startController() {
            Log.d(TAG, "startController");
            if (mSensorManager != null) {
                boolean result = mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                        SensorManager.SENSOR_DELAY_NORMAL);
                Log.d(TAG, "startController result : " + (result ? "true" : "false"));
            }
        }

        /**
         * Writes the saved user brightness back before unregistering, but only when the controller
         * is away from the normal level, and then resets the level so the next start begins from
         * it.
         */
        void stopController() {
            Log.d(TAG, "stopController");
            if (mBrightnessLevel != (mBrightnessTable.size() - 1)) {
                Settings.System.putInt(imPreviewActivity.this.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        mBrightnessTable.get(mBrightnessTable.size() - 1).getBrightnessLevel());
                mBrightnessLevel = mBrightnessTable.size() - 1;
            }
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT));
            }
        }
    };

    /**
     * Delivers messages to the activity through a weak reference, so a delayed message such as the
     * ten-minute finish does not keep a destroyed activity alive.
     */
    private static class previewHandler extends Handler {
        private final WeakReference<imPreviewActivity> mActivity;

        public previewHandler(imPreviewActivity activity) {
            mActivity = new WeakReference<imPreviewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected the message is dropped; exceptions from
            // handling are printed and swallowed, so they never reach the looper.
            imPreviewActivity activity = mActivity.get();
            if (activity != null) {
                try {
                    activity.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Message codes: one finishes the activity, the other clears the cached preview layout after a
     * pause.
     */
    private static final int HANDLER_APPLICATION_FINISH = 1;
    private static final int HANDLER_REMOVE_SURFACEVIEW = 19;

    /**
     * Created with the instance, so every message it posts runs on the main thread that created
     * this activity.
     */
    private previewHandler mHandler = new previewHandler(this);

    private static final String TAG_CAMERA_FRAGMENT = "cameraFragment";

    /**
     * True between onResume and onPause of any instance, since it is static.
     */
    public static boolean isRunning = false;

    /**
     * In multi-window or desktop mode, a finish message is queued and onCreate returns before any
     * content view, fragment or preview is set up; the finish override then shows the matching
     * toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        // This static reference is set on every create and cleared when this activity is destroyed.
        saveActivity = this;

        appVersionInteractor = new AppVersionInteractorImpl(AppVersionRepositoryImpl.getInstance(this));

        imUtil.doBoostCPU(mContext, 3000);

        /*
         * Check status of Keyboard Covered
         */
        imUtil.checkCoveredKeyboard(this);

        imUtil.setWindowAttributesCrossFade(this);

        imUtil.checkKeyGuardLock(this);

        // Must run before the decor view listener is attached below, because the returned value
        // decides whether inset callbacks are wanted at all.
        displayCutoutConfiguration = imUtil.setDisplayCutoutModeIfNeeded(getWindow());

        mSensorManager = (SensorManager) mContext.getSystemService(SENSOR_SERVICE);
        if (displayCutoutConfiguration > -1) {
            mDecor = getWindow().getDecorView();
            mDecor.setOnApplyWindowInsetsListener(this);
        }

        IMFeature.init(mContext);
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                    mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
                }
                // Removing an earlier finish message first keeps exactly one queued.
                mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
                return;
            } else if (config.semDesktopModeEnabled == 1) {
                if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                    mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
                }
                mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
                return;
            }
        }

        // Lets the window draw under the system bars, giving the preview the full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getAttributes()
                .semSetNavigationBarIconColor(getColor(R.color.common_default_white_color));
        parseIntent();

        // Runs before setUIview so any camera fragment restored with the saved state is gone
        // before a new one is added under the same tag.
        initARFragment();

        setUIview();
    }

    /**
     * Only logs the data URI's path and its slash-separated segments; nothing here changes state.
     * For a path of /open/x the split gives "", "open" and "x", so index 1 holds the first
     * segment.
     */
    private void parseIntent() {
        Uri baseUri = null;
        String param2 = "";
        if (getIntent() != null) {
            baseUri = getIntent().getData();

            if (baseUri != null && baseUri.getPath() != null) {
                baseUri = getIntent().getData();
                String uri = baseUri.getPath().toString();
                param2 = "";

                Log.d(TAG, "Bixby URI : " + uri);
                String[] params = uri.split("/");

                if (params != null && params.length > 1) {
                    for (int i = 0; i < params.length; i++) {
                        Log.d(TAG, i + "th" + " **** Params : " + params[i]);
                    }
                    Log.d(TAG, "**** Params : " + params[0] + " | " + params[1]);
                }
            }
        }

        // Re-reads the same data URI for a second log line; param2 is always empty here, so the
        // fallback branch logs an empty suffix.
        boolean hasPath = baseUri != null && baseUri.getPath() != null;
        String uri = hasPath ? baseUri.getPath().toString() : "";
        Log.d(TAG, "URI : " + uri);
        String[] params = hasPath ? uri.split("/") : null;
        if (params != null && params.length > 1) {
            Log.d(TAG, "params : " + params[1]);
        } else {
            Log.d(TAG, "params : null | " + param2);
        }
    }

    /**
     * The brightness controller runs only while the window has focus, so dialogs or other windows
     * on top stop it and restore the saved brightness.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "onWindowFocusChanged : " + hasFocus);
        if (hasFocus) {
            startScreenBrightnessController();
        } else {
            stopScreenBrightnessController();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // In multi-window mode the change is ignored here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                Log.d(TAG, "onConfigurationChanged : isInMultiWindowMode");
                return;
            }
        }

        // A covering keyboard ends the activity with a toast naming the app.
        if (newConfig != null
                && newConfig.semMobileKeyboardCovered == 1) {
            Log.d(TAG, "Set keyBoard Cover");
            Toast.makeText(mContext,
                    mContext.getString(R.string.keyborad_cover_popup).replace("%s", getString(R.string.app_name)),
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (newConfig != null) {
            Log.d(TAG, "config : " + newConfig.orientation + ", newConfig.screenLayout : "
                    + newConfig.screenLayout);
            Log.e(TAG, "newConfig.densityDpi : " + newConfig.densityDpi);
            Log.i(TAG, "uiMode : " + newConfig.uiMode);
            Log.i(TAG, "smallestScreenWidthDp : " + newConfig.smallestScreenWidthDp);
            Log.i(TAG, "screenWidthDp : " + newConfig.screenWidthDp + ", screenHeightDp : "
                    + newConfig.screenHeightDp);

            // On a dual-screen folder device, the first change of the hardKeyboardHidden value is
            // recorded and handling stops there, so a fold or unfold does not refresh the cached
            // display size.
            if (imUtil.isDualLCD(this) && imUtil.isFolderType(this)) {
                if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                    // Open
                    Log.d(TAG, "Folder Open");
                } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                    // Close
                    Log.d(TAG, "Folder Close");
                }

                if (mHardKeyboardHidden != newConfig.hardKeyboardHidden) {
                    mHardKeyboardHidden = newConfig.hardKeyboardHidden;
                    return;
                }
            }
        }

        // Landscape configurations are ignored, so the cached width, height and rotation come only
        // from portrait changes.
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            return;

        imUtil.setWindowAttributesCrossFade(this);

        // Unlike setUIview, these store the raw width and height, not the short and long sides,
        // and the preview is not resized until the next setPreview.
        DisplayInfo.displayMetric dm = DisplayInfo.getDisplayMetric(mContext);
        wd = dm.rawWidth;
        ht = dm.rawHeight;
        rotation = dm.rotation;
    }

    /**
     * Order matters: the destroying flag disables timer calls first, pending update results are
     * disposed before the dialog is dismissed, and all handler messages are removed so no finish
     * or layout message runs after destruction.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        mIsDestroying = true;
        if (saveActivity == this) {
            saveActivity = null;
        }
        // An update check still running must not reach this activity once it is gone.
        allSubscriptions.dispose();

        if (updateRequiredDialog != null) {
            updateRequiredDialog.dismiss();
            updateRequiredDialog = null;
        }

        // A null token removes every pending message and callback of this handler.
        mHandler.removeCallbacksAndMessages(null);

        mContext = null;

        Log.d(TAG, "onDestroy End");

        try {
            super.onDestroy();
        } catch (NullPointerException e) {
            Log.e(TAG, "NPE: Bug workaround");
        }
    }

    /**
     * Stops the idle timer and the brightness controller, lets the screen turn off, and schedules
     * the preview layout reference to be dropped 100 ms later unless onResume cancels it first.
     */
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        isRunning = false;
        mHandler.removeMessages(HANDLER_APPLICATION_FINISH);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Posted with a delay so that a quick pause and resume, which removes this message, keeps
        // the cached layout.
        mHandler.sendEmptyMessageDelayed(HANDLER_REMOVE_SURFACEVIEW, 100);

        super.onPause();
        stopScreenBrightnessController();
        stopFinishTimer();
        Log.d(TAG, "onPause END");
    }

    /**
     * Repeats the multi-window and desktop checks because either can begin while the activity is
     * in the background, then checks the intent's preconditions before any preview work.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        isRunning = true;

        // Cancels the layout removal scheduled by a recent onPause.
        mHandler.removeMessages(HANDLER_REMOVE_SURFACEVIEW);

        IMLog.PrintVersion(TAG, mContext);

        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Re-acquires the sensor service if it is missing, since the brightness controller reads
        // this field.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        }

        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                    mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
                }
                mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
                return;
            } else if (config.semDesktopModeEnabled == 1) {
                if (mHandler.hasMessages(HANDLER_APPLICATION_FINISH)) {
                    mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
                }
                mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
                return;
            }
        }

        // A failed precondition finishes the activity before the preview, timer, update check or
        // brightness controller start.
        if (!PreConditionUtil.checkCondtions(this, getIntent())) {
            finish();
            Log.d(TAG, "PreCondition : false");
            return;
        }

        // Zero size means setUIview never ran, as after onCreate returned early, so there is no
        // preview to size.
        if (wd == 0 || ht == 0) {
            return;
        }

        setPreview();

        // Starts a fresh ten-minute idle timer each time the activity comes to the front.
        restartFinishTimer();
        if (displayCutoutConfiguration == 1) {
            applyCutoutLayout();
        }

        checkUpdate();

        // Stopping first restores the saved brightness and unregisters the listener, so starting
        // afterwards leaves a single registration beginning at the normal level.
        stopScreenBrightnessController();
        startScreenBrightnessController();

        Log.d(TAG, "onResume END");
    }

    private void applyCutoutLayout() {
        if (boundingRects != null && boundingRects.size() > 0) {
            Rect rect = boundingRects.get(0);
            if (rect.left != 0 || rect.right <= 0) {
                return;
            }
            int statusBarHeight = rect.right;
        }
    }

    /**
     * Lets the activity finish first and then explains why with a toast when desktop or
     * multi-window mode is the reason; desktop mode wins when both apply.
     */
    @Override
    public void finish() {
        Log.d(TAG, "finish");
        super.finish();
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only on API 24 and above, matching the checks that queue the finish message.
            if (config.semDesktopModeEnabled == 1) {
                Toast.makeText(mContext, getString(R.string.dex_not_supported).replace("%s", getString(R.string.app_name)),
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "finish : in Dex Mode");
                return;
            }

            if (isInMultiWindowMode()) {
                Toast.makeText(this, getString(R.string.multiwindow_not_supported),
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "finish : isInMultiWindowMode");
                return;
            }
        }

        Log.d(TAG, "finish END");
    }

    /**
     * Sizes the preview container from the scaled preview size and records that size. With a
     * 1080-pixel short side and a 1920x1080 preview size, pWidth is 1080 and pHeight is 1920, so
     * ratio is 1.0 and the container is 1080x1920.
     */
    private void setPreview() {
        Log.d(TAG, "setPreview");
        int pageLandIndex = CameraSetting.createInstance().getPreviewSizeIndex(mContext);

        if (rlayout == null) {
            rlayout = findViewById(R.id.previewlayout);
        }

        Log.d(TAG, String.format("%.3f - %d/%d, %d/%d", ratio, wd, pWidth, ht, pHeight));

        // The float products are truncated toward zero, so fractional pixels are dropped.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                (int) (pWidth * ratio), (int) (pHeight * ratio));
        rlayout.setLayoutParams(rl);

        fitWidth = (int) (pWidth * ratio);
        fitHeight = (int) (pHeight * ratio);

        mWindow = getWindow();
        // Requests a blur amount of zero for the window.
        BlurWindow.requestUpdateWindowBlur(mWindow, 0.0f);

        Log.d(TAG, "setPreview() is completed");
    }

    /**
     * Removes, synchronously with commitNow, any camera fragment that the fragment manager
     * restored from saved state, so setUIview's replace starts from a new instance.
     */
    private void initARFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(TAG_CAMERA_FRAGMENT);
        if (fragment != null) {
            Log.i(TAG, "AR Fragment is removed");
            transaction.remove(fragment).commitNow();
        } else {
            Log.e(TAG, "AR Fragment is null");
        }
    }

    /**
     * Sets the content view, reads the chosen preview size, derives the scale from the screen's
     * short side, adds the camera fragment and locks the screen to portrait. These fields are read
     * by setPreview on resume, so this must run first.
     */
    private void setUIview() {
        Log.d(TAG, "setUIview");
        setContentView(R.layout.activity_preview);
        DisplayInfo.displayMetric dm = DisplayInfo.getDisplayMetric(mContext);

        CameraSetting camSet = CameraSetting.createInstance();
        int sizeIndex = camSet.getPreviewSizeIndex(mContext);
        previewSize size = camSet.getPreviewSize(sizeIndex, mContext);
        if (size != null) {
            // Width and height are swapped so the preview size is expressed in portrait terms,
            // matching the portrait lock below; if no size is found both keep their previous
            // values.
            pWidth = size.height;
            pHeight = size.width;
        }

        Log.d(TAG, "setPreview : Device Orientation : " + rotation);
        // Using the smaller and larger raw sides gives portrait values whatever the current
        // orientation.
        wd = Math.min(dm.rawWidth, dm.rawHeight);
        ht = Math.max(dm.rawWidth, dm.rawHeight);

        ratio = (float) wd / (float) pWidth;


        // Added under the same tag that touch, back and fragment cleanup look up.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.previewlayout, Camera2Fragment.newInstance(), TAG_CAMERA_FRAGMENT).commit();
        rotation = 0;


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d(TAG, "setPreview : Device Orientation : " + rotation);

        Log.d("vibixby", "setUIview() is completed");
    }

    /**
     * Posts a finish message 600000 ms, ten minutes, ahead; callers stop it first, as
     * restartFinishTimer does, so only one is pending.
     */
    public void startFinishTimer() {
        Log.i(TAG, "Start Finish Timer");
        if (mIsDestroying) {
            return;
        }

        mHandler.sendEmptyMessageDelayed(HANDLER_APPLICATION_FINISH, 600000);
    }

    /**
     * Removes any pending finish message; skipped once destruction has begun, since onDestroy
     * clears all messages anyway.
     */
    public void stopFinishTimer() {
        Log.i(TAG, "Stop Finish Timer");
        if (mIsDestroying) {
            return;
        }

        mHandler.removeMessages(HANDLER_APPLICATION_FINISH);
    }

    public void restartFinishTimer() {
        Log.i(TAG, "Restart Finish Timer");
        stopFinishTimer();
        startFinishTimer();
    }

    /**
     * Only drops the cached reference; the view itself stays in the hierarchy.
     */
    private void removePreviewLayout() {
        if (rlayout != null) {
            rlayout = null;
        }
    }

    /**
     * Records the cutout's safe insets and bounding rectangles when the insets report a cutout,
     * and returns the insets unconsumed.
     */
    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        WindowInsetsWrapper windowInsetsWrapper = new WindowInsetsWrapper(insets);
        DisplayCutoutWrapper displayCutoutWrapper = windowInsetsWrapper.getDisplayCutoutWrapper();

        if (displayCutoutWrapper != null) {
            Log.i(TAG, displayCutoutWrapper.toString());
            int top = displayCutoutWrapper.getSafeInsetTop();
            int bottom = displayCutoutWrapper.getSafeInsetBottom();
            int left = displayCutoutWrapper.getSafeInsetLeft();
            int right = displayCutoutWrapper.getSafeInsetRight();
            // The Rect fields hold the four inset widths, not screen coordinates.
            safeInsets = new Rect(left, top, right, bottom);
            Log.d(TAG, "safeInsets rect : " + safeInsets);

            boundingRects = displayCutoutWrapper.getBoundingRects();
            for (Rect rect : boundingRects) {
                Log.d(TAG, "Bound rect : " + rect);
            }
            // Applied only for cutout configuration 1, the same rule onResume follows.
            if (displayCutoutConfiguration == 1) {
                applyCutoutLayout();
            }
        }

        return insets;
    }

    /**
     * Called through the weak handler on the main thread; the two message codes are handled
     * independently.
     */
    private void handleMessage(Message msg) {
        if (msg.what == HANDLER_APPLICATION_FINISH) {
            Log.i(TAG, "Application finish timeout");
            finish();
        }
        if (msg.what == HANDLER_REMOVE_SURFACEVIEW) {
            Log.i(TAG, "HANDLER_REMOVE_SURFACEVIEW");
            removePreviewLayout();
        }
    }

    /**
     * Forwards only the down and up actions to the camera fragment before normal dispatch, so the
     * fragment and the views both see them; the result is always that of normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // The mask strips the pointer index, so a multi-touch pointer down does not match
        // ACTION_DOWN.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ACTION_DOWN");
                final Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                        TAG_CAMERA_FRAGMENT);
                if (fragment != null && fragment instanceof Camera2Fragment) {
                    ((Camera2Fragment) fragment).dispatchTouchListener(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP");
                final Fragment fragment2 = getSupportFragmentManager().findFragmentByTag(
                        TAG_CAMERA_FRAGMENT);
                if (fragment2 != null && fragment2 instanceof Camera2Fragment) {
                    ((Camera2Fragment) fragment2).dispatchTouchListener(event);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Any touch or key interaction pushes the idle finish back by a full ten minutes.
     */
    @Override
    public void onUserInteraction() {
        restartFinishTimer();
        super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
        super.onUserLeaveHint();
    }

    /**
     * The camera fragment gets the first chance to consume back; only when it does not is default
     * back handling used.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CAMERA_FRAGMENT);
        if (fragment != null && fragment instanceof Camera2Fragment) {
            boolean handled = ((Camera2Fragment) fragment).onBackPressed();
            if (handled) {
                return;
            }
        }

        super.onBackPressed();
    }

    /**
     * Queries on the IO scheduler and reacts on the main thread; failures are only logged, so the
     * activity keeps running when the check fails.
     */
    private void checkUpdate() {
        Disposable disposable = appVersionInteractor.isThereAnyUpdatesRequired()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateRequired -> {
                    if (updateRequired) {
                        Log.i(TAG, "Update required");
                        showUpdateRequiredDialog();
                    } else {
                        Log.i(TAG, "Update is not required");
                    }
                }, e -> Log.e(TAG, "Failed to check app update"));
        // Tracked so onDestroy can dispose it and stop a late result from opening the dialog on a
        // destroyed activity.
        allSubscriptions.add(disposable);
    }
    /**
     * Builds the dialog once from the cached latest versions and shows it; the same dialog is
     * shown again on later calls until it is cleared.
     */
    private void showUpdateRequiredDialog() {
        Log.v(TAG, "showUpdateRequiredDialog");
        if (updateRequiredDialog == null) {
            // Reads the cached versions synchronously on the calling thread, which here is the
            // main thread.
            List<LatestAppVersion> latestAppVersions = appVersionInteractor.getCachedLatestAppVersions().blockingGet();
            ArrayList<String> stubAppId = StubHelper.getAppStringForGalaxyAppsDeepLink(latestAppVersions);
            updateRequiredDialog = AppUpdateRequiredPopupHelper.createPopupDialog(
                    this,
                    false,
                    stubAppId,
                    isUpdate -> {
                        // The dialog callback ends the activity whatever its argument, and clears
                        // the field so a later call builds a new dialog.
                        finish();
                        updateRequiredDialog = null;
                    });
        }
        updateRequiredDialog.show();
    }

    /**
     * The controller is created lazily on first use and reused afterwards, keeping its table and
     * saved brightness between focus changes.
     */
    private void startScreenBrightnessController() {
        if (mScreenBrightnessController == null) {
            mScreenBrightnessController = new ScreenBrightnessController();
        }
        mScreenBrightnessController.startController();
    }

    private void stopScreenBrightnessController() {
        if (mScreenBrightnessController != null) {
            mScreenBrightnessController.stopController();
        }
    }

    private void releaseViews() {
    }
}
