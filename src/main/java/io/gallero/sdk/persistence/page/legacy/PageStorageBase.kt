/*
 * Builds the file paths of a page's stored images under a pages directory for the deprecated page
 * storage API. Each page gets a subdirectory named by its id, and each image kind gets a fixed
 * file name from PageStorage.ImageType inside it. Every name passes through appendImageExtension,
 * so the settings object decides whether the image format extension is part of the stored names.
 * Only the two listing methods read the disk; the others only compose paths.
 */
package io.gallero.sdk.persistence.page.legacy

import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.persistence.page.PageStorage
import io.gallero.sdk.persistence.page.PageStorageSettings
import java.io.File

/**
 * Subclasses supply getPagesDirectory(), which every path here starts from.
 */
@Suppress("UNUSED", "DeprecatedCallableAddReplaceWith")
@Deprecated(message = "Use new Document API instead.")
abstract class PageStorageBase internal constructor(internal val settings: PageStorageSettings) :
    LegacyPageStorage {
    @Throws(FileAccessException::class)
    override fun getOriginalImage(pageId: String): File {
        // The path is returned whether or not the file exists, so callers must check before
        // reading.
        val originalImageFile: File =
            getPagesDirectory().resolve(pageId)
                .resolve(appendImageExtension(PageStorage.ImageType.ORIGINAL_IMAGE.fileName))
        return originalImageFile
    }

    @Throws(FileAccessException::class)
    override fun getOriginalImagePreview(pageId: String): File {
        val originalImageFile: File =
            getPagesDirectory().resolve(pageId).resolve(
                appendImageExtension(PageStorage.ImageType.ORIGINAL_IMAGE_PREVIEW.fileName)
            )
        return originalImageFile
    }

    @Throws(FileAccessException::class)
    override fun getDocumentImage(pageId: String): File {
        val originalImageFile: File =
            getPagesDirectory().resolve(pageId)
                .resolve(appendImageExtension(PageStorage.ImageType.DOCUMENT_IMAGE.fileName))
        return originalImageFile
    }

    @Throws(FileAccessException::class)
    override fun getDocumentImagePreview(pageId: String): File {
        val docImageFile: File =
            getPagesDirectory().resolve(pageId)
                .resolve(appendImageExtension(PageStorage.ImageType.DOCUMENT_IMAGE_PREVIEW.fileName))
        return docImageFile
    }

    @Throws(FileAccessException::class)
    override fun getFilteredImagePreview(pageId: String, parametricFilter: ParametricFilter): File {
        // One preview per filter class: two filters of the same class with different parameters
        // resolve to the same file.
        val previewName = PageStorage.ImageType.FILTERED_PREVIEW.fileName + parametricFilter.javaClass.name
        val previewFile = getPagesDirectory().resolve(pageId).resolve(appendImageExtension(previewName))
        return previewFile
    }

    @Throws(FileAccessException::class)
    override fun getFilteredImagePreviews(pageId: String): List<File> {
        val pageDir = getPagesDirectory().resolve(pageId)
        // A missing page directory yields an empty list instead of relying on listFiles returning
        // null.
        if (!pageDir.exists()) return listOf()
        // The prefix match finds the preview of every filter class, which is the naming scheme
        // getFilteredImagePreview produces.
        return pageDir.listFiles { _: File, name: String ->
            name.startsWith(PageStorage.ImageType.FILTERED_PREVIEW.fileName)
        }?.asList() ?: listOf()
    }

    @Throws(FileAccessException::class)
    override fun getUnfilteredDocumentImage(pageId: String): File {
        val docImageFile: File = getPagesDirectory().resolve(pageId)
            .resolve(appendImageExtension(PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE.fileName))
        return docImageFile
    }

    @Throws(FileAccessException::class)
    override fun getUnfilteredDocumentImagePreview(pageId: String): File {
        val docImageFile: File =
            getPagesDirectory().resolve(pageId)
                .resolve(appendImageExtension(PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE_PREVIEW.fileName))
        return docImageFile
    }

    @Throws(FileAccessException::class)
    override fun getPageDir(pageId: String): File {
        return getPagesDirectory().resolve(pageId)
    }

    @Throws(FileAccessException::class)
    override fun getStoredPages(): List<String> {
        // Page ids are the entry names in the pages directory; a null result from list(), such as
        // for a missing directory, becomes an empty list.
        return getPagesDirectory().list()?.asList() ?: listOf()
    }

    private fun appendImageExtension(fileName: String): String {
        // Changing this flag changes every resolved name, so files stored under the other setting
        // are no longer found.
        return if (settings.addImageFileFormatExtension) {
            fileName + settings.imageFormat.formatExtension
        } else {
            fileName
        }
    }
}
