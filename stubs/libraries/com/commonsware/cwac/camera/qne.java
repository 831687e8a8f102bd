// Stand-in for a camera-thread task of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

/** On the camera thread, stops the preview of the view. */
public final class qne implements Runnable {
    private final CameraView view;

    public qne(CameraView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.stopPreviewSync();
    }
}
