/*
 * Builds multipage TIFF output from bitmaps, image refs, URIs, file paths or a document, and
 * returns a Result instead of throwing for most failures. Each entry point first turns its inputs
 * into ImageRef objects. It then calls one of two core paths: generateToFileFromImageRefs streams
 * pages into the target file, and generateAsByteArrayFromImageRefs builds the whole TIFF in
 * memory. When fileIOProcessor.useEncryption is set, callers take the in-memory path and pass the
 * bytes to FileIOProcessor.write, so the generator never writes the file itself. Every call on one
 * manager uses the same TiffGenerator, running begin, one addPage per image, then end on it.
 */
package io.gallero.sdk.tiff

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toFile
import io.gallero.common.Result
import io.gallero.common.ReturnBlockScope
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.PathLoadMode
import io.gallero.sdk.imageprocessing.PageBinarization
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.tiffgeneration.TiffGenerator
import io.gallero.sdk.tiffgeneration.TiffGeneratorParameters
import io.gallero.sdk.util.filterContentUrisAndConvertToImageRefs
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException

/**
 * Refs the manager creates itself, from bitmaps, URIs or paths, are closed after generation
 * through closeImageRefs, both on return and on throw. Refs passed in by the caller are left open.
 */
class TiffGeneratorManager(
        private val context: Context,
        private val fileIOProcessor: FileIOProcessor
) {
    /**
     * The writer is created once, when the manager is built. If creation failed, every generation
     * call returns that same failure, only retyped to the Result type the call needs.
     */
    private val tiffWriterResult: Result<TiffGenerator> = TiffGenerator.createTiffWriter()

    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * The bitmaps are wrapped in refs that this method owns. Binarization stays at its default,
     * because this overload has no binarize parameter.
     */
    fun generateAsByteArrayFromBitmaps(
            images: List<Bitmap>,
            parameters: TiffGeneratorParameters = TiffGeneratorParameters()
    ) : Result<ByteArray> {
        val imageRefs = images.map { ImageRef.fromBitmap(it) }
        val result = try {
            generateAsByteArrayFromImageRefs(imageRefs.toList(), parameters)
        } catch (e: Throwable) {
            // Close errors are attached to the escaping exception as suppressed, so the original
            // error is the one the caller sees.
            closeImageRefs(imageRefs, e)
            throw e
        }
        closeImageRefs(imageRefs, null)
        return result
    }

    /**
     * Pages are written in list order. The caller's refs are not closed here. A failed writer
     * creation or any failed step is returned as a Result.
     */
    fun generateToFileFromImageRefs(
        images: List<ImageRef>,
        targetFile: File,
        parameters: TiffGeneratorParameters = TiffGeneratorParameters(),
        binarize: PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET

    ) : Result<Unit> {
        val writerResult = tiffWriterResult
        if (writerResult !is Result.Success) {
            return writerResult as Result<Unit>
        }
        return try {
            with(ReturnBlockScope()) {
                val tiffWriter = writerResult.data
                try {
                    // A failed begin, addPage or end call stops the sequence at that step, so no
                    // further pages are added. The failure then comes out through the
                    // Result.Failure catch below.
                    tiffWriter.beginGenerationToFile(targetFile.absolutePath, parameters).getOrReturn()
                    images.forEach {
                        tiffWriter.addPage(it, binarize).getOrReturn()
                    }
                    tiffWriter.endGenerationToFile().getOrReturn()
                } catch (e: IOException) {
                    logger.logException(e)
                    // This return is inside the inline with block, so it leaves the whole function
                    // with the IoError.
                    return Result.IoError(e.message ?: "IO error")
                }
                Result.Success(Unit)
            }
        } catch (failure: Result.Failure) {
            failure
        } catch (e: Throwable) {
            Result.UnknownError(e.message ?: "Unknown error")
        }
    }

    /**
     * This runs the same begin, addPage, end sequence against a buffer, and the end call yields
     * the TIFF bytes. For example, three refs mean three addPage calls before
     * endGenerationToBuffer. Unlike the file path, an IOException here becomes UnknownError.
     */
    fun generateAsByteArrayFromImageRefs(
            images: List<ImageRef>,
            parameters: TiffGeneratorParameters = TiffGeneratorParameters(),
            binarize : PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
    ): Result<ByteArray> {
        val writerResult = tiffWriterResult
        if (writerResult !is Result.Success) {
            return writerResult as Result<ByteArray>
        }
        return try {
            with(ReturnBlockScope()) {
                val tiffWriter = writerResult.data
                tiffWriter.beginGenerationToBuffer(parameters).getOrReturn()
                images.forEach { tiffWriter.addPage(it, binarize).getOrReturn() }
                Result.Success(tiffWriter.endGenerationToBuffer().getOrReturn())
            }
        } catch (failure: Result.Failure) {
            failure
        } catch (e: Throwable) {
            Result.UnknownError(e.message ?: "Unknown error")
        }
    }

    /**
     * Content-scheme URIs are loaded through the ContentResolver as lazy buffers. Any other URI is
     * opened by its path as a lazy path image. The ordered refs are then written straight to the
     * file, or, under encryption, built in memory and then written.
     */
    fun generateFromUris(
        sourceImages: List<Uri>,
        sourceFilesEncrypted: Boolean,
        targetFile: File,
        parameters: TiffGeneratorParameters = TiffGeneratorParameters(),
        binarize: PageBinarization = PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
        ): Result<Unit> {
        val result: Result<Unit> = try {
            with(ReturnBlockScope()) {
                val contentUriImageRefs = filterContentUrisAndConvertToImageRefs(context.contentResolver,
                        sourceImages, BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY)).getOrReturn()

                // File pages follow sourceFilesEncrypted, whether or not any content URI is
                // present.
                val encryptionMode = if (sourceFilesEncrypted) EncryptionMode.AUTO else EncryptionMode.DISABLED

                // Every page keeps its place in sourceImages, one content URI image after another.
                // URIs with a null path are dropped without an error.
                val contentRefs = contentUriImageRefs.iterator()
                // This pairing depends on the filter returning one ref per content URI, in input
                // order. For example, [content A, file B, content C] becomes [A', B', C']. If it
                // returns fewer refs, next() throws NoSuchElementException, which ends up as
                // UnknownError.
                val imageRefs = sourceImages.mapNotNull { uri ->
                    if (uri.scheme == "content") contentRefs.next()
                    else uri.path?.let { ImageRef.fromPath(it, PathImageLoadOptions(loadMode = PathLoadMode.LAZY, encryptionMode = encryptionMode)) }
                }

                // The refs are closed only after generation and the encrypted write have both
                // finished, so they stay open for the whole in-memory build.
                if (fileIOProcessor.useEncryption) {
                    // Encrypted output is generated in memory and written through the file processor
                    val writeResult = try {
                        val bytesResult = generateAsByteArrayFromImageRefs(imageRefs.toList(), parameters, binarize)
                        // A failed generation is passed on unchanged. A write that throws is
                        // mapped to Result.Failure or UnknownError here, before the refs are
                        // closed.
                        if (bytesResult is Result.Success) {
                            try {
                                fileIOProcessor.write(bytesResult.data, targetFile)
                                Result.Success(Unit)
                            } catch (failure: Result.Failure) {
                                failure
                            } catch (e: Throwable) {
                                Result.UnknownError(e.message ?: "Unknown error")
                            }
                        } else {
                            bytesResult as Result<Unit>
                        }
                    } catch (e: Throwable) {
                        closeImageRefs(imageRefs, e)
                        throw e
                    }
                    closeImageRefs(imageRefs, null)
                    // If the write result is a failure, it leaves the block and is caught below as
                    // Result.Failure.
                    writeResult.getOrReturn()
                } else {
                    val writeResult = try {
                        generateToFileFromImageRefs(imageRefs.toList(), targetFile, parameters, binarize)
                    } catch (e: Throwable) {
                        closeImageRefs(imageRefs, e)
                        throw e
                    }
                    closeImageRefs(imageRefs, null)
                    writeResult.getOrReturn()
                }
                Result.Success(Unit)
            }
        } catch (failure: Result.Failure) {
            failure
        } catch (e: IOException) {
            Result.IoError(e.message ?: "IO error")
        } catch (e: IllegalStateException) {
            Result.IllegalStateError(e.message ?: "Illegal state error")
        } catch (e: IllegalArgumentException) {
            Result.InvalidArgumentError(e.message ?: "Invalid argument error")
        } catch (e: Throwable) {
            Result.UnknownError(e.message ?: "Unknown error")
        }
        // Only IoError results are logged, whether they came from a thrown IOException or from a
        // failure returned by a callee.
        if (result is Result.IoError) {
            logger.logException(result)
        }
        return result
    }

    /**
     * Each page's documentFileUri must use the file scheme, because toFile accepts only file URIs.
     * Source pages are read as encrypted exactly when the file processor uses encryption. When
     * targetFile is null, the document's tiffUri is used as the target.
     */
    fun generateFromDocument(
            document: Document,
            targetFile: File? = null,
            parameters: TiffGeneratorParameters = TiffGeneratorParameters()
    ) : Result<Unit> {
        return try {
            val sourceImages = document.pages.map { it.documentFileUri.toFile() }
            generateFromFiles(sourceImages, fileIOProcessor.useEncryption, targetFile ?: document.tiffUri.toFile(), parameters)
        } catch (e: IOException) {
            logger.logException(e)
            Result.IoError(e.message ?: "IO error")
        }
    }

    /**
     * With encryption on, the bitmaps go through generateAsByteArrayFromBitmaps, which closes its
     * own refs, and the bytes are then written by the file processor. With encryption off, the
     * refs are created here and closed after the direct file write.
     */
    fun generateFromImages(
        images: List<Bitmap>,
        targetFile: File,
        parameters: TiffGeneratorParameters = TiffGeneratorParameters()
    ) : Result<Unit> {
        try {

            if (fileIOProcessor.useEncryption) {
                val bytesResult = generateAsByteArrayFromBitmaps(images, parameters)
                if (bytesResult !is Result.Success) {
                    // A failed generation returns early, so nothing is written to targetFile.
                    return bytesResult as Result<Unit>
                }
                return try {
                    fileIOProcessor.write(bytesResult.data, targetFile)
                    Result.Success(Unit)
                } catch (failure: Result.Failure) {
                    failure
                } catch (e: Throwable) {
                    Result.UnknownError(e.message ?: "Unknown error")
                }
            }

            val imageRefs = images.map { ImageRef.fromBitmap(it) }
            val result = try {
                generateToFileFromImageRefs(imageRefs.toList(), targetFile, parameters)
            } catch (e: Throwable) {
                closeImageRefs(imageRefs, e)
                throw e
            }
            closeImageRefs(imageRefs, null)
            return result
        } catch (e: IOException) {
            logger.logException(e)
            return Result.IoError(e.message ?: "IO error")
        }
    }

    /**
     * Paths are opened with the default load mode, unlike the lazy mode used for URIs. They are
     * decrypted automatically only when sourceFilesEncrypted is true.
     */
    fun generateFromFiles(
        sourceImages: List<File>,
        sourceFilesEncrypted: Boolean,
        targetFile: File,
        parameters: TiffGeneratorParameters = TiffGeneratorParameters(),
        binarize: PageBinarization =PageBinarization.ENABLED_IF_BINARIZATION_FILTER_SET
    ) :Result<Unit> = try {
        with(ReturnBlockScope()) {
            val imageRefs = sourceImages.map { ImageRef.fromPath(it.absolutePath,
                PathImageLoadOptions(encryptionMode = if (sourceFilesEncrypted) EncryptionMode.AUTO else EncryptionMode.DISABLED)) }

            if (fileIOProcessor.useEncryption) {
                val bytesResult = try {
                    generateAsByteArrayFromImageRefs(imageRefs.toList(), parameters, binarize)
                } catch (e: Throwable) {
                    closeImageRefs(imageRefs, e)
                    throw e
                }
                // Under encryption, the refs are closed before the write. The bytes are already
                // complete at that point, so the write does not need the source images.
                closeImageRefs(imageRefs, null)
                val data = bytesResult.getOrReturn()
                // A throw from the write reaches the catches below and is mapped by type. For
                // example, an IOException becomes IoError, which is not logged here as it is in
                // generateFromUris.
                fileIOProcessor.write(data, targetFile)
            } else {
                val writeResult = try {
                    generateToFileFromImageRefs(imageRefs.toList(), targetFile, parameters, binarize)
                } catch (e: Throwable) {
                    closeImageRefs(imageRefs, e)
                    throw e
                }
                closeImageRefs(imageRefs, null)
                writeResult.getOrReturn()
            }
            Result.Success(Unit)
        }
    } catch (failure: Result.Failure) {
        failure
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    } catch (e: IllegalStateException) {
        Result.IllegalStateError(e.message ?: "Illegal state error")
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: Throwable) {
        Result.UnknownError(e.message ?: "Unknown error")
    }

    // Closes every image ref; close failures are added to the cause as suppressed, or dropped when there is none.
    private fun closeImageRefs(imageRefs: Iterable<ImageRef>, cause: Throwable?) {
        imageRefs.forEach { imageRef ->
            try {
                imageRef.close()
            } catch (closeError: Throwable) {
                // A failed close does not stop the loop, so later refs are still closed.
                cause?.addSuppressed(closeError)
            }
        }
    }
}
