/*
 * Shows the front camera's preview in a TextureView and hosts a MirrorFragment child that asks for
 * zoom and close through CameraControlRequester. Opening needs the fragment resumed and the
 * surface available, so whichever of onResume and onSurfaceTextureAvailable comes second calls
 * openCamera. onOpened then builds the capture session, and onConfigured applies the stored zoom
 * and enables the mirror's buttons. Pause, surface loss, disconnect, device errors and the
 * mirror's request all end in closeCamera. Camera callbacks run on a main-looper handler, so they
 * share the fields with the lifecycle methods on one thread.
 */
package com.samsung.android.intelligentmirror.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.samsung.android.intelligentmirror.app.ui.mirror.MirrorFragment;

import java.util.Collections;

/**
 * Front camera preview with the mirror's controls over it. The camera is open while the fragment
 * is resumed and its preview surface exists.
 */
public class Camera2Fragment extends Fragment implements CameraControlRequester {
    private static final String TAG = "Camera2Fragment";

    /**
     * Zoom levels per 1x of digital zoom: level 10 crops the sensor to half its width and height.
     */
    private static final int ZOOM_LEVELS_PER_X = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private TextureView mTextureView = null;
    private MirrorFragment mMirrorFragment = null;

    /**
     * Non-null from onOpened until closeCamera; openCamera treats it as already open, and
     * onConfigured ignores a session that finishes after it was cleared.
     */
    private CameraDevice mCameraDevice = null;
    private CameraCaptureSession mCaptureSession = null;
    private CaptureRequest.Builder mPreviewRequestBuilder = null;
    /**
     * Set each time a front camera is chosen and read by every zoom request; while it is null no
     * crop is set.
     */
    private Rect mActiveArraySize = null;
    private int mMaxZoomLevel = 0;
    /**
     * The last level applied, clamped to 0..mMaxZoomLevel; closeCamera keeps it, so reopening
     * restores the same zoom.
     */
    private int mZoomLevel = 0;

    public static Camera2Fragment newInstance() {
        return new Camera2Fragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        // The child fragment transaction needs a container id, so the root gets a generated one.
        root.setId(View.generateViewId());
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        root.addView(mTextureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Bundle args = new Bundle();
        args.putInt(MirrorFragment.ZOOM_LEVEL, mZoomLevel);
        mMirrorFragment = MirrorFragment.newInstance(args);
        mMirrorFragment.setCameraControlRequester(this);
        getChildFragmentManager().beginTransaction().add(root.getId(), mMirrorFragment).commit();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTextureView.isAvailable()) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener =
            new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            // A surface that appears while paused does not open the camera; onResume does it
            // later.
            if (isResumed()) {
                openCamera();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            closeCamera();
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    };

    private void openCamera() {
        // Returns when a device is already held or the activity is finishing.
        if (mCameraDevice != null || getActivity().isFinishing()) {
            return;
        }
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Takes the first front-facing camera in the manager's id order; ids without a facing
            // value are skipped.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }
                mActiveArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                // Each 0.1x of digital zoom is one level, truncated: a maximum of 4.0 gives (4.0 -
                // 1) * 10 = 30, 2.55 gives 15, and a missing value or 1.0 gives 0, which pins the
                // crop to the full array.
                mMaxZoomLevel = maxDigitalZoom == null ? 0 : (int) ((maxDigitalZoom - 1f) * ZOOM_LEVELS_PER_X);
                mMirrorFragment.setMaxZoom(mMaxZoomLevel);
                Log.d(TAG, "openCamera::" + cameraId + ", maxZoom " + mMaxZoomLevel);
                manager.openCamera(cameraId, mStateCallback, mHandler);
                return;
            }
            // Without a front camera nothing opens; only this log records it.
            Log.e(TAG, "No front camera");
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "Failed to open the camera", e);
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.d(TAG, "onOpened");
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.d(TAG, "onDisconnected");
            // Both failure paths release through closeCamera; the shown code reopens only from
            // onResume or a newly available surface.
            closeCamera();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.e(TAG, "onError::" + error);
            closeCamera();
        }
    };

    private void startPreview() {
        try {
            // Sizes the buffer to the landscape preview size for the screen's aspect-ratio type;
            // where that type has no size, as for 16:9, the buffer keeps its default size.
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            CameraSetting setting = CameraSetting.createInstance();
            previewSize size = setting.getPreviewSize(setting.getPreviewSizeIndex(getContext()), getContext());
            if (size != null) {
                texture.setDefaultBufferSize(size.width, size.height);
            }
            // The same Surface is the request's target and the session's only output, because a
            // request may target only surfaces the session was configured with.
            Surface surface = new Surface(texture);
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            mCameraDevice.createCaptureSession(Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = session;
                            // Sets the crop for the stored level and issues the first
                            // setRepeatingRequest, which is what starts frames streaming to the
                            // preview.
                            onZoomLevelChangeRequester(mZoomLevel);
                            mMirrorFragment.enableButton();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            // Only logged: no repeating request is sent, so no frames reach the
                            // preview and the buttons are not enabled.
                            Log.e(TAG, "onConfigureFailed");
                        }
                    }, mHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "Failed to start the preview", e);
        }
    }

    private void closeCamera() {
        // The session is closed before its device, and the fields are cleared so openCamera may
        // run again and later zoom requests send nothing.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        mPreviewRequestBuilder = null;
        if (mMirrorFragment != null) {
            mMirrorFragment.disableButton();
        }
    }

    @Override
    public void requestCloseCamera() {
        Log.d(TAG, "requestCloseCamera");
        closeCamera();
    }

    /**
     * Crops the middle of the active array by the level's zoom and reports the level applied.
     */
    @Override
    public void onZoomLevelChangeRequester(int zoomLevel) {
        // Clamps first: with a maximum of 30, 45 becomes 30 and -3 becomes 0; before any camera
        // has opened the maximum is 0, so every level becomes 0.
        mZoomLevel = Math.max(0, Math.min(zoomLevel, mMaxZoomLevel));
        if (mPreviewRequestBuilder != null && mActiveArraySize != null) {
            // For a 4000x3000 array at level 10 the zoom is 2.0, giving a 2000x1500 crop at (1000,
            // 750), that is Rect(1000, 750, 3000, 2250); level 5 gives 1.5 and a 2666x2000 crop at
            // (667, 500).
            float zoom = 1f + (float) mZoomLevel / ZOOM_LEVELS_PER_X;
            int width = (int) (mActiveArraySize.width() / zoom);
            int height = (int) (mActiveArraySize.height() / zoom);
            int left = (mActiveArraySize.width() - width) / 2;
            int top = (mActiveArraySize.height() - height) / 2;
            mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION,
                    new Rect(left, top, left + width, top + height));
        }
        // Without a session only mZoomLevel keeps the request, and onConfigured applies it later.
        if (mCaptureSession != null) {
            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mHandler);
            } catch (CameraAccessException | IllegalStateException e) {
                Log.e(TAG, "Failed to apply the zoom", e);
            }
        }
        // The mirror is told the clamped level, not the requested one, even when no session
        // exists.
        mMirrorFragment.setZoomLevel(mZoomLevel);
    }

    public void dispatchTouchListener(MotionEvent event) {
        if (mMirrorFragment == null || mMirrorFragment.getView() == null) {
            return;
        }
        int action = event.getActionMasked();
        // Down shows the mirror's controls and up hides them; other actions leave them as they
        // are.
        if (action == MotionEvent.ACTION_DOWN) {
            mMirrorFragment.visibleUI(true);
        } else if (action == MotionEvent.ACTION_UP) {
            mMirrorFragment.visibleUI(false);
        }
    }

    public boolean onBackPressed() {
        // Gives the mirror's answer when it has a view, and false before that.
        return mMirrorFragment != null && mMirrorFragment.getView() != null && mMirrorFragment.onBackPressed();
    }
}
