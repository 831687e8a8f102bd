package io.gallero.sdk.persistence.page.legacy

import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.persistence.page.PageStorage
import java.io.File

/**
 * Class for document page persistence
 */
@Deprecated("Use new Document API instead.")
interface LegacyPageStorage: PageStorage {

    /**
     * Gets root pages directory
     */
    @Throws(FileAccessException::class)
    fun getPagesDirectory(): File

    /**
     * Gets the list of ids of stored pages
     */
    @Throws(FileAccessException::class)
    fun getStoredPages(): List<String>

    /**
     * Gets file for page by id
     */
    @Throws(FileAccessException::class)
    fun getPageDir(pageId: String): File

    /**
     * Gets file for original page image by page id
     */
    @Throws(FileAccessException::class)
    fun getOriginalImage(pageId: String): File

    /**
     * Gets file for original preview page image by page id
     */
    @Throws(FileAccessException::class)
    fun getOriginalImagePreview(pageId: String): File

    /**
     * Gets file for filtered document image by page id
     */
    @Throws(FileAccessException::class)
    fun getDocumentImage(pageId: String): File

    /**
     * Gets file for filtered document image preview by page id
     */
    @Throws(FileAccessException::class)
    fun getDocumentImagePreview(pageId: String): File

    /**
     * Gets file for un-filtered document image by page id
     */
    @Throws(FileAccessException::class)
    fun getUnfilteredDocumentImage(pageId: String): File

    /**
     * Gets file for un-filtered document image preview by page id
     */
    @Throws(FileAccessException::class)
    fun getUnfilteredDocumentImagePreview(pageId: String): File

    /**
     * Gets file for the filtered document image preview by page id & filter
     */
    @Throws(FileAccessException::class)
    fun getFilteredImagePreview(pageId: String, parametricFilter: ParametricFilter): File

    /**
     * Gets files for all preview images of a page.
     */
    @Throws(FileAccessException::class)
    fun getFilteredImagePreviews(pageId: String): List<File>
}
