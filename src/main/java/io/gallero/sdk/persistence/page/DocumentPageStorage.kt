package io.gallero.sdk.persistence.page

import io.gallero.sdk.imageprocessing.ParametricFilter
import java.io.File

/**
 * Locates the files of the pages of a document: each page has its own directory inside the
 * document's pages directory, named by the page id. Only paths are built; nothing is created.
 */
interface DocumentPageStorage : PageStorage {
    fun getPagesDirectory(documentId: String): File

    /** The ids of the pages stored for the document, taken from the directory names. */
    fun getStoredPages(documentId: String): List<String>

    fun getPageDir(pageId: String, documentId: String): File

    fun getOriginalImage(pageId: String, documentId: String): File

    fun getOriginalImagePreview(pageId: String, documentId: String): File

    fun getDocumentImage(pageId: String, documentId: String): File

    fun getDocumentImagePreview(pageId: String, documentId: String): File

    fun getUnfilteredDocumentImage(pageId: String, documentId: String): File

    fun getUnfilteredDocumentImagePreview(pageId: String, documentId: String): File

    fun getFilteredImagePreview(pageId: String, documentId: String, parametricFilter: ParametricFilter): File

    fun getFilteredImagePreviews(pageId: String, documentId: String): List<File>
}
