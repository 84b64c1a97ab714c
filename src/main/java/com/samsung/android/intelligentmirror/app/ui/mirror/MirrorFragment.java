/*
 * Runs the mirror screen: it inflates a full-screen layout holding a frame overlay image, a frame
 * picker list, a zoom seek bar and a camera button, or returns no view at all when the activity is
 * in multi-window or desktop mode. Zoom requests from seek bar drags and two-finger pinches go out
 * through a CameraControlRequester that the host supplies, and the host sends the limits and
 * current zoom back through setMaxZoom and setZoomLevel. Both of those touch the seek bar, so they
 * need onCreateView to have built the view first. Showing or hiding the controls and enabling or
 * disabling the camera button are posted as messages to a main-looper Handler, so the view work
 * runs on the main thread whichever thread calls visibleUI, enableButton or disableButton. The
 * chosen frame's name is saved to shared preferences and handed back to the picker the next time
 * the view is created.
 */
package com.samsung.android.intelligentmirror.app.ui.mirror;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.samsung.android.intelligentmirror.R;
import com.samsung.android.intelligentmirror.camera.CameraControlRequester;
import com.samsung.android.intelligentmirror.util.SharedPreferencesUtil;

import java.util.HashMap;

public class MirrorFragment extends Fragment{
    private final String TAG = this.toString();
    ViewGroup mRootLayout = null;
    InteractionLayout mInteractionLayout = null;
    MirrorFrameRecyclerView mRecyclerView = null;
    ImageButton mFrameButton = null;
    ImageButton mCameraButton = null;
    ImageView mFrameImage = null;
    SeekBar mSeekBar = null;
    /**
     * Starts from the arguments or from setZoomLevel, and onScale compares it with a new integer
     * zoom so that it does not send a request for the same level twice.
     */
    float mZoomLevel = 1.0f;
    ToggleButton mSnapEnable = null;
    /**
     * Upper bound for pinch zoom. It stays 0 until setMaxZoom is called, so before that every
     * pinch clamps to zoom 0.
     */
    int mMaxZoom = 0;
    CameraControlRequester mCameraControlRequester = null;
    /**
     * Static, so it is shared by every instance; the snap toggle writes it and then refreshes the
     * frame list.
     */
    public static boolean ALLOW_SNAP = true;
    public static final String ZOOM_LEVEL = "zoom_level";
    public static final int DEFAULT_ZOOM_LEVEL = 1;

    public static final String SELECTED_FRAME_KEY = "selected_frame";
    public static final int DEFAULT_SELECTED_FRAME = 0;

    private static final String CAMERA_PACKAGE = "com.sec.android.app.camera";
    private static final String CAMERA_ACTION = "android.intent.action.MAIN";
    /**
     * Each entry is copied as a string extra into the camera launch intent; it holds one entry.
     */
    private static HashMap<String, String> CAMERA_EXTRA_MAP = new HashMap<>();
    static {
        CAMERA_EXTRA_MAP.put("activity_name", "com.sec.android.app.camera.shootingmode.selfie");
    }

    public MirrorFragment() {
    }

    /**
     * The args bundle may carry ZOOM_LEVEL, which onCreate reads.
     */
    public static MirrorFragment newInstance(Bundle args) {
        MirrorFragment fragment = new MirrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Picks the action by comparing the clicked view with the stored buttons. The camera button
     * only gets this listener once the ENABLE message has been handled.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mFrameButton) {
                mRecyclerView.setVisible(!mRecyclerView.getVisible());
            }
            else if (v == mSnapEnable) {
                boolean state = mSnapEnable.isChecked();
                Log.d(TAG, "State::" + state);
                ALLOW_SNAP = state;
                // The list is refreshed after the static flag changes so that its items are
                // redrawn with the new value.
                mRecyclerView.notifyDataSetChanged();
            }
            else if (v == mCameraButton) {
                Intent intent = new Intent(CAMERA_ACTION);
                // Setting the package makes the MAIN action resolve only inside that camera app.
                intent.setPackage(CAMERA_PACKAGE);
                for (String item: CAMERA_EXTRA_MAP.keySet()){
                    intent.putExtra(item, CAMERA_EXTRA_MAP.get(item));
                }
                try {
                    // The camera is asked to close through the requester before the other app
                    // starts; if the launch throws, the error is only logged.
                    if(mCameraControlRequester != null){
                        mCameraControlRequester.requestCloseCamera();
                    }
                    getActivity().startActivity(intent);
                }catch (Exception e){
                    Log.e(TAG, "StartActivityException::" + e.toString());
                }
            }
        }
    };

    /**
     * Returns true only for the camera button, which consumes the long press; it can only fire
     * after enableButton has made the button long-clickable.
     */
    View.OnLongClickListener mLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == mCameraButton) {
                Log.d(TAG, "Camera Button LongClick");
                Intent runnableIntent = new Intent("samsung.intentfilter.visionintelligence.camera");
                runnableIntent.setPackage("com.samsung.android.visionintelligence");
                // NEW_TASK together with CLEAR_TASK starts the target in a fresh task, clearing
                // any task it already had.
                runnableIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                runnableIntent.putExtra("LAUNCH_MODE", 99);
                runnableIntent.putExtra("START_MODE", 1024);
                try {
                    getActivity().startActivity(runnableIntent);
                }catch (Exception e){
                    Log.e(TAG, "StartActivityException::" + e.toString());
                }

                return true;
            }

            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Bundle b = getArguments();
        if (b != null){
            // Falls back to 1 when the key is missing; without any arguments the field keeps 1.0f.
            mZoomLevel = b.getInt(ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
            Log.d(TAG, "onCreate::ZoomLevel::" + mZoomLevel);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Returning null leaves every view field null. onResume checks mInteractionLayout for this
        // case, while callers of setMaxZoom, setZoomLevel and onBackPressed must avoid it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if (getActivity().isInMultiWindowMode() || getResources().getConfiguration().semDesktopModeEnabled == 1) {
                Log.d(TAG, "onCreateView::MultiWindowMode or DesktopModeEnabled");
                return null;
            }
        }

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        mRootLayout = (ViewGroup) inflater.inflate(R.layout.mirror_main, container, false);

        mRootLayout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.d(TAG, "onSystemUiVisibilityChange::" + (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                // When the navigation bar comes back (the hide flag is cleared), the controls are
                // shown at once and hidden again HIDE_DELAY (5000 ms) later, which puts the bars
                // back in full screen.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    MirrorFragment.this.visibleUI(true);
                    mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_INVISIBLE_UI, HIDE_DELAY);
                }
            }
        });

        mInteractionLayout = mRootLayout.findViewById(R.id.mirror_main_interactionlayout);
        mFrameImage = mRootLayout.findViewById(R.id.mirror_main_frame_image);

        mRecyclerView = mRootLayout.findViewById(R.id.mirror_main_frame_recycler);
        mRecyclerView.setFrameChangedListener(mFrameChangedListener);
        // Passes null when no frame has been saved yet.
        mRecyclerView.setSelectedFrame(SharedPreferencesUtil.loadPreferences(getContext(), SELECTED_FRAME_KEY, null));
        mFrameButton = mRootLayout.findViewById(R.id.mirror_main_frame_button);
        mFrameButton.setOnClickListener(mClick);

        mCameraButton = mRootLayout.findViewById(R.id.mirror_main_camera_button);
        // The button starts disabled, with no click listener and not long-clickable, until
        // enableButton's message arrives.
        mCameraButton.setEnabled(false);
        mCameraButton.setOnLongClickListener(mLongClick);
        mCameraButton.setLongClickable(false);
        mSnapEnable = mRootLayout.findViewById(R.id.mirror_main_snap_button);
        // The snap toggle is unchecked and hidden, but ALLOW_SNAP keeps whatever value it already
        // had.
        mSnapEnable.setChecked(false);
        mSnapEnable.setOnClickListener(mClick);
        mSnapEnable.setVisibility(View.GONE);

        mSeekBar = mRootLayout.findViewById(R.id.mirror_main_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // The detector gets its events from the root touch listener set on the next line.
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
        mRootLayout.setOnTouchListener(mTouchListener);
        return mRootLayout;
    }

    /**
     * May be null; the seek bar and camera click paths check for null before using it.
     */
    public void setCameraControlRequester(CameraControlRequester requester){
        mCameraControlRequester = requester;
    }

    final private int HIDE_DELAY = 5000;
    final private int HANDLER_MESSAGE_VISIBLE_UI = 0;
    final private int HANDLER_MESSAGE_INVISIBLE_UI = 1;
    final private int HANDLER_MESSAGE_ENABLE_CAMERA_BUTTON = 2;
    final private int HANDLER_MESSAGE_DISABLE_CAMERA_BUTTON = 3;
    /**
     * Handles message codes 0 to 3 on the main thread; removeMessages and hasMessages on these
     * codes let the callers cancel or merge pending requests.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MESSAGE_VISIBLE_UI){
                Log.d(TAG, "HANDLER_MESSAGE_VISIBLE_UI::" + mInteractionLayout.getVisible());
                // Checking the current visibility first avoids calling setVisible again when
                // nothing would change.
                if(!mInteractionLayout.getVisible()){
                    mInteractionLayout.setVisible(true);
                }
            }else if (msg.what == HANDLER_MESSAGE_INVISIBLE_UI) {
                Log.d(TAG, "HANDLER_MESSAGE_INVISIBLE_UI::" + mInteractionLayout.getVisible());
                if(mInteractionLayout.getVisible()){
                    mInteractionLayout.setVisible(false);
                }

                // Guards against the fragment being detached, in which case there is no window to
                // put back into full screen.
                if(getActivity() != null && getActivity().getWindow() != null) {
                    View findView = getActivity().getWindow().getDecorView();
                    if (findView != null){
                        findView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
            }else if(msg.what == HANDLER_MESSAGE_ENABLE_CAMERA_BUTTON){
                Log.d(TAG, "enableButton");
                // Enabling also attaches the click listener and restores long-click, which
                // onCreateView had turned off.
                mCameraButton.setEnabled(true);
                mCameraButton.setOnClickListener(mClick);
                mCameraButton.setLongClickable(true);
            }else if(msg.what == HANDLER_MESSAGE_DISABLE_CAMERA_BUTTON){
                Log.d(TAG, "disableButton");
                mCameraButton.setOnClickListener(null);
                mCameraButton.setEnabled(false);
            }
        }
    };

    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "onProgressChanged::" + progress + ", " + fromUser);
            // Only drags by the user send a request; setProgress from setZoomLevel reports
            // fromUser as false, so a zoom level pushed in by the host is not echoed back.
            if (fromUser){
                if(mCameraControlRequester != null) {
                    mCameraControlRequester.onZoomLevelChangeRequester(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStopTrackingTouch");
        }
    };

    MirrorFrameRecyclerView.FrameChangeListener mFrameChangedListener = new MirrorFrameRecyclerView.FrameChangeListener() {
        @Override
        public void onFrameSelected(MirrorFrameData data) {
            Log.d(TAG, "onFrameSelected::" + data);
            SharedPreferencesUtil.savePreferences(getContext(), SELECTED_FRAME_KEY, data.getName());
            // A frame with no overlay resource clears the image instead of leaving the previous
            // frame on screen.
            if (data != null && data.getFrameResourceID() != null) {
                mFrameImage.setImageResource(data.getFrameResourceID());
            }else{
                mFrameImage.setImageBitmap(null);
            }
        }

        @Override
        public void onFrameChanged(MirrorFrameData data) {
        }
    };

    public void enableButton(){
        // Removing the opposite pending message makes the last call win; for example,
        // disableButton followed quickly by enableButton leaves the button enabled.
        mHandler.removeMessages(HANDLER_MESSAGE_DISABLE_CAMERA_BUTTON);
        mHandler.sendEmptyMessage(HANDLER_MESSAGE_ENABLE_CAMERA_BUTTON);
    }

    public void disableButton(){
        mHandler.removeMessages(HANDLER_MESSAGE_ENABLE_CAMERA_BUTTON);
        mHandler.sendEmptyMessage(HANDLER_MESSAGE_DISABLE_CAMERA_BUTTON);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // No view was created in multi-window or desktop mode, so there is nothing to show.
        if (mInteractionLayout == null) {
            return;
        }
        // Skipped when no view exists; otherwise the layout is reset, the status bar hidden, and a
        // hide of the controls scheduled.
        mInteractionLayout.initLayout();

        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        visibleUI(false);
    }

    public void setMaxZoom(int value){
        // Sets both the seek bar range and the clamp used by pinch zoom.
        mMaxZoom = value;
        mSeekBar.setMax(mMaxZoom);
    }

    public void setZoomLevel(int value){
        Log.d(TAG, "setZoomLevel");
        mZoomLevel = value;
        // This setProgress call counts as not from the user, so onProgressChanged sends nothing
        // back to the requester.
        mSeekBar.setProgress(value);
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        // Pending show and hide messages are dropped so that none fire while paused; camera button
        // messages are kept.
        mHandler.removeMessages(HANDLER_MESSAGE_VISIBLE_UI);
        mHandler.removeMessages(HANDLER_MESSAGE_INVISIBLE_UI);
    }

    /**
     * Pinch zoom only reacts while exactly two fingers are down.
     */
    private static final int NUM_POINTER_ALLOWED_FOR_PINCH = 2;
    private int mNumberOfPointer = 0;
    private ScaleGestureDetector mScaleDetector;
    ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener = new SimpleOnScaleGestureListener();
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The count is stored before the event reaches the detector so that the scale
            // callbacks can check it.
            mNumberOfPointer = event.getPointerCount();

            // Any touch on the root closes the frame picker.
            if (mRecyclerView.getVisible()){
                mRecyclerView.setVisible(false);
            }

            if (mScaleDetector != null) {
                try {
                    // IllegalArgumentException thrown by the detector is caught and ignored, so
                    // the touch still returns true.
                    mScaleDetector.onTouchEvent(event);
                }catch (IllegalArgumentException ie){

                }
                if (mScaleDetector.isInProgress()){

                }
            }
            // Returning true consumes every touch; returning false on ACTION_DOWN would stop the
            // later move events that the pinch needs.
            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The touch listener checks mScaleDetector for null, so touches after destroy skip
        // scaling.
        mScaleDetector = null;
        mScaleListener = null;
    }

    /**
     * Returns true when back only closed the open frame picker; false lets the host handle back.
     */
    public boolean onBackPressed(){
        if(mRecyclerView.getVisible()){
            mRecyclerView.setVisible(false);
            return true;
        }

        return false;
    }

    /**
     * Showing happens at once and cancels any pending hide, while hiding waits HIDE_DELAY. The
     * hasMessages checks stop repeated calls from stacking: visibleUI(false) at 0 s and again at 3
     * s still hides at 5 s, because the second call does not restart the timer.
     */
    public void visibleUI(boolean visible){
        if (visible){
            Log.d(TAG, "Remove Invisible Message::" + mHandler.hasMessages(HANDLER_MESSAGE_INVISIBLE_UI));
            mHandler.removeMessages(HANDLER_MESSAGE_INVISIBLE_UI);

            if(!mHandler.hasMessages(HANDLER_MESSAGE_VISIBLE_UI)) {
                Log.d(TAG, "Send Visible Message");
                mHandler.sendEmptyMessage(HANDLER_MESSAGE_VISIBLE_UI);
            }
        }else{
            Log.d(TAG, "Remove Visible Message::" + mHandler.hasMessages(HANDLER_MESSAGE_VISIBLE_UI));
            mHandler.removeMessages(HANDLER_MESSAGE_VISIBLE_UI);

            if(!mHandler.hasMessages(HANDLER_MESSAGE_INVISIBLE_UI)) {
                Log.d(TAG, "Send InVisible Message");
                mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_INVISIBLE_UI, HIDE_DELAY);
            }
        }
    }

    private class SimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * For example, a start of 10 with a scale factor of 1.3 gives 10 + 0.3 * 33 = 19.9, which
         * truncates to 19, and a factor of 0.9 gives 6.7, which truncates to 6.
         */
        private final float SCALE_WEIGHT = 33.0f;//zoom steps per unit change of the scale factor
        private final float SCALE_THRESHOLD = 0.03f;
        private float mPrevScale = 1f;

        private int mStartZoomLevel = 0;
        public SimpleOnScaleGestureListener(){

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Gestures with any other number of fingers are ignored.
            if(mNumberOfPointer != NUM_POINTER_ALLOWED_FOR_PINCH) return false;
            int newZoom = (int) (mStartZoomLevel + ((detector.getScaleFactor() - 1) * SCALE_WEIGHT));

            // Clamps to the range 0 to mMaxZoom, so -0.5 truncates to 0 and anything above the
            // maximum becomes the maximum.
            if (newZoom < 0){
                newZoom = 0;
            }else if (newZoom > mMaxZoom){
                newZoom = mMaxZoom;
            }

            if (newZoom != mZoomLevel) {
                Log.d(TAG, "onScale::" + detector.getScaleFactor());
                // Called without a null check, unlike the seek bar path.
                mCameraControlRequester.onZoomLevelChangeRequester(newZoom);
            }

            // The base class returns false, so the detector treats the event as unhandled and
            // keeps measuring the scale factor from the last handled point, which here is the
            // gesture start, matching the use of mStartZoomLevel as the base.
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleBegin");
            // Returning false makes the detector ignore this gesture, so onScale and onScaleEnd
            // are not called for it.
            if(mNumberOfPointer != NUM_POINTER_ALLOWED_FOR_PINCH) return false;
            // The seek bar position is taken as the zoom that this pinch starts from.
            mStartZoomLevel = mSeekBar.getProgress();
            mPrevScale = 1f;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d(TAG, "onScaleEnd");
            if(mNumberOfPointer != NUM_POINTER_ALLOWED_FOR_PINCH) return;
        }
    }
}
