/*
 * Renders each page of a PDF into a bitmap, stores it through the page file storage tagged as
 * imported, and returns the ids the storage hands back, in page order. Page sizing and drawing
 * come from calculatePageSize and renderBitmap, inherited from DefaultPdfImagesExtractor.
 * Cancellation is checked before each page and once more after the renderer is closed. On
 * cancellation or an IOException, every page stored so far is removed before the exception is
 * thrown.
 */
package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import io.gallero.page.PageImageSource
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.exceptions.docprocessing.PdfImportException
import io.gallero.sdk.pdf.DefaultPdfImagesExtractor
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File
import java.io.IOException

class DefaultPdfPagesExtractor(
        val pageFileStorage: PageFileStorage,
        fileIOProcessor: FileIOProcessor
) : DefaultPdfImagesExtractor(fileIOProcessor), PdfPagesExtractor {

    override fun pagesFromPdf(pdfFile: File, scaling: Float, bitmapConfig: Bitmap.Config,
                              cancelCallback: LongOperationCancelCallback?,
                              progressCallback: ProgressCallback?): List<String> {
        val result = mutableListOf<String>()
        try {
            // Opening the file sits inside the outer try, so a failure to open it also becomes a
            // PdfImportException.
            val renderer = PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY))
            try {
                for (index in 0 until renderer.pageCount) {
                    // Breaking only stops rendering; pages already stored stay in result until the
                    // check after the loop removes them.
                    if (cancelCallback != null && cancelCallback.isCanceled) {
                        break
                    }
                    val page = renderer.openPage(index)
                    try {
                        val (width, height) = calculatePageSize(scaling, page)
                        val bitmap = renderBitmap(width, height, bitmapConfig, page)
                        result.add(pageFileStorage.add(bitmap, PageImageSource.IMPORTED))
                        // Freed once it is stored, so only one page's pixels are held at a time.
                        bitmap.recycle()
                    } finally {
                        // PdfRenderer allows a single open page, so each page must be closed
                        // before the next openPage.
                        page.close()
                    }
                    // The index is zero-based; a 3-page PDF reports (0,3), (1,3), (2,3).
                    progressCallback?.onPageProcessed(index, renderer.pageCount)
                }
            } finally {
                renderer.close()
            }
        } catch (e: IOException) {
            result.forEach { pageFileStorage.remove(it) }
            result.clear()
            throw PdfImportException(e.message ?: "Error while converting pdf to pages")
        }
        // Checked again because the break only exits the loop; this also catches a cancel that
        // arrives after the last page, which still discards every rendered page.
        if (cancelCallback != null && cancelCallback.isCanceled) {
            result.forEach { pageFileStorage.remove(it) }
            result.clear()
            throw OperationCancelledException()
        }
        return result
    }
}
