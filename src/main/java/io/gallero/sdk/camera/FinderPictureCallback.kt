/*
 * Turns a captured frame into a Bitmap for subclasses: it rotates the frame by its orientation,
 * crops it to the finder polygon when one is given, converts the result and passes it to
 * onPictureTaken. The source and intermediate images are closed only after that callback returns.
 */
package io.gallero.sdk.camera

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor
import io.gallero.sdk.util.ImageUtils

abstract class FinderPictureCallback : BasePictureCallback {

    override fun onPictureTakenInternal(image: ImageRef, imageOrientation: Int, finderRect: List<PointF>, isCapturedAutomatically: Boolean) {
        val imageProcessor = GalleroSdkImageProcessor.create()

        // If rotation fails, getOrNull yields null and the crop below falls back to the unrotated
        // image.
        val rotatedCapturedImage = imageProcessor.rotate(image, with(ImageUtils) { imageOrientation.toImageRotation() }).getOrNull()

        // Crop to the finder area only when one is given; otherwise use the rotated image as is
        val finderCapturedImage = if (!finderRect.isEmpty()) {
            val imageContour = finderRect
            imageProcessor.crop(rotatedCapturedImage ?: image, imageContour).getOrNull()
        } else {
            rotatedCapturedImage
        }

        // A failure at any step yields a null bitmap rather than an exception, and the first
        // CaptureInfo argument is always 0 here.
        onPictureTaken(finderCapturedImage?.toBitmap()?.getOrNull(), CaptureInfo(0, isCapturedAutomatically))

        image.close()
        rotatedCapturedImage?.close()
        finderCapturedImage?.close()
    }

    abstract fun onPictureTaken(image: Bitmap?, captureInfo: CaptureInfo)
}
