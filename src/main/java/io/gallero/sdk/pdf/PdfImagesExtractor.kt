package io.gallero.sdk.pdf

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File

interface PdfImagesExtractor {
    enum class Type {
        /**
         * Names two extractor kinds. Nothing in this interface reads it.
         */
        ANDROID_PDF_WRITER, PDFIUM
    }

    /**
     * Extract pages from [pdfFile] as separate images
     * @param outputDir the directory where the extracted images should be saved
     * @param prefix the prefix added to the extracted file names for easier distinguishing images extracted from different PDF files.
     * @param compression the output images format
     * @param quality image compression quality
     * @param scaling scaling factor applied to PDF pages size to get the resulting image size
     * @param bitmapConfig the bitmap config used during extraction. Bitmap.Config.ARGB_8888 is used by default
     * @param cancelCallback cancel operation callback
     * @param progressCallback operation progress callback
     * @return a list of [Uri]s representing the extracted pages
     */
    fun imageUrlsFromPdf(
            pdfFile: File,
            outputDir: File,
            prefix: String,
            compression: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
            quality: Int = DEFAULT_COMPRESSION_QUALITY,
            scaling: Float = DEFAULT_SCALING,
            bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888,
            cancelCallback: LongOperationCancelCallback? = null,
            progressCallback: ProgressCallback? = null
    ): List<Uri>

    /**
     * These are the defaults for imageUrlsFromPdf. Scaling 2.0 turns a 612x792 page into a
     * 1224x1584 bitmap. Quality 90 is on Bitmap.compress's 0–100 scale, which PNG ignores.
     */
    companion object {
        /**
         * Default scaling to be applied on resulting bitmaps.
         */
        private const val DEFAULT_SCALING = 2.0f
        /**
         * Default compression quality.
         */
        private const val DEFAULT_COMPRESSION_QUALITY = 90
    }
}
