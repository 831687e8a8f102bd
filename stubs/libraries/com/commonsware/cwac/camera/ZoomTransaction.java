// Stand-in for the zoom change of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * A change of the camera's zoom index; {@link #qnv} runs once it is applied.
 */
@SuppressWarnings("deprecation")
public final class ZoomTransaction {
    private final Camera camera;
    private final int level;

    /** Runs after the zoom is applied. */
    public Runnable qnv;

    ZoomTransaction(Camera camera, int level) {
        this.camera = camera;
        this.level = level;
    }

    /** Applies the zoom, on the camera thread. */
    public void qny() {
        CameraView.qnm.post(() -> {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(Math.max(0, Math.min(level, parameters.getMaxZoom())));
                    camera.setParameters(parameters);
                }
            }
            if (qnv != null) {
                qnv.run();
            }
        });
    }
}
