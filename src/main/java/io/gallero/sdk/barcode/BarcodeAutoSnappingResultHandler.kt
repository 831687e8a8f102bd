package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.sdk.camera.FrameHandler

/**
 * Result handler for [BarcodeAutoSnappingController]: a frame with barcodes, while the camera is
 * resumed and at least the controller's capture interval after the last shot, makes the
 * controller take a picture.
 */
internal class BarcodeAutoSnappingResultHandler(
    private val controller: BarcodeAutoSnappingController
) : BarcodeScannerFrameHandler.ResultHandler {

    /**
     * Never claims the frame, so the other result handlers still see it.
     */
    override fun handle(result: Result<BarcodeScannerResult>, frame: FrameHandler.Frame): Boolean {
        val found = (result as? Result.Success)?.data?.barcodes?.isNotEmpty() == true
        if (!found || !controller.isResumed.get()) return false
        val now = System.currentTimeMillis()
        if (now - controller.lastCapture < controller.captureInterval.get()) return false
        controller.lastCapture = now
        controller.barcodesScanned()
        return false
    }
}
