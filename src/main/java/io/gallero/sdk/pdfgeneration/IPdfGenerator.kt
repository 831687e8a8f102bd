package io.gallero.sdk.pdfgeneration

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import java.io.OutputStream

/**
 * Writes images as pages of a PDF: begin a render, add the pages, end it for the bytes. The
 * binarization defaults to what the render's configuration asks for, so callers that have no
 * opinion of their own pass only the image.
 */
interface IPdfGenerator {
    fun addPage(
        image: ImageRef,
        binarization: PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
    ): Result<Unit>

    @Deprecated("Use addPage(image: ImageRef) with image ref lazy load mode instead")
    fun addPageImagePath(
        imagePath: String,
        binarization: PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
    ): Result<Unit>

    @Deprecated("Use addPage(image: ImageRef) with image ref lazy load mode instead")
    fun addPageJPEG(
        jpeg: ByteArray,
        binarization: PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
    ): Result<Unit>

    fun beginRender(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit>

    @Deprecated("Use beginRenderToFilePath(ByteArrayOutputStream())")
    fun beginRenderToFilePath(pdfConfig: PdfConfiguration): Result<Unit>

    @Deprecated("Use beginRenderToFilePath(FileOutputStream(file))")
    fun beginRenderToFilePath(pdfFilePath: String, pdfConfig: PdfConfiguration): Result<Unit>

    /** Frees the native generator; further calls are not allowed. */
    fun dispose()

    fun endRender(): Result<ByteArray>
}
