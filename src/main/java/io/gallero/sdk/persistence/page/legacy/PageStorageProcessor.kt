package io.gallero.sdk.persistence.page.legacy

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.gallero.common.Result
import io.gallero.page.PageImageSource
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.PageStorageSettings
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import java.io.IOException
import java.util.UUID

/**
 * Creates and erases the pages of a legacy page storage. A new page gets its own directory named
 * by a fresh id, holding its original image and the original's preview; its document images are
 * written later, when the page is cropped or filtered.
 */
@Deprecated("Use new Document API instead.")
open class PageStorageProcessor(
    protected val pageDetector: Result<out DocumentScanner>,
    protected val pageStorage: LegacyPageStorage,
    pageStorageSettings: PageStorageSettings,
    fileIOProcessor: ImageFileIOProcessor,
) : io.gallero.sdk.persistence.page.PageStorageProcessor(pageStorageSettings, fileIOProcessor) {

    protected val logger: Logger = LoggerProvider.getLogger()

    /**
     * How a new legacy page is made: the largest size of its document image and where its image
     * came from.
     */
    data class Configuration(
        val documentImageSizeLimit: Page.Size = Page.Size(),
        val pageImageSource: PageImageSource = PageImageSource.UNDEFINED,
    ) {
        companion object {
            /** The configuration with every default: no size limit, source not recorded. */
            @JvmStatic
            fun DEFAULT(): Configuration = Configuration()
        }
    }

    /**
     * Decodes the encoded [image] and stores it as a new page.
     */
    @Throws(IOException::class)
    fun createPage(image: ByteArray, configuration: Configuration): Page {
        val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
            ?: throw IOException("The page image could not be decoded")
        try {
            return createPage(bitmap, configuration)
        } finally {
            bitmap.recycle()
        }
    }

    /**
     * Stores [image] as the original of a new page and writes its preview. No detection runs, so
     * the page gets the full polygon and ERROR_NOTHING_DETECTED, like a page of the document API.
     */
    @Throws(IOException::class)
    fun createPage(image: Bitmap, configuration: Configuration): Page {
        val pageId = UUID.randomUUID().toString()
        val pageDir = pageStorage.getPageDir(pageId)
        if (!pageDir.exists() && !pageDir.mkdirs()) {
            throw IOException("Couldn't create dir")
        }
        saveBitmapTo(pageStorage.getOriginalImage(pageId), image)
        val preview = createPreviewTo(pageStorage.getOriginalImagePreview(pageId), image)
        if (preview !== image) preview.recycle()
        return Page(
            pageId,
            PolygonHelper.getFullPolygon(),
            DocumentDetectionStatus.ERROR_NOTHING_DETECTED,
            ImageFilterType.NONE,
            emptyList(),
            configuration.documentImageSizeLimit,
            configuration.pageImageSource,
        )
    }

    /**
     * Deletes the page's directory with all its images; false if something could not be deleted.
     */
    fun erasePageData(page: Page): Boolean = pageStorage.getPageDir(page.pageId).deleteRecursively()

    /**
     * Deletes the whole pages directory of this storage; false if something could not be deleted.
     */
    fun eraseAllPagesData(): Boolean = pageStorage.getPagesDirectory().deleteRecursively()
}
