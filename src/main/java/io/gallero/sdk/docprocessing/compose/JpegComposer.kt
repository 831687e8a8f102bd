/*
 * Writes a single page straight into a document's stored file, copying or encoding an image
 * instead of building a PDF. composeDocument first rejects any input whose size is not 1, then
 * switches on the input type. Each branch writes to the file that documentStoreStrategy returns
 * for the document's id and name. Copies overwrite an existing file, and the input's pdfConfig and
 * outputFile are not read. Exceptions are turned into matching Result errors instead of escaping.
 */
package io.gallero.sdk.docprocessing.compose

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.entity.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import java.io.File
import java.io.IOException

class JpegComposer(private val documentStoreStrategy: DocumentStoreStrategy, private val pageFileStorage: PageFileStorage) :
    Composer {

    override fun composeDocument(
        document: Document,
        input: PdfGeneratorInput
    ): Result<Unit> {
        // Every branch reads only element 0, so exactly one page is required; for example, a
        // PagesInput with 3 pages returns IllegalStateError before any file is touched.
        if (input.size != 1) {
            return Result.IllegalStateError("Composer can only take 1 page")
        }
        return try {
            when (input) {
                is PagesInput -> copyDocumentPageToDocument(document, input.pages[0])
                is UrisInput -> {
                    val dst = documentStoreStrategy.getDocumentFile(document.id, document.name)
                    val path = input.uris[0].path
                    // When the URI has no path, nothing is copied and the call still returns
                    // Success.
                    if (path != null) {
                        File(path).copyTo(dst, true)
                    }
                }
                is BitmapInput -> writeBitmapToDocument(document, input.bitmap)
                is DocumentInput -> copyPageToDocument(document, input.document.pages[0])
                is ImageRefsInput -> saveImageToDocument(document, input.images[0])
            }
            Result.Success(Unit)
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
    }

    private fun copyDocumentPageToDocument(internalDocument: Document, it: Page) {
        val processedImage = pageFileStorage.getImageURI(it.pageId, PageFileType.DOCUMENT).run { File(this.path) }
        val originalImage = pageFileStorage.getImageURI(it.pageId, PageFileType.ORIGINAL).run { File(this.path) }

        // Prefers the processed DOCUMENT image and falls back to the ORIGINAL image when the
        // processed file does not exist on disk.
        val source = if (processedImage.exists()) processedImage else originalImage
        source.copyTo(documentStoreStrategy.getDocumentFile(internalDocument.id, internalDocument.name), true)
    }

    /**
     * Uses the same processed-then-original fallback, but for docprocessing pages, which expose
     * their file URIs directly.
     */
    private fun copyPageToDocument(internalDocument: Document, it: io.gallero.sdk.docprocessing.Page) {
        val processedImage = File(it.documentFileUri.path)
        val originalImage = File(it.originalFileUri.path)
        val source = if (processedImage.exists()) processedImage else originalImage

        source.copyTo(documentStoreStrategy.getDocumentFile(internalDocument.id, internalDocument.name), true)
    }

    private fun writeBitmapToDocument(internalDocument: Document, bitmap: Bitmap) {
        val dst = documentStoreStrategy.getDocumentFile(internalDocument.id, internalDocument.name)
        // Encodes as JPEG at quality 100 over any existing file; use closes the stream even if
        // compress throws.
        dst.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    private fun saveImageToDocument(internalDocument: Document, imageRef: ImageRef) {
        val dstPath = documentStoreStrategy.getDocumentFile(internalDocument.id, internalDocument.name).absolutePath
        // ImageRef writes the image itself to the absolute destination path.
        imageRef.saveImage(dstPath)
    }
}
