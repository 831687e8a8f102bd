package io.gallero.sdk.camera

import android.graphics.PointF
import io.gallero.sdk.image.ImageRef

/**
 * A picture callback that only needs the image and its [CaptureInfo]; the finder corners are
 * dropped.
 */
interface PictureCallback : BasePictureCallback {

    fun onPictureTaken(image: ImageRef, captureInfo: CaptureInfo)

    override fun onPictureTakenInternal(
        image: ImageRef,
        imageOrientation: Int,
        finderRect: List<PointF>,
        isCapturedAutomatically: Boolean,
    ) {
        onPictureTaken(image, CaptureInfo(imageOrientation, isCapturedAutomatically))
    }
}
