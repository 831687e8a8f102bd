package io.gallero.sdk.barcode

import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.image.ImageRef

/**
 * Picture callback for [BarcodeAutoSnappingController].
 * Once a picture is taken, it clears the controller's pending main-thread callbacks
 * and resets its auto-snapping shooting flag.
 * @param controller - Instance of [BarcodeAutoSnappingController] whose state is reset
 */
internal class BarcodeAutoSnappingPictureCallback(
    private val controller: BarcodeAutoSnappingController
) : PictureCallback {

    override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
        // Passing a null token removes every pending callback and message on this handler, not
        // only the ones related to auto-snapping.
        controller.mainThreadHandler.removeCallbacksAndMessages(null)
        controller.isAutoSnappingShooting.set(false)
    }
}
