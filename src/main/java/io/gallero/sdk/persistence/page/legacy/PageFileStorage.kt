package io.gallero.sdk.persistence.page.legacy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import io.gallero.page.PageImageSource
import io.gallero.sdk.exceptions.crypto.SourceFileDoesNotExistException
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import java.io.File
import java.io.IOException

/**
 * Page files manager class
 */
@Deprecated("Use new Document API instead.")
open class PageFileStorage(private val pageStorageProcessor: PageStorageProcessor,
                           private val pageStorage: LegacyPageStorage,
                           private val fileIOProcessor: FileIOProcessor) {

    /**
     * Adds a new page to storage
     *
     * @param image ByteArray the new page
     * @return id of the new page
     */
    @Throws(IOException::class)
    fun add(image: ByteArray): String = add(image, PageStorageProcessor.Configuration.DEFAULT()).pageId

    /**
     * Adds a new page to storage
     *
     * @param image Bitmap the new page
     * @return id of the new page
     */
    @Throws(IOException::class)
    fun add(image: Bitmap): String = add(image, PageStorageProcessor.Configuration.DEFAULT()).pageId

    /**
     * Adds a new page to storage with default [PageStorageProcessor.Configuration] parameters, and returns Page handle.
     *
     * @param image ByteArray the new page image contents
     * @param configuration A [PageStorageProcessor.Configuration] instance with explicit configuration params
     * @return a handle of the new page
     */
    @Throws(IOException::class)
    fun add(image: ByteArray, configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.DEFAULT()): Page =
            pageStorageProcessor.createPage(image, configuration)

    /**
     * Adds a new page to storage with default [PageStorageProcessor.Configuration] parameters, and returns Page handle.
     *
     * @param image Bitmap the new page image contents
     * @param configuration A [PageStorageProcessor.Configuration] instance with explicit configuration params
     * @return a handle of the new page
     */
    @Throws(IOException::class)
    fun add(image: Bitmap, configuration: PageStorageProcessor.Configuration = PageStorageProcessor.Configuration.DEFAULT()): Page =
            pageStorageProcessor.createPage(image, configuration)

    /**
     * Adds a new page to storage, sets page image source type to the given [PageImageSource], and returns Page id.
     *
     * @param image ByteArray the new page image contents
     * @return id of the new page
     */
    @Throws(IOException::class)
    fun add(image: ByteArray, pageImageSource: PageImageSource): String =
            add(image, PageStorageProcessor.Configuration(pageImageSource = pageImageSource)).pageId

    /**
     * Adds a new page to storage, sets page image source type to the given [PageImageSource], and returns Page id.
     *
     * @param image Bitmap the new page image contents
     * @return id of the new page
     */
    @Throws(IOException::class)
    fun add(image: Bitmap, pageImageSource: PageImageSource): String =
            add(image, PageStorageProcessor.Configuration(pageImageSource = pageImageSource)).pageId

    /**
     * Sets image bytes for page with id and type
     *
     * @param image ByteArray new image byte array
     * @param existingPageId id of the existing page
     * @param type type of image to set
     */
    @Throws(FileAccessException::class)
    fun setImageForId(image: ByteArray, existingPageId: String, type: PageFileType){
        // Both the full-size file and the preview file are resolved before anything is written, so
        // a FileAccessException from either lookup leaves the page untouched.
        val docFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(existingPageId)
        }

        val docFilePrev = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }
        // The full image is written before the preview. Both come from the same input bytes, not
        // from the saved file, so a failed preview still leaves the new image in place.
        pageStorageProcessor.saveByteArrayTo(docFile, image)
        pageStorageProcessor.createPreviewTo(docFilePrev, image)
    }

    /**
     * Sets the image for page with id and type
     *
     * @param image Bitmap the new page image contents
     * @param existingPageId id of the exsting page
     * @param type the file type of the new page image
     */
    @Throws(FileAccessException::class)
    fun setImageForId(image: Bitmap, existingPageId: String, type: PageFileType){
        val docFile = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(existingPageId)
        }

        val docFilePrev = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(existingPageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(existingPageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(existingPageId)
        }
        // This follows the same order as the byte-array variant: the bitmap is saved first, then
        // the preview is rendered from that same bitmap.
        pageStorageProcessor.saveBitmapTo(docFile, image)
        pageStorageProcessor.createPreviewTo(docFilePrev, image)
    }

    /**
     * Sets filtered preview bytes for page with given filter.
     *
     * @param filteredPreview ByteArray filtered preview
     * @param existingPageId id of the exsting page
     * @param parametricFilter the filter applied to the preview
     */
    @Throws(FileAccessException::class)
    fun setFilteredPreviewForId(filteredPreview: ByteArray, existingPageId: String, parametricFilter: ParametricFilter) {
        // Only the preview for this filter is overwritten; the full document image and the
        // previews of other filters are left as they are.
        val docFilePrev = pageStorage.getFilteredImagePreview(existingPageId, parametricFilter)
        this.pageStorageProcessor.saveByteArrayTo(docFilePrev, filteredPreview)
    }

    /**
     * Sets filtered preview bitmap for page with given filter.
     *
     * @param filteredPreview Bitmap filtered preview
     * @param existingPageId id of the exsting page
     * @param parametricFilter the filter applied to the preview
     */
    @Throws(FileAccessException::class)
    fun setFilteredPreviewForId(filteredPreview: Bitmap, existingPageId: String, parametricFilter: ParametricFilter) {
        val docFilePrev = pageStorage.getFilteredImagePreview(existingPageId, parametricFilter)
        this.pageStorageProcessor.saveBitmapTo(docFilePrev, filteredPreview)
    }

    /**
     * Creates (renders) the preview for the given filter.
     * Generates a preview for the given filtered image, saves it,
     * and then returns a bitmap of the filtered preview.
     *
     * @param filteredImage ByteArray the filtered image contents
     * @param existingPageId id of the exsting page
     * @param parametricFilter the filter applied to the preview
     * @return bitmap of the filtered preview
     */
    @Throws(FileAccessException::class)
    fun generateAndSetFilteredPreviewForId(filteredImage: ByteArray, existingPageId: String, parametricFilter: ParametricFilter): Bitmap {
        // The rendered preview is saved under this filter's path and the same bitmap is returned,
        // so callers need not read it back from disk.
        val docFilePrev = pageStorage.getFilteredImagePreview(existingPageId, parametricFilter)
        return pageStorageProcessor.createPreviewTo(docFilePrev, filteredImage)
    }

    /**
     * Creates (renders) the preview for the given filter.
     * Generates a preview for the given filtered image, saves it,
     * and then returns a bitmap of the filtered preview.
     *
     * @param filteredImage Bitmap the filtered image contents
     * @param existingPageId id of the exsting page
     * @param parametricFilter the filter applied to the preview
     * @return bitmap of the filtered preview
     */
    @Throws(FileAccessException::class)
    fun generateAndSetFilteredPreviewForId(filteredImage: Bitmap, existingPageId: String, parametricFilter: ParametricFilter): Bitmap {
        // This is the bitmap counterpart of the byte-array variant; the preview is rendered from
        // the in-memory bitmap.
        val docFilePrev = pageStorage.getFilteredImagePreview(existingPageId, parametricFilter)
        return pageStorageProcessor.createPreviewTo(docFilePrev, filteredImage)
    }

    /**
     * Removes all files of the page
     *
     * @param pageId id of page to remove
     */
    @Throws(FileAccessException::class)
    fun remove(pageId: String) : Boolean {
        val pageDir = pageStorage.getPageDir(pageId)
        // A page without a directory counts as removed, so repeated calls return true.
        if (!pageDir.exists()) {
            return true
        }
        // Returns false if any file could not be deleted; files already removed stay removed.
        return pageDir.deleteRecursively()
    }

    /**
     * Removes all pages from storage
     */
    @Throws(FileAccessException::class)
    fun removeAll(): Boolean {
        // The root directory itself is deleted too, not only its contents; a missing root counts
        // as success.
        val rootDir = pageStorage.getPagesDirectory()
        if (!rootDir.exists()) {
            return true
        }
        return rootDir.deleteRecursively()
    }

    /**
     * Removes all pages from storage except those whose ids are in the given list
     * @param pageIds list of page ids to leave
     */
    @Throws(FileAccessException::class)
    fun removeAllExcept(pageIds: List<String>) {
        // Entries are matched by file name against page ids. An empty list removes every entry.
        // listFiles returns null for a missing or unreadable directory, which makes this a no-op.
        pageStorage.getPagesDirectory().listFiles()?.filter {
            file -> !pageIds.contains(file.name)
        }?.forEach {
            it.deleteRecursively()
        }
    }

    /**
     * Removes all pages with given ids from storage
     *
     * @param pageIds list of page ids to remove
     */
    @Throws(FileAccessException::class)
    fun removeAll(pageIds: List<String>) {
        // The existence check makes a missing root a silent no-op; an empty id list removes
        // nothing.
        val pageDir = pageStorage.getPagesDirectory()
        if (!pageDir.exists()) {
            return
        }
        pageDir.listFiles()?.filter {
            // Ids with no matching entry on disk are ignored.
            file -> pageIds.contains(file.name)
        }?.forEach {
            it.deleteRecursively()
        }
    }

    /**
     * Gets pages ids which were persisted already
     *
     * @return List<String> of ids
     */
    @Throws(FileAccessException::class)
    fun getStoredPages(): List<String> {
        // This delegates to the storage backend, so the ids reflect what that backend treats as a
        // stored page.
        return pageStorage.getStoredPages()
    }

    /**
     * Get page file
     *
     * @param pageId id of the page
     * @param type the file type of the image to get
     * @return Bitmap of the image
     */
    @Throws(SourceFileDoesNotExistException::class, FileAccessException::class)
    fun getImage(pageId: String, type: PageFileType, options: BitmapFactory.Options? = null): Bitmap? {
        // Each PageFileType maps to its full-size file. The same mapping recurs in several methods
        // here, and all of them must stay in step.
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(pageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(pageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(pageId)
        }
        // The options are handed to readImage unchanged; a missing file is reported through the
        // declared SourceFileDoesNotExistException.
        return fileIOProcessor.readImage(file, options)
    }

    /**
     * Get page preview image file
     *
     * @param pageId id of the page
     * @param type the file type of the image to get
     * @return Bitmap of the image
     */
    @Throws(SourceFileDoesNotExistException::class, FileAccessException::class)
    fun getPreviewImage(pageId: String, type: PageFileType, options: BitmapFactory.Options? = null): Bitmap? {
        // This uses the same type mapping as getImage but resolves the preview files.
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(pageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(pageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(pageId)
        }
        return fileIOProcessor.readImage(file, options)
    }

    /**
     * Get page file
     *
     * @param pageId id of the page
     * @param type the file type of the image to get
     * @return URI of the image file
     */
    @Throws(FileAccessException::class)
    fun getImageURI(pageId: String, type: PageFileType): Uri {
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImage(pageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImage(pageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(pageId)
        }
        // Only the path is turned into a URI. The file is not checked, so the URI may point to an
        // image that was never written.
        return Uri.fromFile(file)
    }

    /**
     * Get filtered image
     *
     * @param pageId id of the page
     * @param parametricFilter the filter to select the preview image
     * @return Bitmap of the image
     */
    @Throws(SourceFileDoesNotExistException::class, FileAccessException::class)
    fun getFilteredPreviewImage(pageId: String, parametricFilter: ParametricFilter, options: BitmapFactory.Options? = null): Bitmap? {
        val file = pageStorage.getFilteredImagePreview(pageId, parametricFilter)
        return fileIOProcessor.readImage(file, options)
    }

    /**
     * Get filtered image file URI
     *
     * @param pageId id of the page
     * @param parametricFilter the filter to select the preview image
     * @return URI of the image file
     */
    @Throws(FileAccessException::class)
    fun getFilteredPreviewImageURI(pageId: String, parametricFilter: ParametricFilter): Uri {
        // As with getImageURI, no existence check is made before the URI is built.
        val file = pageStorage.getFilteredImagePreview(pageId, parametricFilter)
        return Uri.fromFile(file)
    }

    /**
     * Get page preview file
     *
     * @param pageId id of the page
     * @param type the file type of the image to get
     * @return URI of the preview image file
     */
    @Throws(FileAccessException::class)
    fun getPreviewImageURI(pageId: String, type: PageFileType): Uri {
        val file = when (type) {
            PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(pageId)
            PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(pageId)
            PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(pageId)
        }
        return Uri.fromFile(file)
    }

    /**
     * Get bitmap from file
     *
     * @param imageFile File to read
     * @return Bitmap of the image
     */
    @Throws(SourceFileDoesNotExistException::class)
    fun getImage(imageFile: File, options: BitmapFactory.Options? = null): Bitmap? {
        // This reads any file, not just page files; with no page directory lookup, it cannot throw
        // FileAccessException.
        return fileIOProcessor.readImage(imageFile, options)
    }

    /**
     * Remove all cached or persisted preview images for all filters per page
     */
    @Throws(FileAccessException::class)
    fun removeFilteredPreviewImages(pageId: String) {
        // These are the preview files for every filter of the page. Files that were never written
        // are skipped, and the delete result is not checked, so nothing is reported when a file
        // stays behind.
        val fileNames = pageStorage.getFilteredImagePreviews(pageId)
        fileNames.forEach {
            if (it.exists()) {
                it.delete()
            }
        }
    }

}
