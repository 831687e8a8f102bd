/*
 * Builds PDF files from image URIs, ImageRef lists, legacy pages or a source document by wrapping
 * the input in a composer input type and passing it with a Document record to
 * SimpleComposer.composeDocument. Public overloads without an output file make a random UUID id
 * and the name "<id>.pdf", ask DocumentStoreStrategy for the file, and on success replace the Unit
 * result with that file. Each private worker checks the PDF_CREATION license first and returns
 * InvalidLicenseError without composing when it fails. The URI path splits content URIs from path
 * URIs and keeps page order when both kinds appear.
 */
package io.gallero.sdk.pdf

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import io.gallero.common.Result
import io.gallero.common.mapSuccess
import io.gallero.sap.SapManager
import io.gallero.sdk.docprocessing.compose.ImageRefsInput
import io.gallero.sdk.docprocessing.compose.PagesInput
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.docprocessing.compose.UrisInput
import io.gallero.sdk.entity.Document
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.BufferLoadMode
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.PathImageLoadOptions
import io.gallero.sdk.image.PathLoadMode
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.util.FileChooserUtils
import io.gallero.sdk.util.filterContentUrisAndConvertToImageRefs
import java.io.File
import java.util.UUID
import io.gallero.sdk.docprocessing.Document as SourceDocument

/**
 * All collaborators are injected; the class keeps no state of its own between calls, so each call
 * builds a fresh Document record.
 */
class GalleroPdfGenerator(
    private val context: Context,
    private val fileIOProcessor: FileIOProcessor,
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val simpleComposer: SimpleComposer,
    private val sapManager: SapManager
) : PdfGenerator {

    override fun generate(
        imageFileUris: List<Uri>,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration,
    ): Result<File> {
        // pagesCount is the size of the input list, so URIs that are later dropped during
        // resolution are still counted here.
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            pagesCount = imageFileUris.size
        }
        // The file is located from the new id and name; composition writes into it and mapSuccess
        // returns it in place of Unit.
        val outputFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
        return generate(imageFileUris, outputFile, document, sourceFilesEncrypted, pdfConfig)
            .mapSuccess { outputFile }
    }

    override fun generateFromImageRefs(
        images: List<ImageRef>,
        pdfConfig: PdfConfiguration,
    ): Result<File> {
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            pagesCount = images.size
        }
        val outputFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
        return generateFromImageRefs(images, outputFile, pdfConfig)
            .mapSuccess { outputFile }
    }

    override fun generateFromImageRefs(
        images: List<ImageRef>,
        outputFile: File,
        pdfConfig: PdfConfiguration,
    ): Result<Unit> {
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            pagesCount = images.size
        }
        return generateFromImageRefs(images, outputFile, document, pdfConfig)
    }

    private fun generateFromImageRefs(
        images: List<ImageRef>,
        outputFile: File,
        document: Document,
        pdfConfig: PdfConfiguration,
    ): Result<Unit> {
        // Failing the license check returns before anything is composed or written to outputFile.
        if (!sapManager.checkLicenseStatus(Feature.PDF_CREATION)) {
            return Result.InvalidLicenseError()
        }
        return simpleComposer.composeDocument(document, ImageRefsInput(images, pdfConfig, outputFile))
    }

    override fun generate(
        imageFileUris: List<Uri>,
        outputFile: File,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration,
    ): Result<Unit> {
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            pagesCount = imageFileUris.size
        }
        return generate(imageFileUris, outputFile, document, sourceFilesEncrypted, pdfConfig)
    }

    private fun generate(
        imageFileUris: List<Uri>,
        outputFile: File,
        document: Document,
        sourceFilesEncrypted: Boolean,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        if (!sapManager.checkLicenseStatus(Feature.PDF_CREATION)) {
            return Result.InvalidLicenseError()
        }
        // Any Throwable thrown below, including ones rethrown after closing refs, ends in the
        // outer catch and becomes an IoError.
        return try {
            // Try to convert all content URIs to ImageRef
            val resolver = context.contentResolver
            // A conversion Failure is returned unchanged; any other result yields the list of refs
            // made from content URIs, which may be null or empty.
            val imageRefs = when (
                val result = filterContentUrisAndConvertToImageRefs(
                    resolver, imageFileUris,
                    BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY),
                )
            ) {
                is Result.Failure -> return result
                else -> result.getOrNull()
            }

            // Null or empty means no content URI produced a ref. Content URIs are then skipped,
            // and path URIs that FileChooserUtils cannot resolve are dropped by mapNotNull, so the
            // PDF may have fewer pages than imageFileUris.
            if (imageRefs.isNullOrEmpty()) {
                // All image files can be converted to path URIs, as there were no content URIs.
                // Use UrisInput.
                val pathUris = imageFileUris
                    .filterNot { it.scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = false) }
                    .mapNotNull { FileChooserUtils.getPath(context, it, fileIOProcessor) }
                    .mapNotNull { Uri.parse(it) }

                simpleComposer.composeDocument(
                    document,
                    UrisInput(
                        uris = pathUris,
                        inputEncrypted = sourceFilesEncrypted,
                        pdfConfig = pdfConfig,
                        outputFile = outputFile,
                    ),
                )
            } else {
                // At least one content URI was converted to an ImageRef, so use `ImageRefsInput`.
                // Convert the path URIs and keep every page in its order in `imageFileUris`.
                val contentRefs = imageRefs.iterator()
                // Walks imageFileUris in order and gives the n-th content URI the n-th converted
                // ref. For [file a, content b, file c] the list becomes [path ref a, content ref
                // b, path ref c]. A content URI left without a ref, or a path URI whose path is
                // null, adds no page.
                val allRefs = imageFileUris.mapNotNull { uri ->
                    if (uri.scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = false)) {
                        if (contentRefs.hasNext()) contentRefs.next() else null
                    } else {
                        uri.path?.let {
                            ImageRef.fromPath(
                                path = it,
                                options = PathImageLoadOptions(
                                    loadMode = PathLoadMode.LAZY,
                                ),
                            )
                        }
                    }
                }

                // Every ImageRef is closed afterwards, whether generation succeeded or not.
                val composeResult = try {
                    // Goes through the public overload, which builds its own Document record from
                    // allRefs.size and checks the license again; the document passed into this
                    // method is not used on this branch.
                    generateFromImageRefs(
                        images = allRefs.toList(),
                        outputFile = outputFile,
                        pdfConfig = pdfConfig,
                    )
                } catch (throwable: Throwable) {
                    // Every ref is closed before rethrowing; close errors are attached to the
                    // original throwable as suppressed so that it stays the one reported.
                    allRefs.forEach { ref ->
                        try {
                            ref.close()
                        } catch (closeError: Throwable) {
                            throwable.addSuppressed(closeError)
                        }
                    }
                    throw throwable
                }
                // Failures while closing after a completed run do not change the result.
                allRefs.forEach { ref ->
                    try {
                        ref.close()
                    } catch (ignored: Throwable) {
                    }
                }
                // The composer result is returned only after every ref has been closed, so a
                // Failure result also releases the refs.
                composeResult
            }
        } catch (throwable: Throwable) {
            // A throwable without a message still yields an IoError, with the fixed text "IO
            // error".
            Result.IoError(throwable.message ?: "IO error")
        }
    }

    @Deprecated(message = "Use generateFromDocument() instead")
    override fun generate(pages: List<Page>, pdfConfig: PdfConfiguration): Result<File> {
        // Same id, name and file setup as the URI overload, with pagesCount taken from the number
        // of legacy pages.
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            pagesCount = pages.size
        }
        val outputFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
        return generate(pages, outputFile, document, pdfConfig)
            .mapSuccess { outputFile }
    }

    @Deprecated(message = "Use generateFromDocument() instead")
    override fun generate(pages: List<Page>, outputFile: File, pdfConfig: PdfConfiguration): Result<Unit> {
        val document = Document().apply {
            id = UUID.randomUUID().toString()
            name = "$id.pdf"
            pagesCount = pages.size
        }
        return generate(pages, outputFile, document, pdfConfig)
    }

    private fun generate(
        pages: List<Page>,
        outputFile: File,
        document: Document,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        // The license check comes before the pages are copied or composed.
        if (!sapManager.checkLicenseStatus(Feature.PDF_CREATION)) {
            return Result.InvalidLicenseError()
        }
        // toList hands the composer a copy, so later changes to the caller's list do not reach the
        // composer input.
        return simpleComposer.composeDocument(document, PagesInput(pages.toList(), pdfConfig, outputFile))
    }

    /**
     * Id, name and page count come from the source document instead of a new UUID. The output
     * defaults to pdfUri, and androidx toFile throws IllegalArgumentException when that URI is not
     * a file URI.
     */
    override fun generate(document: SourceDocument, pdfConfig: PdfConfiguration): Result<Unit> {
        val legacyDocument = Document().apply {
            id = document.uuid
            name = "${document.uuid}.pdf"
            pagesCount = document.pageCount
        }
        return generate(document, document.pdfUri.toFile(), legacyDocument, pdfConfig)
    }

    override fun generate(
        document: SourceDocument,
        outputFile: File,
        pdfConfig: PdfConfiguration,
    ): Result<Unit> {
        val legacyDocument = Document().apply {
            id = document.uuid
            name = "${document.uuid}.pdf"
            pagesCount = document.pageCount
        }
        return generate(document, outputFile, legacyDocument, pdfConfig)
    }

    private fun generate(
        sourceDocument: SourceDocument,
        outputFile: File,
        legacyDocument: Document,
        pdfConfig: PdfConfiguration
    ): Result<Unit> {
        if (!sapManager.checkLicenseStatus(Feature.PDF_CREATION)) {
            return Result.InvalidLicenseError()
        }
        // One URI per page, in the page order of the source document. The encryption flag comes
        // from fileIOProcessor.useEncryption, because this path has no caller-supplied flag.
        val imageUris = sourceDocument.pages.map { it.documentFileUri }
        return simpleComposer.composeDocument(
            document = legacyDocument,
            input = UrisInput(imageUris, fileIOProcessor.useEncryption, pdfConfig, outputFile),
        )
    }
}
