// Stand-in for the camera host interface of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * Decides, for a {@link CameraView}, which camera opens, with which preview and picture sizes, and
 * receives the pictures taken.
 */
@SuppressWarnings("deprecation")
public interface CameraHost extends Camera.AutoFocusCallback {

    /** What the camera is set up for. */
    enum RecordingHint {
        STILL_ONLY,
        VIDEO_ONLY,
        ANY,
        NONE
    }

    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    Camera.Size getPictureSize(qnnd xact, Camera.Parameters parameters);

    Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters);

    RecordingHint getRecordingHint();

    Camera.ShutterCallback getShutterCallback();

    /** The id of the camera to open, or null when the device has none of the wanted kind. */
    Integer getCameraId();

    boolean useFrontFacingCamera();

    boolean useFullBleedPreview();

    /** Receives a taken picture's JPEG bytes and the clockwise rotation that turns it upright. */
    void saveImage(qnnd xact, byte[] image, int imageOrientation);
}
