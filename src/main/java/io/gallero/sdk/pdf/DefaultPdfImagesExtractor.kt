/*
 * Renders each page of a PDF file into its own image file with Android's PdfRenderer and returns
 * the files' URIs in page order. For each page, imageUrlsFromPdf sizes it with calculatePageSize,
 * draws it with renderBitmap and saves it through writeBitmapIntoFile, which hands the bitmap to
 * the injected FileIOProcessor. Cancellation is checked before each page and once more after the
 * loop. On cancellation every file already written is deleted and OperationCancelledException is
 * thrown. IOExceptions from opening or rendering surface as PdfImportException.
 */
package io.gallero.sdk.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.exceptions.docprocessing.PdfImportException
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File
import java.io.IOException
import java.util.Locale

open class DefaultPdfImagesExtractor(
        val fileIOProcessor: FileIOProcessor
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

        try {
            // An unreadable file raises FileNotFoundException, an IOException, so it ends up
            // wrapped as PdfImportException.
            val fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            val renderer = try {
                PdfRenderer(fileDescriptor)
            } catch (e: Exception) {
                // The descriptor is closed here only because no renderer exists to own it;
                // otherwise closing the renderer releases it.
                fileDescriptor.close()
                throw e
            }
            try {
                val pageCount = renderer.pageCount

                for (pageIndex in 0 until pageCount) {
                    // Breaking instead of throwing leaves the pages written so far to be deleted
                    // by the cancellation check after the loop.
                    if (cancelCallback?.isCanceled() == true) {
                        break
                    }
                    val page: PdfRenderer.Page = renderer.openPage(pageIndex)

                    // The nested finally blocks recycle the bitmap and close the page even when
                    // rendering or writing throws, because PdfRenderer allows only one open page
                    // at a time.
                    val file = try {
                        val (pageWidth, pageHeight) = calculatePageSize(scaling, page)
                        val bitmap = renderBitmap(pageWidth, pageHeight, bitmapConfig, page)

                        try {
                            writeBitmapIntoFile(fileIOProcessor, prefix, pageIndex, compression, outputDir, bitmap, quality)
                        } finally {
                            bitmap.recycle()
                        }
                    } finally {
                        page.close()
                    }
                    // A URI is added only after its file was written, so the cleanup after
                    // cancellation deletes just real files.
                    imageFiles.add(Uri.fromFile(file))
                    progressCallback?.onPageProcessed(pageIndex, renderer.pageCount)
                }
            } finally {
                renderer.close()
            }
        } catch (e: IOException) {
            // Only IOException is wrapped; other exceptions propagate unchanged.
            throw PdfImportException(e.message ?: "Error while converting pdf to images")
        }

        // Also catches a cancellation that arrived while the last page was being processed.
        if (cancelCallback?.isCanceled() == true) {
            for (imageFile in imageFiles) {
                File(imageFile.path.toString()).delete()
            }
            imageFiles.clear()
            throw OperationCancelledException()
        }
        return imageFiles
    }

    private fun writeBitmapIntoFile(fileIOProcessor: FileIOProcessor, imageNamePrefix: String, pageIndex: Int, imageCompression: Bitmap.CompressFormat, outputDir: File, bitmap: Bitmap, quality: Int): File {
        // Page numbers in file names are 1-based.
        val imageName = calculateFileName(imageNamePrefix, pageIndex + 1, imageCompression)
        val file = outputDir.resolve(imageName)
        fileIOProcessor.writeImage(bitmap, imageCompression, quality, file)
        return file
    }

    /**
     * For example, prefix "scan", page 1 and JPEG give "scan_1.jpeg".
     */
    fun calculateFileName(prefix: String, pageNumber: Int, format: Bitmap.CompressFormat): String {
        val extension = format.name.lowercase(Locale.ROOT)
        return "${prefix}_$pageNumber.$extension"
    }

    fun renderBitmap(width: Int, height: Int, bitmapConfig: Bitmap.Config, page: PdfRenderer.Page): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, bitmapConfig)
        // Fill the bitmap with white before the page is rendered onto it.
        bitmap.eraseColor(Color.WHITE)
        // With null clip and transform, the page is scaled to fill the whole bitmap.
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        return bitmap
    }

    fun calculatePageSize(scaling: Float, page: PdfRenderer.Page): Pair<Int, Int> {
        // Fractions are truncated: width 595 at scaling 1.5 gives 892.5, which becomes 892.
        val pageWidth = (page.width * scaling).toInt()
        val pageHeight = (page.height * scaling).toInt()
        return Pair(pageWidth, pageHeight)
    }
}
