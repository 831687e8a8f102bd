// Stand-in for a camera-thread task of the bundled legacy camera library (CWAC-Camera, not served by any registry).
package com.commonsware.cwac.camera;

/** On the camera thread, takes the transaction's picture with the view. */
public final class qnb implements Runnable {
    private final CameraView view;
    private final PictureTransaction xact;

    public qnb(CameraView view, PictureTransaction xact) {
        this.view = view;
        this.xact = xact;
    }

    @Override
    public void run() {
        view.takePictureSync(xact);
    }
}
