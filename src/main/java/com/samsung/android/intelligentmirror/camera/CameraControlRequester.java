package com.samsung.android.intelligentmirror.camera;

/**
 * What the mirror's controls ask of the camera.
 */
public interface CameraControlRequester {
    void requestCloseCamera();
    void onZoomLevelChangeRequester(int zoomLevel);
}
