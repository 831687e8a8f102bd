package io.gallero.sdk.tiffgeneration

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.PageBinarization

/**
 * Writes a multi-page TIFF page by page, to a file or to a buffer: begin, then [addPage] once per
 * image, then the matching end; [dispose] frees the writer.
 */
interface ITiffGenerator {

    /** Starts a TIFF kept in memory; [endGenerationToBuffer] returns its bytes. */
    fun beginGenerationToBuffer(parameters: TiffGeneratorParameters): Result<Unit>

    /** Starts a TIFF written to the file at [filePath] by [endGenerationToFile]. */
    fun beginGenerationToFile(filePath: String, parameters: TiffGeneratorParameters): Result<Unit>

    /** Appends [image] as the next page, binarized as [binarization] says. */
    fun addPage(image: ImageRef, binarization: PageBinarization): Result<Unit>

    /** Finishes the TIFF started by [beginGenerationToBuffer] and returns its bytes. */
    fun endGenerationToBuffer(): Result<ByteArray>

    /** Finishes the TIFF started by [beginGenerationToFile] and writes the file. */
    fun endGenerationToFile(): Result<Unit>

    fun dispose()
}
