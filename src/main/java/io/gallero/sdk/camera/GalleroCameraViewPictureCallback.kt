/*
 * Forwards each taken picture to the view's capture callback, dropping the image and its details.
 */
package io.gallero.sdk.camera

import android.graphics.PointF

import io.gallero.sdk.image.ImageRef

internal class GalleroCameraViewPictureCallback(val view: GalleroCameraView) : BasePictureCallback {

    override fun onPictureTakenInternal(
        image: ImageRef,
        imageOrientation: Int,
        finderRect: List<PointF>,
        isCapturedAutomatically: Boolean)
    {
        // With no capture callback set, this does nothing.
        view.captureCallback?.onImageCaptured()
    }
}
