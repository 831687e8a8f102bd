/*
 * Wraps a function as a PictureCallback, so each taken picture's image and capture info go
 * straight to that function, unchanged and in the same order.
 */
package io.gallero.sdk.ui_v2.common.camera

import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.camera.PictureCallback
import io.gallero.sdk.image.ImageRef

internal class PictureSnappedCallback(
    private val onPictureSnapped: (ImageRef, CaptureInfo) -> Unit
) : PictureCallback {

    override fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo) {
        onPictureSnapped(image, captureInfo)
    }
}
