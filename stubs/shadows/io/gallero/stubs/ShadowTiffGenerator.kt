// Stands in for the native TIFF writer TiffGenerator (tiffgeneration): the JDK's ImageIO TIFF plugin writes the pages.
package io.gallero.stubs

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization
import io.gallero.sdk.tiffgeneration.TiffGenerator
import io.gallero.sdk.tiffgeneration.TiffGeneratorParameters
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * One multi-page TIFF at a time, written as the parameters ask (compression, dpi, binarization
 * filter, user fields), to a file or into a buffer.
 */
@Implements(TiffGenerator::class)
class ShadowTiffGenerator {
    @RealObject
    private lateinit var realGenerator: TiffGenerator

    private var writer: TiffPageWriter? = null
    private var parameters: TiffGeneratorParameters? = null
    private var filePath: String? = null

    @Implementation
    fun initNative(): Result<Unit> {
        ReflectionHelpers.setField(realGenerator, "nativeImplPtr", NativeHandles.put(this))
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {
        writer?.discard()
        writer = null
        NativeHandles.remove(ReflectionHelpers.getField<Long>(realGenerator, "nativeImplPtr"))
    }

    @Implementation
    fun beginGenerationToFileNative(filePath: String, parameters: TiffGeneratorParameters): Result<Unit> {
        begin(parameters)
        this.filePath = filePath
        return Result.Success.UNIT
    }

    @Implementation
    fun beginGenerationToBufferNative(parameters: TiffGeneratorParameters): Result<Unit> {
        begin(parameters)
        this.filePath = null
        return Result.Success.UNIT
    }

    @Implementation
    fun addPageNative(image: ImageRef, binarization: PageBinarization): Result<Unit> {
        val current = writer ?: return Result.IllegalStateError("No TIFF generation has begun")
        val bitmap = when (val result = image.toBitmap()) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        val binarize = when (binarization) {
            PageBinarization.ENABLED -> true
            PageBinarization.DISABLED -> false
            PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET -> parameters?.binarizationFilter != null
        }
        current.addPage(AwtImages.toBufferedImage(bitmap), binarize)
        return Result.Success.UNIT
    }

    @Implementation
    fun endGenerationToFileNative(): Result<Unit> {
        val path = filePath ?: return Result.IllegalStateError("No TIFF generation to a file has begun")
        val bytes = finish() ?: return Result.IllegalStateError("No TIFF generation has begun")
        File(path).writeBytes(bytes)
        return Result.Success.UNIT
    }

    @Implementation
    fun endGenerationToBufferNative(): Result<ByteArray> {
        val bytes = finish() ?: return Result.IllegalStateError("No TIFF generation has begun")
        return Result.Success(bytes)
    }

    private fun begin(parameters: TiffGeneratorParameters) {
        writer?.discard()
        this.parameters = parameters
        writer = TiffPageWriter(
            parameters.compression.name,
            parameters.dpi,
            parameters.jpegQuality,
            parameters.userFields.map { TiffPageWriter.UserField(it.tag, it.value) }
        )
    }

    private fun finish(): ByteArray? {
        val current = writer ?: return null
        writer = null
        return current.finish()
    }
}
