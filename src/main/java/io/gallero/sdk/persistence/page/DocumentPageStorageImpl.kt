/*
 * Resolves where each image of a page lives on disk, without touching the file system. Every path
 * sits under the document directory from DocumentStorage, in "pages/<pageId>". Each image file
 * name is a PageStorage.ImageType name, optionally followed by the format extension from
 * PageStorageSettings. Directories and files are neither created nor checked here, so a caller
 * must create the page directory before writing to these paths.
 */
package io.gallero.sdk.persistence.page

import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.persistence.document.DocumentStorage
import java.io.File

class DocumentPageStorageImpl(
    private val pageStorageSettings: PageStorageSettings,
    private val documentStorage: DocumentStorage
) : DocumentPageStorage {

    override fun getDocumentImage(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendFormatExtension(PageStorage.ImageType.DOCUMENT_IMAGE.fileName))

    override fun getDocumentImagePreview(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendFormatExtension(PageStorage.ImageType.DOCUMENT_IMAGE_PREVIEW.fileName))

    /**
     * The filter's class name is appended to the FILTERED_PREVIEW name, so there is one preview
     * path per filter class, and two filters of the same class with different parameters resolve
     * to the same file.
     */
    override fun getFilteredImagePreview(pageId: String, documentId: String, parametricFilter: ParametricFilter): File =
        getPageDir(pageId, documentId).resolve(appendFormatExtension(PageStorage.ImageType.FILTERED_PREVIEW.fileName + parametricFilter::class.java.name))

    /**
     * Matching is by name prefix only, so previews of every filter class are returned; listFiles
     * gives null when the page directory does not exist, and that becomes an empty list.
     */
    override fun getFilteredImagePreviews(pageId: String, documentId: String): List<File> =
        getPageDir(pageId, documentId).listFiles { _, name ->
            name.startsWith(PageStorage.ImageType.FILTERED_PREVIEW.fileName)
        }?.asList() ?: emptyList()

    override fun getOriginalImage(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendFormatExtension(PageStorage.ImageType.ORIGINAL_IMAGE.fileName))

    override fun getOriginalImagePreview(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendFormatExtension(PageStorage.ImageType.ORIGINAL_IMAGE_PREVIEW.fileName))

    override fun getPageDir(pageId: String, documentId: String): File =
        getPagesDirectory(documentId).resolve(pageId)

    override fun getPagesDirectory(documentId: String): File =
        documentStorage.getDocumentDir(documentId).resolve("pages")

    /**
     * Each entry name in the pages directory is taken as a page id; a missing directory gives an
     * empty list rather than an error.
     */
    override fun getStoredPages(documentId: String): List<String> =
        getPagesDirectory(documentId).list()?.asList() ?: emptyList()

    override fun getUnfilteredDocumentImage(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(
            appendFormatExtension(
                PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE.fileName
            )
        )

    override fun getUnfilteredDocumentImagePreview(
        pageId: String,
        documentId: String
    ): File = getPageDir(pageId, documentId).resolve(
        appendFormatExtension(
            PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE_PREVIEW.fileName
        )
    )

    private fun appendFormatExtension(imageFileName: String): String {
        // The extension is concatenated exactly as configured, with no separator inserted here,
        // and the same rule applies to every image type so that writers and readers agree on
        // names.
        return if (pageStorageSettings.addImageFileFormatExtension) imageFileName + pageStorageSettings.imageFormat.formatExtension else imageFileName
    }
}
