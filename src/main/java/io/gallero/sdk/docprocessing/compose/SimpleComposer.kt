/*
 * Composes a PDF from one of several input kinds, either into an empty document's file or into a
 * chosen output file. composeDocument checks that the document is empty, creates a fresh
 * PdfGenerator into shared state, then calls renderDocument. renderDocument opens the output
 * stream, begins rendering, adds pages according to the input's type and ends rendering. Every
 * page source becomes an ImageRef passed to pdfGenerator.addPage, and files are checked for
 * existence first. A Result.Failure from getOrReturn is returned as is, and thrown exceptions are
 * mapped to matching Result error types.
 */
package io.gallero.sdk.docprocessing.compose

import io.gallero.common.Result
import io.gallero.common.ReturnBlockScope
import io.gallero.sdk.entity.Document
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.image.EncryptionMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.PathLoadMode
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.pdfgeneration.PdfGenerator
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException

class SimpleComposer(
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor
) : Composer {
    /**
     * Set by each composeDocument call before rendering. The private add helpers read it, so they
     * work only after that assignment; otherwise Kotlin throws on the uninitialized lateinit.
     */
    private lateinit var pdfGenerator: PdfGenerator

    override fun composeDocument(
        document: Document,
        input: PdfGeneratorInput
    ): Result<Unit> {
        // Only an empty document (size 0) can be composed; any existing pages give an
        // IllegalStateError before a generator is created.
        if (document.size > 0) return Result.IllegalStateError(
            "Document already exists")
        val pdfGeneratorResult = PdfGenerator.createPdfGenerator()
        // If creation fails, its failure result is returned and renderDocument is not reached.
        pdfGenerator = pdfGeneratorResult.getOrNull() ?: return pdfGeneratorResult as Result.Failure

        return renderDocument(document, input)
    }

    @Throws(FileAccessException::class)
    private fun resolvePageFile(page: Page): File {
        val src = File(pageFileStorage.getImageURI(page.pageId, PageFileType.DOCUMENT).path)
        val srcOriginal = File(pageFileStorage.getImageURI(page.pageId, PageFileType.ORIGINAL).path)
        // The processed DOCUMENT image is used when it exists. Otherwise the ORIGINAL path is
        // returned without a check, and addFileAsPage reports it if that file is missing too.
        return if (src.exists()) src else srcOriginal
    }

    private fun addFileAsPage(srcFile: File, inputEncrypted: Boolean): Result<Unit> {
        // A missing file is logged and returned as an IllegalStateError rather than thrown, so
        // callers stop through getOrReturn.
        if (!srcFile.exists()) {
            val message = "PDF page could not be added. Source image file does not exist: ${srcFile.path}"
            LoggerProvider.getLogger().e(TAG, "PDF page could not be added. Source image file does not exist: ${srcFile.path}")
            return Result.IllegalStateError(message)
        }
        // Encrypted input keeps the default load options; plain input loads lazily with encryption
        // disabled.
        val options = if (inputEncrypted) {
            PathImageLoadOptions()
        } else {
            PathImageLoadOptions(loadMode = PathLoadMode.LAZY, encryptionMode = EncryptionMode.DISABLED)
        }
        return pdfGenerator.addPage(ImageRef.fromPath(srcFile.path, options))
    }

    private fun renderDocument(
        document: Document,
        input: PdfGeneratorInput
    ): Result<Unit> {
        return try {
            with(ReturnBlockScope()) {
                // An explicit outputFile overrides the path the store strategy derives from the
                // document id and name.
                val outputFile = input.outputFile ?: documentStoreStrategy.getDocumentFile(
                    docId = document.id,
                    name = document.name
                )
                // use closes the stream after endRender or on any early exit. A null stream skips
                // rendering and yields an IoError naming the file.
                fileIOProcessor.openFileOutputStream(outputFile)?.use { outputStream ->
                    pdfGenerator.beginRender(
                        stream = outputStream,
                        pdfConfig = input.pdfConfig ?: PdfConfiguration.default()
                    ).getOrReturn()

                    // Pages are added in input order. The first failing page stops the loop, so
                    // endRender is never called and that failure is returned.
                    when (input) {
                        is PagesInput ->
                            input.pages.forEach { page ->
                                addDocumentPage(page).getOrReturn()
                            }

                        is UrisInput ->
                            input.uris.forEach { uri ->
                                addFileAsPage(File(uri.path), input.inputEncrypted)
                                    .getOrReturn()
                            }

                        is DocumentInput ->
                            input.document.pages.forEach { page ->
                                addProcessedPage(page).getOrReturn()
                            }

                        is ImageRefsInput ->
                            input.images.forEach { image ->
                                pdfGenerator.addPage(image)
                                    .getOrReturn()
                            }

                        is BitmapInput -> {
                            val bitmap = input.bitmap
                            // The ImageRef is closed by use, and the caller's bitmap is recycled
                            // in finally even when addPage throws. The input bitmap therefore
                            // cannot be reused after composing.
                            val addResult = try {
                                ImageRef.fromBitmap(bitmap).use {
                                    pdfGenerator.addPage(it)
                                }
                            } finally {
                                // Make sure the original bitmap is recycled
                                bitmap.recycle()
                            }
                            addResult.getOrReturn()
                        }
                    }

                    // Called inside use, so the generator finishes writing before the stream is
                    // closed.
                    pdfGenerator.endRender()
                } ?: return Result.IoError(
                    "Cannot open output file stream: ${outputFile.path}"
                )
            }
            Result.Success(Unit)
        } catch (retValue: Result.Failure) {
            retValue
        } catch (error: IOException) {
            Result.IoError(error.message ?: "IO error")
        } catch (error: IllegalStateException) {
            Result.IllegalStateError(error.message ?: "Illegal state error")
        } catch (error: IllegalArgumentException) {
            Result.InvalidArgumentError(error.message ?: "Invalid argument error")
        } catch (@Suppress("TooGenericExceptionCaught") error: Throwable) {
            Result.UnknownError(error.message ?: "Unknown error")
        }
    }

    /**
     * Adds a stored legacy page through resolvePageFile, using the file processor's encryption
     * setting, and maps exceptions the same way renderDocument does.
     */
    private fun addDocumentPage(page: Page): Result<Unit> {
        try {
            with(ReturnBlockScope()) {
                val srcFile = resolvePageFile(page)
                addFileAsPage(srcFile, fileIOProcessor.useEncryption).getOrReturn()
                return Result.Success(Unit)
            }
        } catch (@Suppress("ResultWasNearlySwallowed") retValue: Result.Failure) {
            return retValue
        } catch (error: IOException) {
            return Result.IoError(error.message ?: "IO error")
        } catch (error: IllegalStateException) {
            return Result.IllegalStateError(error.message ?: "Illegal state error")
        } catch (error: IllegalArgumentException) {
            return Result.InvalidArgumentError(error.message ?: "Invalid argument error")
        } catch (@Suppress("TooGenericExceptionCaught") error: Throwable) {
            return Result.UnknownError(error.message ?: "Unknown error")
        }
    }

    /**
     * Adds a processed page from its documentFileUri path; unlike legacy pages, it has no fallback
     * to an original image.
     */
    private fun addProcessedPage(page: io.gallero.sdk.docprocessing.Page): Result<Unit> {
        try {
            with(ReturnBlockScope()) {
                val file = File(page.documentFileUri.path)
                addFileAsPage(file, fileIOProcessor.useEncryption).getOrReturn()
                return Result.Success(Unit)
            }
        } catch (@Suppress("ResultWasNearlySwallowed") retValue: Result.Failure) {
            return retValue
        } catch (error: IOException) {
            return Result.IoError(error.message ?: "IO error")
        } catch (error: IllegalStateException) {
            return Result.IllegalStateError(error.message ?: "Illegal state error")
        } catch (error: IllegalArgumentException) {
            return Result.InvalidArgumentError(error.message ?: "Invalid argument error")
        } catch (@Suppress("TooGenericExceptionCaught") error: Throwable) {
            return Result.UnknownError(error.message ?: "Unknown error")
        }
    }

    companion object {
        private const val TAG = "PDF SimpleComposer"
    }
}
