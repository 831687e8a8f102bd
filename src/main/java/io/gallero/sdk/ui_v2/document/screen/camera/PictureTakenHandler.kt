/*
 * Adapts the view model to a capture callback, so each image and capture-info pair goes to
 * onPictureTaken.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.image.ImageRef

internal class PictureTakenHandler(
    private val viewModel: DocumentCameraViewModel,
) : (ImageRef, CaptureInfo) -> Unit {
    override fun invoke(imageRef: ImageRef, captureInfo: CaptureInfo) {
        viewModel.onPictureTaken(imageRef, captureInfo)
    }
}
