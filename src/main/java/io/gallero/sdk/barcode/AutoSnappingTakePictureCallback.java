/*
 * Handles picture-taking events for a shared BarcodeAutoSnappingController: a request does
 * nothing, while a cancellation drops queued main-thread work and clears the shooting flag.
 */
package io.gallero.sdk.barcode;

import io.gallero.sdk.camera.CameraTakePictureCallback;

public final class AutoSnappingTakePictureCallback implements CameraTakePictureCallback {
    public final BarcodeAutoSnappingController controller;

    public AutoSnappingTakePictureCallback(BarcodeAutoSnappingController barcodeAutoSnappingController) {
        this.controller = barcodeAutoSnappingController;
    }

    @Override // io.gallero.sdk.camera.CameraTakePictureCallback
    public void onTakePictureRequested() {
    }

    @Override // io.gallero.sdk.camera.CameraTakePictureCallback
    public void onTakePictureCancelled() {
        // A null token makes the Handler remove every pending callback and message, not just one.
        this.controller.mainThreadHandler.removeCallbacksAndMessages(null);
        this.controller.isAutoSnappingShooting.set(false);
    }
}
