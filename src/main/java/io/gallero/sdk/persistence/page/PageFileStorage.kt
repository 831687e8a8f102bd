/*
 * Routes page image writes, reads, deletions and URI lookups for a document to the right file.
 * Creating a page is passed entirely to pageStorageProcessor. Most other operations first ask
 * pageStorage for the File that matches a page id, a document id and a PageFileType. That File is
 * then handed to pageStorageProcessor to write, to fileIOProcessor to decode or to Uri.fromFile,
 * or its directory is deleted. The removal methods treat each child of a document's pages
 * directory as one page, named by its page id. No state is kept beyond the three collaborators
 * passed to the constructor.
 */
package io.gallero.sdk.persistence.page

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.gallero.page.PageData
import io.gallero.page.PageImageSource
import io.gallero.sdk.exceptions.crypto.SourceFileDoesNotExistException
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.io.File

/**
 *  Used for processing Page data and save files in a correct way.
 */
class PageFileStorage(
        private val pageStorageProcessor: DocumentPageStorageProcessor,
        val pageStorage: DocumentPageStorage,
       private val fileIOProcessor: FileIOProcessor
) {

    /**
     * Fills in the default configuration and resolves to the ByteArray overload below.
     */
    internal fun add(image: ByteArray, documentId: String): PageData =
            add(image, PageStorageProcessor.Configuration.DEFAULT(), documentId)

    internal fun add(image: Bitmap, documentId: String): PageData =
            add(image, PageStorageProcessor.Configuration.DEFAULT(), documentId)

    /**
     * Every add overload ends in this method or one of its siblings. Each forwards image,
     * configuration and documentId unchanged to pageStorageProcessor.createPage, which produces
     * the returned PageData.
     */
    internal fun add(image: ByteArray,
                     configuration: PageStorageProcessor.Configuration =
                             PageStorageProcessor.Configuration.DEFAULT(), documentId: String
    ): PageData =
            pageStorageProcessor.createPage(image, configuration, documentId)

    internal fun add(
            image: Bitmap,
            configuration: PageStorageProcessor.Configuration =
                    PageStorageProcessor.Configuration.DEFAULT(), documentId: String
    ): PageData =
            pageStorageProcessor.createPage(image, configuration, documentId)

    internal fun add(
            image: ImageRef,
            configuration: PageStorageProcessor.Configuration =
                    PageStorageProcessor.Configuration.DEFAULT(), documentId: String
    ): PageData =
            pageStorageProcessor.createPage(image, configuration, documentId)

    internal fun add(
            image: Uri,
            configuration: PageStorageProcessor.Configuration =
                    PageStorageProcessor.Configuration.DEFAULT(), documentId: String

    ): PageData =
            pageStorageProcessor.createPage(image, configuration, documentId)


    /**
     * Builds a Configuration whose only explicit field is pageImageSource, so the other fields
     * keep their defaults.
     */
    internal fun add(image: ByteArray, pageImageSource: PageImageSource, documentId: String): PageData =
            add(image, configuration = PageStorageProcessor.Configuration(pageImageSource = pageImageSource), documentId)

    internal fun add(
            image: ImageRef,
            pageImageSource: PageImageSource,
            documentId: String,
            ): PageData =
            add(image, configuration = PageStorageProcessor.Configuration(pageImageSource = pageImageSource), documentId)

    internal fun add(image: Bitmap, pageImageSource: PageImageSource, documentId: String): PageData =
            add(image, configuration = PageStorageProcessor.Configuration(pageImageSource = pageImageSource), documentId)

    /**
     * Overwrites one stored image of an existing page in place, and type selects which of the
     * three files is replaced. compressionEnabled is passed through to the save call unchanged.
     */
    internal fun setImageForId(
            image: ByteArray,
            existingPageId: String,
            documentId: String,
            type: PageFileType,
            compressionEnabled: Boolean = true
    ) {
        
        // This when is used as an expression, so it must cover every PageFileType. A new type
        // therefore needs a branch here and in each sibling method.
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId, documentId)

            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId, documentId)

            PageFileType.UNFILTERED_DOCUMENT -> 
                pageStorage.getUnfilteredDocumentImage(existingPageId, documentId)
        }
        // Only the document image has a preview that must be regenerated
        val previewFileFile = when (type) {
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId, documentId)
            else -> null
        }

        // The main file is written before the preview. If this save throws, createPreviewTo is
        // never reached and the old preview stays on disk.
        pageStorageProcessor.saveByteArrayTo(file, image, compressionEnabled)

        if (previewFileFile != null) {
            // The preview is built from the same input bytes, not by reading back the file just
            // saved.
            pageStorageProcessor.createPreviewTo(targetFile = previewFileFile, image = image)
        }

    }

    /**
     * Bitmap variant of the method above, with the same file selection and preview rule;
     * saveBitmapTo does the write.
     */
    internal fun setImageForId(
            image: Bitmap,
            existingPageId: String,
            documentId: String,
            type: PageFileType,
            compressionEnabled: Boolean = true
    ) {
        
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId, documentId)

            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId, documentId)

            PageFileType.UNFILTERED_DOCUMENT -> 
                pageStorage.getUnfilteredDocumentImage(existingPageId, documentId)
        }
        val previewFileFile = when (type) {
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId, documentId)
            else -> null
        }

        pageStorageProcessor.saveBitmapTo(file, image, compressionEnabled)

        if (previewFileFile != null) {
            pageStorageProcessor.createPreviewTo(targetFile = previewFileFile, image = image)
        }
    }


    /**
     * ImageRef variant, with the same file selection and preview rule; saveImageRefTo does the
     * write.
     */
    internal fun setImageForId(image: ImageRef, existingPageId: String, documentId: String, type: PageFileType, compressionEnabled: Boolean = true){
        
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId, documentId)

            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId, documentId)

            PageFileType.UNFILTERED_DOCUMENT ->
                pageStorage.getUnfilteredDocumentImage(existingPageId, documentId)
        }
        val previewFileFile = when (type) {
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId, documentId)
            else -> null
        }

        pageStorageProcessor.saveImageRefTo(file, image, compressionEnabled)

        if (previewFileFile != null) {
            pageStorageProcessor.createPreviewTo(targetFile = previewFileFile, image = image)
        }
    }

    internal fun getStoredPages(documentId: String): List<String> = pageStorage.getStoredPages(documentId)

    /**
     * Deletes the page's whole directory. A missing directory counts as success, so removing the
     * same page twice returns true both times. A false result means deleteRecursively could not
     * remove everything, and part of the page may remain on disk.
     */
    internal fun remove(pageId: String, documentId: String): Boolean {
        val removedDir = pageStorage.getPageDir(pageId, documentId)
        if (!removedDir.exists()) return true

        return removedDir.deleteRecursively()
    }

    /**
     * Same rule as remove, applied to the document's entire pages directory, which is deleted
     * together with all its pages.
     */
    internal fun removeAll(documentId: String): Boolean {
        val removedDir = pageStorage.getPagesDirectory(documentId)
        if (!removedDir.exists()) return true

        return removedDir.deleteRecursively()
    }

    /**
     * Deletes only the children of the pages directory whose name appears in pageIds. Ids without
     * a folder are ignored, and a failed deletion is not reported. Example: folders a, b and c
     * with pageIds [b, x] leave a and c.
     */
    internal fun removeAll(pageIds: List<String>, documentId: String) {
        val pagesParent = pageStorage.getPagesDirectory(documentId)

        if (pagesParent.exists()) {
            val unneededPages = pagesParent.listFiles()
                    ?.filter { pageIds.contains(it.name) }

            unneededPages?.forEach { singlePage -> singlePage.deleteRecursively() }
        }
    }

    /**
     * Keeps the listed pages and deletes every other child, including any entry that is not a page
     * folder. There is no exists check here: listFiles returns null for a missing directory, and
     * the ?. chain then does nothing. Example: folders a, b and c with pageIds [b] delete a and c,
     * and an empty list deletes everything.
     */
    internal fun removeAllExcept(pageIds: List<String>, documentId: String) {
        val pagesParent = pageStorage.getPagesDirectory(documentId)

        val unneededPages = pagesParent.listFiles()
                ?.filter { pageIds.contains(it.name) == false }

        unneededPages?.forEach { it.deleteRecursively() }
    }

    /**
     * Decodes the full-size image of the chosen type through fileIOProcessor, and options is
     * forwarded unchanged.
     */
    @Throws(SourceFileDoesNotExistException::class)
    fun getImage(
            pageId: String,
            documentId: String,
            type: PageFileType,
            options: BitmapFactory.Options? = null
    ): Bitmap? = when (type) {
        PageFileType.ORIGINAL -> {
            val imageFile = pageStorage.getOriginalImage(pageId, documentId)
            fileIOProcessor.readImage(imageFile, options)
        }
        PageFileType.DOCUMENT -> {
            val imageFile = pageStorage.getDocumentImage(pageId, documentId)
            fileIOProcessor.readImage(imageFile, options)
        }
        PageFileType.UNFILTERED_DOCUMENT -> {
            val imageFile = pageStorage.getUnfilteredDocumentImage(pageId, documentId)
            fileIOProcessor.readImage(imageFile, options)
        }
    }


    /**
     * Reads any given file without resolving page or document ids, for callers that already hold
     * the File.
     */
    @Throws(SourceFileDoesNotExistException::class)
    fun getImage(
            imageFile: File,
            options: BitmapFactory.Options? = null
    ): Bitmap? = fileIOProcessor.readImage(imageFile, options)


    /**
     * Only builds a file URI from the resolved path. Unlike getImage, nothing is read, so a URI is
     * returned even if the file is absent.
     */
    fun getImageURI(
            pageId: String,
            documentId: String,
            type: PageFileType
    ): Uri = when (type) {
        PageFileType.ORIGINAL -> {
            val imageFile = pageStorage.getOriginalImage(pageId, documentId)
            Uri.fromFile(imageFile)
        }
        PageFileType.DOCUMENT -> {
            val imageFile = pageStorage.getDocumentImage(pageId, documentId)
            Uri.fromFile(imageFile)
        }
        PageFileType.UNFILTERED_DOCUMENT -> {
            val imageFile = pageStorage.getUnfilteredDocumentImage(pageId, documentId)
            Uri.fromFile(imageFile)
        }
    }

    /**
     * Reads the preview file of the chosen type. setImageForId regenerates only the DOCUMENT
     * preview, so replacing an ORIGINAL or UNFILTERED_DOCUMENT image that way does not change what
     * is read here.
     */
    @Throws(SourceFileDoesNotExistException::class)
    fun getPreviewImage(
            pageId: String,
            documentId: String,
            type: PageFileType,
            options: BitmapFactory.Options? = null
    ): Bitmap? = when (type) {
        PageFileType.ORIGINAL -> {
            val imageFile = pageStorage.getOriginalImagePreview(pageId, documentId)
            fileIOProcessor.readImage(imageFile, options)
        }
        PageFileType.DOCUMENT -> {
            val imageFile = pageStorage.getDocumentImagePreview(pageId, documentId)
            fileIOProcessor.readImage(imageFile, options)
        }
        PageFileType.UNFILTERED_DOCUMENT -> {
            val imageFile = pageStorage.getUnfilteredDocumentImagePreview(pageId, documentId)
            fileIOProcessor.readImage(imageFile, options)
        }
    }


    /**
     * Preview counterpart of getImageURI, which likewise builds the URI without reading the file.
     */
    fun getPreviewImageURI(
            pageId: String,
            documentId: String,
            type: PageFileType
    ): Uri = when (type) {
        PageFileType.ORIGINAL -> {
            val imageFile = pageStorage.getOriginalImagePreview(pageId, documentId)
            Uri.fromFile(imageFile)
        }
        PageFileType.DOCUMENT -> {
            val imageFile = pageStorage.getDocumentImagePreview(pageId, documentId)
            Uri.fromFile(imageFile)
        }
        PageFileType.UNFILTERED_DOCUMENT -> {
            val imageFile = pageStorage.getUnfilteredDocumentImagePreview(pageId, documentId)
            Uri.fromFile(imageFile)
        }
    }

}
