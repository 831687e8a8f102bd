// Stand-in for the simple camera host of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * A camera host with plain choices: the back camera, the largest preview and picture sizes, no
 * shutter callback, pictures dropped. Hosts override what they decide differently.
 */
@SuppressWarnings("deprecation")
public class qnuj implements CameraHost {
    protected final Context context;

    public qnuj(Context context) {
        this.context = context;
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public Camera.Size getPictureSize(qnnd xact, Camera.Parameters parameters) {
        return largest(parameters.getSupportedPictureSizes());
    }

    /**
     * Returns the largest preview size and ignores orientation and view size; the library's simple
     * host picks the size that best fits the view's aspect ratio.
     */
    @Override
    public Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
        return largest(parameters.getSupportedPreviewSizes());
    }

    @Override
    public RecordingHint getRecordingHint() {
        return RecordingHint.ANY;
    }

    @Override
    public Camera.ShutterCallback getShutterCallback() {
        return null;
    }

    @Override
    public Integer getCameraId() {
        int wanted = useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == wanted) {
                return id;
            }
        }
        return null;
    }

    @Override
    public boolean useFrontFacingCamera() {
        return false;
    }

    @Override
    public boolean useFullBleedPreview() {
        return true;
    }

    /**
     * Drops the image; the library's simple host saves each picture as a JPEG file.
     */
    @Override
    public void saveImage(qnnd xact, byte[] image, int imageOrientation) {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || (long) size.width * size.height > (long) best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }
}
