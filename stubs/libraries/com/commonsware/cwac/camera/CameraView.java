// Stand-in for the camera view of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A view that runs a legacy {@link Camera}: it opens the camera its {@link CameraHost} picks on
 * {@link #onResume()}, shows the preview on a surface and takes pictures for the host. Camera
 * operations run on the camera thread ({@link #qnm}); the methods ending in Sync run them in place.
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements Camera.AutoFocusCallback {

    /** The camera thread's handler. */
    public static final Handler qnm = cameraThreadHandler();

    private static Handler cameraThreadHandler() {
        HandlerThread thread = new HandlerThread("CameraView");
        thread.start();
        return new Handler(thread.getLooper());
    }

    private final SurfaceView surface;
    private CameraHost host;
    private Camera camera;
    private Camera.Size previewSize;
    private int displayOrientation;
    private volatile boolean inPreview;

    public CameraView(Context context) {
        super(context);
        surface = new SurfaceView(context);
        addView(surface);
    }

    public CameraHost getCameraHost() {
        return host;
    }

    public void setHost(CameraHost host) {
        this.host = host;
    }

    /** Opens the host's camera and starts the preview; does nothing without a host or a camera. */
    public void onResume() {
        if (camera != null || host == null) {
            return;
        }
        Integer id = host.getCameraId();
        if (id == null) {
            return;
        }
        camera = Camera.open(id);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        displayOrientation = info.orientation;
        camera.setDisplayOrientation(displayOrientation);
        onCameraOpen(camera);
        startPreview();
    }

    /** Stops the preview and releases the camera. */
    public void onPause() {
        if (camera != null) {
            stopPreviewSync();
            camera.release();
            camera = null;
        }
    }

    /** Told once the camera is open, before the preview starts. */
    public void onCameraOpen(Camera camera) {
    }

    public Camera.Parameters getCameraParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    public void setCameraParameters(final Camera.Parameters parameters) {
        qnm.post(() -> setCameraParametersSync(parameters));
    }

    public void setCameraParametersSync(Camera.Parameters parameters) {
        if (camera != null && parameters != null) {
            camera.setParameters(parameters);
        }
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /** The clockwise rotation of the camera image on screen, in degrees. */
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public boolean isAutoFocusAvailable() {
        return inPreview;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (host != null) {
            host.onAutoFocus(success, camera);
        }
    }

    public void autoFocus() {
        qnm.post(new qnz(this));
    }

    public void cancelAutoFocus() {
        qnm.post(new qnw(this));
    }

    public void startPreview() {
        qnm.post(new qnt(this));
    }

    /** Sizes the preview as the host decides and starts it on the surface. */
    public void startPreviewSync() {
        if (camera == null || host == null) {
            return;
        }
        Camera.Parameters parameters = host.adjustPreviewParameters(camera.getParameters());
        previewSize = host.getPreviewSize(displayOrientation, getWidth(), getHeight(), parameters);
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(surface.getHolder());
        } catch (IOException e) {
            throw new IllegalStateException("Camera preview surface unavailable", e);
        }
        camera.startPreview();
        inPreview = true;
    }

    public void stopPreview() {
        qnm.post(new qne(this));
    }

    void stopPreviewSync() {
        if (camera != null && inPreview) {
            camera.stopPreview();
        }
        inPreview = false;
    }

    void autoFocusSync() {
        if (camera != null && inPreview) {
            camera.autoFocus(this);
        }
    }

    void cancelAutoFocusSync() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public void takePicture(PictureTransaction xact) {
        qnm.post(new qnb(this, xact));
    }

    /** Takes the picture and hands its JPEG bytes to the transaction's host. */
    void takePictureSync(final PictureTransaction xact) {
        if (camera == null || !inPreview) {
            return;
        }
        final CameraHost target = xact.host != null ? xact.host : host;
        inPreview = false;
        camera.takePicture(target.getShutterCallback(), null,
                (data, cam) -> target.saveImage(new qnnd(xact), data, displayOrientation));
    }

    /** Prepares a change to the given zoom index; {@link ZoomTransaction#qny()} applies it. */
    public ZoomTransaction zoomTo(int level) {
        return new ZoomTransaction(camera, level);
    }

    public void setPreviewCallback(final Camera.PreviewCallback callback) {
        qnm.post(() -> setPreviewCallbackSync(callback));
    }

    public void setPreviewCallbackSync(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(callback);
        }
    }

    public void addPreviewCallbackBuffer(final byte[] buffer) {
        qnm.post(() -> addPreviewCallbackBufferSync(buffer));
    }

    public void addPreviewCallbackBufferSync(byte[] buffer) {
        if (camera != null) {
            camera.addCallbackBuffer(buffer);
        }
    }
}
