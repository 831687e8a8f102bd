package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File

/**
 * Turns the pages of a PDF file into stored legacy pages, one per PDF page.
 */
interface PdfPagesExtractor {
    /**
     * Renders each page of [pdfFile], [scaling] times its size, and stores it as a page.
     *
     * @return the ids of the stored pages, in the PDF's page order
     */
    fun pagesFromPdf(
        pdfFile: File,
        scaling: Float = DEFAULT_SCALING,
        bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888,
        cancelCallback: LongOperationCancelCallback? = null,
        progressCallback: ProgressCallback? = null,
    ): List<String>

    companion object {
        /**
         * The same scaling as the PDF image extractor's: a 612x792 page becomes 1224x1584.
         */
        const val DEFAULT_SCALING = 2.0f
    }
}
