// Stand-in for a camera-thread task of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

/** On the camera thread, cancels auto focus of the view. */
public final class qnw implements Runnable {
    private final CameraView view;

    public qnw(CameraView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.cancelAutoFocusSync();
    }
}
