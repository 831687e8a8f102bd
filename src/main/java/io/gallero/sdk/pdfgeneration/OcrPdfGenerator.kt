package io.gallero.sdk.pdfgeneration

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import io.gallero.sdk.ocr.Page
import java.io.OutputStream

/**
 * An object for generating PDF files with an invisible text layer from OCR information.
 */
class OcrPdfGenerator private constructor(): IOcrPdfGenerator {
    private external fun initNative(): Result<Unit>
    private external fun disposeNative()
    private external fun addPageNative(image: ImageRef, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page>
    private external fun beginRenderNative(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit>
    private external fun endRenderNative(): Result<ByteArray>
    private external fun beginRenderToFilePathNative(pdfFilePath: String?, pdfConfig: PdfConfiguration): Result<Unit>

    private external fun addPageImagePathNative(imagePath: String, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page>

    private external fun addPageJPEGNative(jpeg: ByteArray, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page>

    /**
     * Zero means no native instance is held. dispose frees it only when nonzero and then resets
     * it, so a second dispose call does nothing.
     */
    private var nativeImplPtr: Long = 0

    private fun init(): Result<Unit> {
        return initNative()
    }

    /**
     * this method adds the image with the **optional sourceOcrPage*, which is the
     * OCR page that will be printed on top of the image. Optionally, the image gets automatically
     * binarized (strips color information) before rendering.
     *
     * @param[image]            the image that is added to the PDF document.
     * @param[sourceOcrPage]    the OCR page that will be printed on top of the image.
     * @param[binarization]     Defines whether and how image binarization is applied.
     */
    @Synchronized
    override fun addPage(image: ImageRef, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page> {
        // Every public method is @Synchronized on this instance, so native calls from different
        // threads never interleave on one generator.
        return addPageNative(image, sourceOcrPage, binarization)
    }

    /**
     * Deprecated, use addPage(image: ImageRef) with image ref lazy load mode instead
     */
    @Deprecated("Use addPage(image: ImageRef) with image ref lazy load mode instead")
    @Synchronized
    override fun addPageImagePath(imagePath: String, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page> {
        return addPageImagePathNative(imagePath, sourceOcrPage, binarization)
    }

    /**
     * Deprecated, use addPage(image: ImageRef) with image ref lazy load mode instead
     */
    @Deprecated("Use addPage(image: ImageRef) with image ref lazy load mode instead")
    @Synchronized
    override fun addPageJPEG(jpeg: ByteArray, sourceOcrPage: Page?, binarization: PageBinarization): Result<Page> {
        return addPageJPEGNative(jpeg, sourceOcrPage, binarization)
    }

    /**
     * Begins PDF rendering to the specified [stream].
     */
    @Synchronized
    override fun beginRender(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit> {
        return beginRenderNative(stream, pdfConfig)
    }

    /**
     * Shares the instance lock with beginRender and addPage, so ending a render cannot overlap a
     * page being added.
     */
    @Synchronized
    override fun endRender(): Result<ByteArray> {
        return endRenderNative()
    }

    @Deprecated("Use beginRenderToFilePath(FileOutputStream(file))")
    @Synchronized
    override fun beginRenderToFilePath(pdfFilePath: String, pdfConfig: PdfConfiguration): Result<Unit> {
        return beginRenderToFilePathNative(pdfFilePath, pdfConfig)
    }

    @Deprecated("Use beginRenderToFilePath(ByteArrayOutputStream())")
    @Synchronized
    override fun beginRenderToFilePath(pdfConfig: PdfConfiguration): Result<Unit> {
        // Differs from the overload above only in passing a null path to the native side.
        return beginRenderToFilePathNative(null, pdfConfig)
    }

    @Synchronized
    override fun dispose() {
        // Guarding on the handle makes dispose idempotent and stops disposeNative from running
        // without a native instance.
        if (nativeImplPtr != 0L) {
            disposeNative()
            nativeImplPtr = 0L
        }
    }

    companion object {
        /**
         * Creates OcrPdfGenerator
         *
         */
        @JvmStatic
        fun createOcrPdfGenerator(): Result<OcrPdfGenerator> {
            // The constructor is private, so this factory is the only way to get an instance.
            val ocrPdfGenerator = OcrPdfGenerator()
            // A failed init returns its Failure unchanged, and the half-built generator is
            // dropped. A caller only receives an instance whose init did not fail.
            val initResult = ocrPdfGenerator.init()
            return when (initResult) {
                is Result.Failure -> initResult
                else -> Result.Success(ocrPdfGenerator)
            }
        }
    }
}
