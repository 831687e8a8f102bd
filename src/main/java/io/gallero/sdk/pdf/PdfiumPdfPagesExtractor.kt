/*
 * Reuses the inherited Pdfium page count and rendering, both of which throw PdfImportException on
 * an unreadable file or page. Each rendered bitmap is handed to the page storage, and the strings
 * it returns are collected in page order.
 */
package io.gallero.sdk.pdf

import android.app.Application
import android.graphics.Bitmap
import io.gallero.page.PageImageSource
import io.gallero.sdk.docprocessing.PdfPagesExtractor
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File

/**
 * Imports each page of a PDF, rendered with the Pdfium engine, as a page of [pageFileStorage].
 */
class PdfiumPdfPagesExtractor(
    val pageFileStorage: PageFileStorage,
    fileIOProcessor: FileIOProcessor,
    application: Application
) : PdfiumPdfImagesExtractor(fileIOProcessor, application), PdfPagesExtractor {

    override fun pagesFromPdf(
        pdfFile: File,
        scaling: Float,
        bitmapConfig: Bitmap.Config,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?
    ): List<String> {
        val result = mutableListOf<String>()
        val pageCount = pageCount(pdfFile)
        for (index in 0 until pageCount) {
            // Checked only before each page, so a page already being rendered is still stored
            // before the loop stops.
            if (cancelCallback?.isCanceled() == true) break
            val bitmap = renderPage(pdfFile, index, scaling, bitmapConfig)
            result.add(pageFileStorage.add(bitmap, PageImageSource.IMPORTED))
            // The bitmap is recycled as soon as add returns and is not touched after this line.
            bitmap.recycle()
            // Indexes are zero-based: a 3-page PDF reports 0, 1 and 2, each with pageCount 3.
            progressCallback?.onPageProcessed(index, pageCount)
        }
        // On cancellation every page already stored is removed, so no partial list is returned.
        if (cancelCallback?.isCanceled() == true) {
            result.forEach { pageFileStorage.remove(it) }
            throw OperationCancelledException()
        }
        return result
    }
}
