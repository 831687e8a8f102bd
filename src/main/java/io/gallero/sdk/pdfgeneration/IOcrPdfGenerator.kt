package io.gallero.sdk.pdfgeneration

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import io.gallero.sdk.ocr.Page
import java.io.OutputStream

/**
 * Writes images as pages of a PDF with an invisible text layer from OCR. Each added page answers
 * the OCR page laid over it; the source page is optional and the binarization follows the
 * render's configuration unless the caller says otherwise.
 */
interface IOcrPdfGenerator {
    fun addPage(
        image: ImageRef,
        sourceOcrPage: Page? = null,
        binarization: PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
    ): Result<Page>

    @Deprecated("Use addPage(image: ImageRef) with image ref lazy load mode instead")
    fun addPageImagePath(
        imagePath: String,
        sourceOcrPage: Page? = null,
        binarization: PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
    ): Result<Page>

    @Deprecated("Use addPage(image: ImageRef) with image ref lazy load mode instead")
    fun addPageJPEG(
        jpeg: ByteArray,
        sourceOcrPage: Page? = null,
        binarization: PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
    ): Result<Page>

    fun beginRender(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit>

    fun endRender(): Result<ByteArray>

    @Deprecated("Use beginRenderToFilePath(FileOutputStream(file))")
    fun beginRenderToFilePath(pdfFilePath: String, pdfConfig: PdfConfiguration): Result<Unit>

    @Deprecated("Use beginRenderToFilePath(ByteArrayOutputStream())")
    fun beginRenderToFilePath(pdfConfig: PdfConfiguration): Result<Unit>

    /** Frees the native generator; further calls are not allowed. */
    fun dispose()
}
