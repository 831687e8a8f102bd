package io.gallero.sdk.intelligence

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.GalleroBinarizationFilter
import io.gallero.sdk.ocr.pdf.BitmapBinarizer
import io.gallero.sdk.process.ImageProcessor

/**
 * The [BitmapBinarizer] of the SDK: runs [GalleroBinarizationFilter] through [ImageProcessor], so
 * OCR and PDF pages are binarized exactly as a page with that filter is.
 */
class ImageProcessorBitmapBinarizer : BitmapBinarizer {

    override fun binarizeBitmap(bitmap: Bitmap, recycleSource: Boolean): Result<Bitmap> {
        val result = ImageProcessor(bitmap).applyFilter(GalleroBinarizationFilter()).processedBitmap()
        if (recycleSource && result is Result.Success) bitmap.recycle()
        return result
    }

    override fun binarizeImageRef(image: ImageRef): Result<ImageRef> =
        ImageProcessor(image).applyFilter(GalleroBinarizationFilter()).processedImageRef()
            ?.let { Result.Success(it) }
            ?: Result.InvalidImageRefError("Unable to binarize the image")
}
