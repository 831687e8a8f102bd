/*
 * Edits a legacy page's stored images. Each operation loads image files from the page file
 * storage, runs them through an image processor, writes the results back and returns a copy of the
 * page with updated metadata. ORIGINAL is the source for cropping, detection and rotation, while
 * UNFILTERED_DOCUMENT is the source for filtering and previews, so filters can be replaced without
 * cropping again. Cropping, detection and rotation drop the cached filtered previews. Missing
 * files and failed bitmap processing mostly surface as FileAccessException or
 * BitmapAccessException.
 */
package io.gallero.sdk.docprocessing.legacy

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.core.net.toFile
import io.gallero.common.Result
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.exceptions.crypto.SourceFileDoesNotExistException
import io.gallero.sdk.exceptions.files.FileAccessException
import io.gallero.sdk.exceptions.imageprocessing.BitmapAccessException
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.util.PolygonHelper
import java.io.File
import java.io.IOException
import kotlin.math.abs
import kotlin.math.min

/**
 * This is the proxy class for making manipulations on a page.
 */
@Deprecated("Use new Document API instead.")
open class PageProcessor(
        private val fileIOProcessor: FileIOProcessor,
        private val pageFileStorage: PageFileStorage,
        private val documentScannerWrapper: Result<DocumentScanner>
) {
    /**
     * Applies one filter by delegating to the list version, so the page's stored filter list
     * becomes just this filter.
     */
    @Throws(IOException::class)
    fun applyFilter(page: Page, parametricFilter: ParametricFilter): Page {
        return applyFilter(page, listOf(parametricFilter))
    }

    /**
     * Cropping the original page image using the provided [polygon]
     * and rotating the cropped area by [times] 90-degree-steps.
     */
    @Throws(SourceFileDoesNotExistException::class, FileAccessException::class, BitmapAccessException::class)
    fun cropAndRotate(page: Page, times: Int, polygon: List<PointF>): Page {
        val pageId = page.pageId
        val originalURI = pageFileStorage.getImageURI(pageId, PageFileType.ORIGINAL)
        // The original image is the only source for cropping, so a missing file fails here before
        // any decoding.
        if (!File(originalURI.path!!).exists()) {
            throw FileAccessException("Original image does not exists for this page.")
        }
        // Each step is -90 degrees, and negative results are folded into a positive angle: times =
        // 1 gives -90, folded to 270; times = -1 gives 90; times = 5 gives -450, folded to 360 -
        // 450 % 360 = 270.
        val perpendicularRotationAngle = (times * -90).let { if (it < 0) 360 - abs(it) % 360 else it % 360 }
        val bitmap = pageFileStorage.getImage(pageId, PageFileType.ORIGINAL)
        bitmap?.let {
            // First pass builds the unfiltered document by cropping to the polygon, rotating and
            // optionally resizing; a null bitmap or a null from rotate skips the block and ends in
            // the final throw.
            ImageProcessor(it)
                    .crop(polygon)
                    .rotate(perpendicularRotationAngle)
                    ?.also { processor ->
                        if (!(page.documentImageSizeLimit.height == Int.MAX_VALUE && page.documentImageSizeLimit.width == Int.MAX_VALUE)) {
                            // Both limits at Int.MAX_VALUE mean no limit; otherwise the image is
                            // resized to the smaller dimension, e.g. a 2000 x 1500 limit resizes
                            // to 1500.
                            processor.resize(min(page.documentImageSizeLimit.width, page.documentImageSizeLimit.height))
                        }
                        // If the processor yields no bitmap, nothing is stored and the elvis after
                        // this block throws.
                        processor.processedBitmap().getOrNull()?.let { croppedBitmap ->
                            pageFileStorage.setImageForId(croppedBitmap, pageId, PageFileType.UNFILTERED_DOCUMENT)
                            croppedBitmap.recycle()
                            // Second pass starts again from the original bitmap so DOCUMENT gets
                            // the page's parametric filters after cropping and before rotation and
                            // resizing.
                            ImageProcessor(it).apply {
                                crop(polygon)
                                page.parametricFilters.forEach { filter ->
                                    applyFilter(filter)
                                }
                                // Unlike the first pass, rotation is skipped here when the angle
                                // is 0.
                                if (perpendicularRotationAngle != 0) {
                                    rotate(perpendicularRotationAngle)
                                }
                                if (!(page.documentImageSizeLimit.height == Int.MAX_VALUE && page.documentImageSizeLimit.width == Int.MAX_VALUE)) {
                                    resize(min(page.documentImageSizeLimit.width, page.documentImageSizeLimit.height))
                                }
                            }.processedBitmap().getOrNull()?.let { documentBitmap ->
                                pageFileStorage.setImageForId(documentBitmap, pageId, PageFileType.DOCUMENT)
                                documentBitmap.recycle()
                            }
                                    ?: throw BitmapAccessException("Unable to save document image")
                            // Saves the original rotated by the same angle, and only then recycles
                            // the source bitmap that both processors above were built from.
                            rotateAndSaveImage(it, perpendicularRotationAngle, pageId, PageFileType.ORIGINAL)
                            it.recycle()
                            pageFileStorage.removeFilteredPreviewImages(pageId)
                            // The stored original is now rotated, so the polygon is rotated by the
                            // same angle to stay aligned; an empty polygon is kept as is.
                            return page.copy(polygon = if (polygon.isNotEmpty()) PolygonHelper.rotatePolygon(polygon, perpendicularRotationAngle) else polygon)
                        }
                                ?: throw BitmapAccessException("Unable to save unfiltered document image")
                    }
        }
        // Reached when the original cannot be decoded or rotate returns null.
        throw BitmapAccessException("Unable to crop and rotate")
    }

    /**
     * Rotates a bitmap and overwrites the stored image of the given type; the caller still
     * recycles the input bitmap, while the processed bitmap is recycled here after saving.
     */
    private fun rotateAndSaveImage(bitmap: Bitmap, rotationAngle: Int, id: String, type: PageFileType) {
        val imageProcessor = ImageProcessor(bitmap)
        imageProcessor.rotate(rotationAngle)

        imageProcessor.processedBitmap().getOrNull()?.let { rotatedBitmap ->
            pageFileStorage.setImageForId(rotatedBitmap, id, type)
            rotatedBitmap.recycle()
        }
                ?: throw BitmapAccessException("Unable to rotate")
    }

    /**
     * Auto-detecting the document for the original page image.
     */
    @Throws(SourceFileDoesNotExistException::class, FileAccessException::class, BitmapAccessException::class)
    fun detectDocument(page: Page): Page {
        val originalURI = pageFileStorage.getImageURI(page.pageId, PageFileType.ORIGINAL)
        // Detection needs the original image, so a missing file fails before decoding.
        if (!File(originalURI.path!!).exists()) {
            throw FileAccessException("Original image does not exists for this page.")
        }
        val bitmap = pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL)
        bitmap?.let {
            // A failed scanner setup and a failed scan both become null, which falls through to
            // returning the page unchanged.
            val scanningResult = documentScannerWrapper.getOrNull()?.scan(ImageRef.fromBitmap(it))?.getOrNull()
            if (scanningResult != null) {
                // The detected normalized polygon drives both crops below and is stored on the
                // returned page.
                val croppedPolygon = scanningResult.detectionResult.pointsNormalized

                // Filtered document: crop, apply the page's parametric filters in order, then
                // resize under the same no-limit rule as cropAndRotate.
                val documentBitmap = ImageProcessor(it).apply {
                    crop(croppedPolygon)
                    page.parametricFilters.forEach { filter ->
                        applyFilter(filter)
                    }
                    if (!(page.documentImageSizeLimit.height == Int.MAX_VALUE && page.documentImageSizeLimit.width == Int.MAX_VALUE)) {
                        resize(min(page.documentImageSizeLimit.width, page.documentImageSizeLimit.height))
                    }
                }.processedBitmap().getOrNull()
                        ?: throw BitmapAccessException("Unable to crop image")

                // With no filter and no parametric filters the two crops would match, so the first
                // bitmap is reused instead of processing the original a second time.
                val rawBitmap = if (page.filter == ImageFilterType.NONE && page.parametricFilters.isEmpty())
                    documentBitmap
                else ImageProcessor(it).apply {
                    crop(croppedPolygon)
                    if (!(page.documentImageSizeLimit.height == Int.MAX_VALUE && page.documentImageSizeLimit.width == Int.MAX_VALUE)) {
                        resize(min(page.documentImageSizeLimit.width, page.documentImageSizeLimit.height))
                    }
                }.processedBitmap().getOrNull()
                        ?: throw BitmapAccessException("Unable to crop image")

                // Writes both document images, then removes previews made from the previous crop.
                pageFileStorage.apply {
                    setImageForId(documentBitmap, page.pageId, PageFileType.DOCUMENT)
                    setImageForId(rawBitmap, page.pageId, PageFileType.UNFILTERED_DOCUMENT)
                    removeFilteredPreviewImages(page.pageId)
                }

                it.recycle()
                documentBitmap.recycle()
                rawBitmap.recycle()

                // The returned page carries the new polygon and the scanner's detection status.
                return page.copy(polygon = croppedPolygon, detectionStatus = scanningResult.detectionResult.status)
            }
        }
        // No decoded bitmap or no detection result: files are left untouched and the same page is
        // returned.
        return page
    }

    @Throws(IOException::class)
    fun generateFilteredPreview(page: Page, parametricFilter: ParametricFilter): Bitmap {
        val fileURI = pageFileStorage.getImageURI(page.pageId, PageFileType.UNFILTERED_DOCUMENT)
        // Previews start from the unfiltered crop, which in this class is written only by
        // cropAndRotate and detectDocument.
        if (!(File(fileURI.path!!).exists())) throw FileAccessException("Unfiltered document image does not exists for this page.")
        // With encryption on, the file's bytes are read through the file processor; otherwise the
        // image processor reads the path directly. A null from either branch leads to the final
        // throw.
        val imageProcessor = when {
            fileIOProcessor.useEncryption -> {
                fileIOProcessor.read(fileURI.toFile())?.let { bytes ->
                    ImageProcessor(bytes)
                }
            }
            else -> {
                fileURI.path?.let { path ->
                    ImageProcessor(path)
                }
            }
        }
        imageProcessor?.let {
            it.applyFilter(parametricFilter)
            it.processedBitmap().getOrNull()?.let { bitmap ->
                return pageFileStorage.generateAndSetFilteredPreviewForId(bitmap, page.pageId, parametricFilter).also {
                    bitmap.recycle()
                }
            }
        }
        // Reached when the image cannot be loaded or filtering yields no bitmap.
        throw BitmapAccessException("Unable to generate filtered preview")
    }

    /**
     * Rotating the page image(s) by [times] 90-degrees steps.
     */
    @Throws(SourceFileDoesNotExistException::class, FileAccessException::class, BitmapAccessException::class)
    fun rotate(page: Page, times: Int): Page {

        var originalURI = pageFileStorage.getImageURI(page.pageId, PageFileType.ORIGINAL)
        // Only the original is required; the two document images below are rotated only if their
        // files exist.
        if (!File(originalURI.path!!).exists()) {
            throw FileAccessException("Original image does not exists for this page.")
        }

        // Same step-to-angle folding as cropAndRotate, e.g. times = 2 gives -180, folded to 180.
        val perpendicularRotationAngle = (times * -90).let { if (it < 0) 360 - abs(it) % 360 else it % 360 }

        // If the original cannot be decoded it stays unrotated, and the method still goes on to
        // the other images and the polygon.
        pageFileStorage.getImage(page.pageId, PageFileType.ORIGINAL)?.let {
            rotateAndSaveImage(it, perpendicularRotationAngle, page.pageId, PageFileType.ORIGINAL)
            it.recycle()
        }

        // Document images exist only after cropping or detection, so each one is rotated just when
        // its file is present.
        var documentURI = pageFileStorage.getImageURI(page.pageId, PageFileType.DOCUMENT)
        if (File(documentURI.path!!).exists()) {
            pageFileStorage.getImage(page.pageId, PageFileType.DOCUMENT)?.let {
                rotateAndSaveImage(it, perpendicularRotationAngle, page.pageId, PageFileType.DOCUMENT)
                it.recycle()
            }
        }

        var filteredDocumentURI = pageFileStorage.getImageURI(page.pageId, PageFileType.UNFILTERED_DOCUMENT)
        if (File(filteredDocumentURI.path!!).exists()) {
            pageFileStorage.getImage(page.pageId, PageFileType.UNFILTERED_DOCUMENT)?.let {
                rotateAndSaveImage(it, perpendicularRotationAngle, page.pageId, PageFileType.UNFILTERED_DOCUMENT)
                it.recycle()
            }
        }

        // The filtered previews no longer match the new orientation, so they are removed.
        pageFileStorage.removeFilteredPreviewImages(page.pageId)
        // Rotates the stored polygon by the same angle so it still matches the rotated original.
        return page.copy(polygon = if (page.polygon.isNotEmpty()) PolygonHelper.rotatePolygon(page.polygon, perpendicularRotationAngle) else page.polygon)
    }

    @Throws(IOException::class)
    fun applyFilter(page: Page, parametricFilters: List<ParametricFilter>): Page {
        // An empty list is a no-op: no file is touched and the page is returned as is.
        if (parametricFilters.isEmpty()) return page
        val fileURI = pageFileStorage.getImageURI(page.pageId, PageFileType.UNFILTERED_DOCUMENT)
        // Filters always start from the unfiltered crop, so repeated calls replace earlier filters
        // instead of stacking them.
        if (!(File(fileURI.path!!).exists())) throw FileAccessException("Unfiltered document image does not exists for this page.")
        // Same load path as generateFilteredPreview: bytes through the file processor when
        // encryption is on, the file path otherwise.
        val imageProcessor = when {
            fileIOProcessor.useEncryption -> {
                fileIOProcessor.read(fileURI.toFile())?.let { bytes ->
                    ImageProcessor(bytes)
                }
            }
            else -> {
                fileURI.path?.let { path ->
                    ImageProcessor(path)
                }
            }
        }
        imageProcessor?.let {
            // Filters are applied in list order.
            parametricFilters.forEach { filter ->
                it.applyFilter(filter)
            }
            // The filtered result overwrites DOCUMENT, while UNFILTERED_DOCUMENT stays as the
            // source for later calls.
            it.processedBitmap().getOrNull()?.let { bitmap ->
                pageFileStorage.setImageForId(bitmap, page.pageId, PageFileType.DOCUMENT)
                bitmap.recycle()
                // The page's filter list is replaced by the given list, matching what is now
                // rendered into DOCUMENT.
                return page.copy(parametricFilters = parametricFilters)
            }
        }
        // Reached when the image cannot be loaded or filtering yields no bitmap.
        throw BitmapAccessException("Unable to apply filter")
    }
}
