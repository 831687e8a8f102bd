package io.gallero.sdk.pdfgeneration

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import java.io.OutputStream

/**
 * Writes a PDF document page by page: [beginRender], then [addPage] once per image, then
 * [endRender]; [dispose] frees the writer.
 */
interface IPdfGenerator {

    /**
     * Appends [image] as the next page. By default the page is binarized only when the PDF
     * configuration names a binarization filter.
     */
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

    /**
     * Starts a document that is written to [stream] as configured by [pdfConfig].
     */
    fun beginRender(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit>

    /**
     * Starts a document kept in memory; [endRender] returns its bytes.
     */
    @Deprecated("Use beginRenderToFilePath(ByteArrayOutputStream())")
    fun beginRenderToFilePath(pdfConfig: PdfConfiguration): Result<Unit>

    /**
     * Starts a document written to the file at [pdfFilePath].
     */
    @Deprecated("Use beginRenderToFilePath(FileOutputStream(file))")
    fun beginRenderToFilePath(pdfFilePath: String, pdfConfig: PdfConfiguration): Result<Unit>

    /**
     * Finishes the document. Returns its bytes when it was kept in memory, else an empty array.
     */
    fun endRender(): Result<ByteArray>

    fun dispose()
}
