/*
 * Relays camera pause and resume to a shared BarcodeAutoSnappingController by setting its atomic
 * flags. Pausing also stops any auto-snap shot in progress and resets lastCapture to zero.
 */
package io.gallero.sdk.barcode;

import io.gallero.sdk.camera.CameraStateCallback;

public final class AutoSnappingCameraStateCallback implements CameraStateCallback {
    public final BarcodeAutoSnappingController controller;

    public AutoSnappingCameraStateCallback(BarcodeAutoSnappingController barcodeAutoSnappingController) {
        this.controller = barcodeAutoSnappingController;
    }

    @Override // io.gallero.sdk.camera.CameraStateCallback
    public void onPause() {
        // Cleared on pause so a shot flagged before pausing doesn't stay marked as running after
        // resume.
        this.controller.isAutoSnappingShooting.set(false);
        this.controller.isResumed.set(false);
        this.controller.lastCapture = 0L;
    }

    @Override // io.gallero.sdk.camera.CameraStateCallback
    public void onResume() {
        this.controller.isResumed.set(true);
    }
}
