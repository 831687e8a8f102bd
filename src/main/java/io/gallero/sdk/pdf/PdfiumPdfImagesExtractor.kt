package io.gallero.sdk.pdf

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.exceptions.docprocessing.PdfImportException
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File
import java.util.Locale

/**
 * Renders each page of a PDF with the Pdfium engine into a bitmap and writes it to the output
 * directory through [fileIOProcessor], one file per page in page order.
 */
open class PdfiumPdfImagesExtractor(
    val fileIOProcessor: FileIOProcessor,
    val application: Application
) : PdfImagesExtractor {

    override fun imageUrlsFromPdf(
        pdfFile: File,
        outputDir: File,
        prefix: String,
        compression: Bitmap.CompressFormat,
        quality: Int,
        scaling: Float,
        bitmapConfig: Bitmap.Config,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?
    ): List<Uri> {
        val imageFiles = mutableListOf<Uri>()
        val pageCount = pageCount(pdfFile)
        for (pageIndex in 0 until pageCount) {
            // Checked between pages only, as the page being rendered is always written first.
            if (cancelCallback?.isCanceled() == true) break
            val bitmap = renderPage(pdfFile, pageIndex, scaling, bitmapConfig)
            // File names are one-based: page index 0 with prefix "doc" and JPEG gives "doc_1.jpeg".
            val extension = compression.name.lowercase(Locale.ROOT)
            val file = outputDir.resolve("${prefix}_${pageIndex + 1}.$extension")
            fileIOProcessor.writeImage(bitmap, compression, quality, file)
            bitmap.recycle()
            imageFiles.add(Uri.fromFile(file))
            progressCallback?.onPageProcessed(pageIndex, pageCount)
        }
        // On cancellation the pages already written are deleted, so no partial list is returned.
        if (cancelCallback?.isCanceled() == true) {
            imageFiles.forEach { File(it.path.toString()).delete() }
            throw OperationCancelledException()
        }
        return imageFiles
    }

    /**
     * Returns the number of pages of [pdfFile]; an unreadable file throws [PdfImportException].
     */
    protected fun pageCount(pdfFile: File): Int = when (val result = pageCountNative(pdfFile.absolutePath)) {
        is Result.Success -> result.data
        is Result.Failure -> throw PdfImportException(result.message ?: "Error while reading pdf")
    }

    /**
     * Renders page [pageIndex] of [pdfFile] on white, its size in points times [scaling] giving
     * the bitmap's size in pixels (a 612x792 page at scaling 2 gives 1224x1584).
     */
    protected fun renderPage(pdfFile: File, pageIndex: Int, scaling: Float, bitmapConfig: Bitmap.Config): Bitmap =
        when (val result = renderPageNative(pdfFile.absolutePath, pageIndex, scaling, bitmapConfig)) {
            is Result.Success -> result.data
            is Result.Failure -> throw PdfImportException(result.message ?: "Error while rendering pdf page")
        }

    private external fun pageCountNative(pdfPath: String): Result<Int>

    private external fun renderPageNative(
        pdfPath: String,
        pageIndex: Int,
        scaling: Float,
        bitmapConfig: Bitmap.Config
    ): Result<Bitmap>
}
