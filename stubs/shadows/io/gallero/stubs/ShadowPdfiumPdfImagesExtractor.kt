// Stands in for the native Pdfium engine of PdfiumPdfImagesExtractor (and so PdfiumPdfPagesExtractor): Apache PDFBox reads and renders the pages.
package io.gallero.stubs

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.pdf.PdfiumPdfImagesExtractor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.IOException

/** The page count of a PDF, and a page rendered on white at its size in points times the scaling. */
@Implements(PdfiumPdfImagesExtractor::class)
class ShadowPdfiumPdfImagesExtractor {

    @Implementation
    fun pageCountNative(pdfPath: String): Result<Int> = try {
        Loader.loadPDF(File(pdfPath)).use { Result.Success(it.numberOfPages) }
    } catch (e: IOException) {
        Result.IoError(e.message ?: "Cannot read $pdfPath")
    }

    @Implementation
    fun renderPageNative(pdfPath: String, pageIndex: Int, scaling: Float, bitmapConfig: Bitmap.Config): Result<Bitmap> = try {
        Loader.loadPDF(File(pdfPath)).use { document ->
            if (pageIndex !in 0 until document.numberOfPages) return Result.InvalidArgumentError("No page $pageIndex")
            val image = PDFRenderer(document).renderImage(pageIndex, scaling)
            val bitmap = Bitmap.createBitmap(image.width, image.height, bitmapConfig)
            AwtImages.copyInto(image, bitmap)
            Result.Success(bitmap)
        }
    } catch (e: IOException) {
        Result.IoError(e.message ?: "Cannot read $pdfPath")
    }
}
