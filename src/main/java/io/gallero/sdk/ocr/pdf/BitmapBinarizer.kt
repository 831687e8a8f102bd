package io.gallero.sdk.ocr.pdf

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * Turns page images black-and-white before OCR and before they go into a PDF, which makes text
 * easier to recognize and the file smaller.
 */
interface BitmapBinarizer {
    /**
     * Returns a new, binarized bitmap. With [recycleSource] the source bitmap is recycled once the
     * result is made, for callers that no longer need it.
     */
    fun binarizeBitmap(bitmap: Bitmap, recycleSource: Boolean): Result<Bitmap>

    /** Returns a new, binarized image; [image] stays the caller's to close. */
    fun binarizeImageRef(image: ImageRef): Result<ImageRef>
}
