package io.gallero.sdk.pdfgeneration

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import io.gallero.sdk.ocr.Page
import java.io.OutputStream

/**
 * Writes a searchable PDF page by page: each page is the image with an invisible text layer over
 * its words. [beginRender], then [addPage] once per image, then [endRender]; [dispose] frees the
 * writer.
 */
interface IOcrPdfGenerator {

    /**
     * Appends [image] as the next page. Its text layer comes from [sourceOcrPage] when given, else
     * from recognizing the image; the page used is returned.
     */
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

    /**
     * Starts a document that is written to [stream] as configured by [pdfConfig].
     */
    fun beginRender(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit>

    /**
     * Finishes the document. Returns its bytes when it was kept in memory, else an empty array.
     */
    fun endRender(): Result<ByteArray>

    /**
     * Starts a document written to the file at [pdfFilePath].
     */
    @Deprecated("Use beginRenderToFilePath(FileOutputStream(file))")
    fun beginRenderToFilePath(pdfFilePath: String, pdfConfig: PdfConfiguration): Result<Unit>

    /**
     * Starts a document kept in memory; [endRender] returns its bytes.
     */
    @Deprecated("Use beginRenderToFilePath(ByteArrayOutputStream())")
    fun beginRenderToFilePath(pdfConfig: PdfConfiguration): Result<Unit>

    fun dispose()
}
