/*
 * Wraps a native PDF renderer behind a Kotlin object: each public method is synchronized on the
 * instance and forwards to an external function, returning its Result unchanged. Instances are
 * made only through createPdfGenerator, which runs the native init first. dispose releases the
 * native side once and resets the pointer field.
 */
package io.gallero.sdk.pdfgeneration

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import java.io.OutputStream

class PdfGenerator private constructor() : IPdfGenerator {
    /**
     * Zero means there is nothing to release; dispose checks this value and sets it back to zero
     * after releasing.
     */
    var nativeImplPtr: Long = 0

    private fun init(): Result<Unit> {
        return initNative()
    }

    /**
     * The instance lock makes calls from different threads on one generator run one at a time,
     * including dispose.
     */
    @Synchronized
    override fun addPage(image: ImageRef, binarization: PageBinarization): Result<Unit> {
        return addPageNative(image, binarization)
    }

    @Synchronized
    @Deprecated("Use addPage(image: ImageRef) with image ref lazy load mode instead")
    override fun addPageImagePath(imagePath: String, binarization: PageBinarization): Result<Unit>{
        return addPageImagePathNative(imagePath, binarization)
    }

    @Synchronized
    @Deprecated("Use addPage(image: ImageRef) with image ref lazy load mode instead")
    override fun addPageJPEG(jpeg: ByteArray, binarization: PageBinarization): Result<Unit> {
        return addPageJPEGNative(jpeg, binarization)
    }

    @Synchronized
    override fun beginRender(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit> {
        return beginRenderNative(stream, pdfConfig)
    }

    @Synchronized
    @Deprecated("Use beginRenderToFilePath(ByteArrayOutputStream())")
    override fun beginRenderToFilePath(pdfConfig: PdfConfiguration): Result<Unit> {
        // This overload passes a null path to the same native call that the path overload uses.
        return beginRenderToFilePathNative(null, pdfConfig)
    }

    @Synchronized
    @Deprecated("Use beginRenderToFilePath(FileOutputStream(file))")
    override fun beginRenderToFilePath(pdfFilePath: String, pdfConfig: PdfConfiguration): Result<Unit> {
        return beginRenderToFilePathNative(pdfFilePath, pdfConfig)
    }

    @Synchronized
    override fun dispose() {
        // This guard makes repeated dispose calls harmless, because the second call finds zero and
        // skips the native release.
        if (nativeImplPtr != 0L) {
            disposeNative()
            nativeImplPtr = 0
        }
    }

    @Synchronized
    override fun endRender(): Result<ByteArray> {
        return endRenderNative()
    }

    private external fun addPageImagePathNative(imagePath: String, binarization: PageBinarization): Result<Unit>

    private external fun addPageJPEGNative(jpeg: ByteArray, binarization: PageBinarization): Result<Unit>

    private external fun addPageNative(image: ImageRef, binarization: PageBinarization): Result<Unit>

    private external fun beginRenderNative(stream: OutputStream, pdfConfig: PdfConfiguration): Result<Unit>

    private external fun beginRenderToFilePathNative(pdfFilePath: String?, pdfConfig: PdfConfiguration): Result<Unit>

    private external fun disposeNative()

    private external fun endRenderNative(): Result<ByteArray>

    private external fun initNative(): Result<Unit>

    companion object {
        @JvmStatic
        fun createPdfGenerator(): Result<PdfGenerator> {
            val res = PdfGenerator()
            val errCode = res.init()
            // A failed native init is returned as is, so callers get a generator object only after
            // init succeeds.
            return if (errCode is Result.Failure) {
                errCode
            } else {
                Result.Success(data = res)
            }
        }
    }
}
