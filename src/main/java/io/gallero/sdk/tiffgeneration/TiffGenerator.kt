/*
 * Wraps a native TIFF writer behind ITiffGenerator, and each public call forwards to a matching
 * external function. Instances come only from createTiffWriter, which runs native initialization
 * first. Every public method is synchronized on the instance, so calls on one generator never
 * interleave across threads. The Kotlin code only reads nativeImplPtr or sets it to zero, and
 * dispose checks it so that disposeNative runs at most once per nonzero value.
 */
package io.gallero.sdk.tiffgeneration

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization

/*******************************************************************************************************
 *
 * Class for generating a TIFF image from the input images.
 *
 * Usage: call `beginGenerationToBuffer()` or `beginGenerationToFile()`, then `addPage()` for each page,
 * then the matching `endGenerationToBuffer()` or `endGenerationToFile()`, and finally `dispose()`.
 *
 *******************************************************************************************************/
class TiffGenerator private constructor() : ITiffGenerator {

    /**
     * Zero means there is no live native state; this class itself only ever resets it to zero.
     */
    private var nativeImplPtr: Long = 0

    /**
     * This initializes the TIFF writer.
     */
    private fun init(): Result<Unit> {
        return initNative()
    }
    @Synchronized
    override fun beginGenerationToBuffer(parameters: TiffGeneratorParameters): Result<Unit> {
        return beginGenerationToBufferNative(parameters)
    }

    @Synchronized
    override fun beginGenerationToFile(filePath: String, parameters: TiffGeneratorParameters): Result<Unit> {
        return beginGenerationToFileNative(filePath, parameters)
    }

    @Synchronized
    override fun addPage(image: ImageRef, binarization: PageBinarization): Result<Unit> {
        return addPageNative(image, binarization)
    }

    @Synchronized
    override fun endGenerationToBuffer(): Result<ByteArray> {
        return endGenerationToBufferNative()
    }

    @Synchronized
    override fun endGenerationToFile(): Result<Unit> {
        return endGenerationToFileNative()
    }

    @Synchronized
    override fun dispose() {
        // A second dispose, or one made when there is no native state, does nothing.
        if (nativeImplPtr != 0L) {
            disposeNative()
            nativeImplPtr = 0
        }
    }

    private external fun initNative(): Result<Unit>
    private external fun beginGenerationToBufferNative(parameters: TiffGeneratorParameters): Result<Unit>
    private external fun beginGenerationToFileNative(filePath: String, parameters: TiffGeneratorParameters): Result<Unit>
    private external fun addPageNative(image: ImageRef, binarization: PageBinarization): Result<Unit>
    private external fun endGenerationToBufferNative(): Result<ByteArray>
    private external fun endGenerationToFileNative(): Result<Unit>
    private external fun disposeNative()

    companion object {

        // The private constructor makes this the only way to get an instance, and a writer is
        // returned only after init has succeeded.
        @JvmStatic
        fun createTiffWriter(): Result<TiffGenerator> {
            val writer = TiffGenerator()
            val result = writer.init()
            // On failure the init error is passed through unchanged, and the new writer is not
            // handed out.
            if (result is Result.Failure) {
                return result
            }
            return Result.Success(writer)
        }
    }
}
