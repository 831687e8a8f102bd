// Stand-in for a camera-thread task of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

/** On the camera thread, starts the preview of the view. */
public final class qnt implements Runnable {
    private final CameraView view;

    public qnt(CameraView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.startPreviewSync();
    }
}
