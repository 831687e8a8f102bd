package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri

import androidx.core.net.toFile

import io.gallero.common.Result
import io.gallero.page.DocumentData
import io.gallero.page.PageData
import io.gallero.page.PageImageSource
import io.gallero.sdk.documentqualityanalyzer.DocumentQuality
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.getIfValid
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.licensing.Feature
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.isDefault

import java.io.IOException

import kotlin.math.max

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map

/**
 * Every setter routes its change through processAndSave, and the result is cast back to the
 * caller's expected type. So processAndSave must return whatever the block it runs returns.
 */
class Page internal constructor(
    // Wraps every mutation of the page data: filters, polygon, etc.
    private val processAndSave: ((() -> Any?) -> Any?),
    private val documentData: DocumentData,
    pageData: PageData,
    private val fileIOProcessor: FileIOProcessor,
    private val pageFileStorage: PageFileStorage,
) {
    /**
     * Single holder of the page state. Every getter below reads from it, and applyInternal
     * replaces it only after all image files have been written.
     */
    private val _pageDataFlow = MutableStateFlow(pageData)

    private val _rotationFlow = MutableSharedFlow<ImageRotation>(extraBufferCapacity = 1)
    val rotationFlow = _rotationFlow as SharedFlow<ImageRotation>

    private val _polygonFlow = MutableStateFlow(_pageDataFlow.value.polygon)
    val polygonFlow = _polygonFlow as Flow<List<PointF>>

    private val _filtersFlow = MutableStateFlow(_pageDataFlow.value.filters)
    val filtersFlow: Flow<List<ParametricFilter>?> = _pageDataFlow.map { it.filters }

    /**
     * The file URIs are taken from pageFileStorage on each read, not from the stored copy, so they
     * always match the current page and document uuids.
     */
    internal val pageData: PageData
        get() =
            _pageDataFlow.value.copy(
                originalFileUri = originalFileUri.toString(),
                documentFileUri = documentFileUri.toString(),
                unfilteredDocumentFileUri = unfilteredDocumentFileUri.toString(),
                documentPreviewFileUri = documentPreviewFileUri.toString(),
            )

    var source: PageImageSource?
        get() = _pageDataFlow.value.source
        set(value) = processAndSave { _pageDataFlow.value = _pageDataFlow.value.copy(source = value) } as Unit

    /**
     * Reading always yields NONE. Each set rotates the stored images again by the given amount, so
     * setting CLOCKWISE_90 twice turns the page 180 degrees.
     */
    var rotation: ImageRotation
        get() = ImageRotation.NONE
        set(newRotation) {
            apply(newImageRotation = newRotation)
        }
    var polygon: List<PointF>
        get() = _pageDataFlow.value.polygon
        set(newPolygon) {
            // An empty polygon throws here directly instead of producing a failed Result.
            if (newPolygon.isEmpty()) {
                throw IllegalStateException("Polygon must not be empty")
            } else {
                apply(newPolygon = newPolygon)
            }
        }

    var filters: List<ParametricFilter>
        get() = _pageDataFlow.value.filters ?: emptyList()
        set(newFilters) {
            // Replaces the whole list. An empty list clears the filters, whereas null passed to
            // apply keeps the current ones.
            apply(newFilters = newFilters)
        }

    var documentDetectionStatus: DocumentDetectionStatus?
        get() = _pageDataFlow.value.documentDetectionStatus
        set(newStatus) {
            processAndSave {
                _pageDataFlow.value = _pageDataFlow.value.copy(
                    documentDetectionStatus = newStatus,
                )
                return@processAndSave Unit
            } as Unit
        }

    /**
     * Gets the URI of the original image of the page.
     */
    val originalFileUri: Uri
        get() = pageFileStorage.getImageURI(
            _pageDataFlow.value.uuid,
            documentData.uuid, PageFileType.ORIGINAL,
        )

    /**
     * The original image
     */
    val originalImage: Bitmap?
        get() = originalFileUri.let { fileIOProcessor.readImage(fileUri = it) }

    /**
     * Gets the image uri which may contain previously applied transformations like rotation to the page.
     */
    val documentFileUri: Uri
        get() = pageFileStorage.getImageURI(
            _pageDataFlow.value.uuid,
            documentData.uuid, PageFileType.DOCUMENT,
        )

    /**
     * Warning: this method may be slow since it reads the real image file from disk.
     * Reads the image file found at [documentFileUri] and creates a new [Bitmap] object
     * every time you call it.
     */
    val documentImage: Bitmap?
        get() = documentFileUri.let { fileIOProcessor.readImage(fileUri = it) }

    /**
     * Gets the URI of the document image with rotation and cropping applied but without filters.
     */
    val unfilteredDocumentFileUri: Uri
        get() = pageFileStorage.getImageURI(
            _pageDataFlow.value.uuid,
            documentData.uuid, PageFileType.UNFILTERED_DOCUMENT,
        )

    /**
     * Warning: this method may be slow since it reads the real image file from disk.
     * Reads the image file found at [unfilteredDocumentFileUri] and creates a new [Bitmap] each time.
     */
    val unfilteredDocumentImage: Bitmap?
        get() = unfilteredDocumentFileUri.let { fileIOProcessor.readImage(fileUri = it) }

    val originalImageRef: ImageRef?
        get() = originalFileUri.path?.let {
            ImageRef.fromPath(it).getIfValid()
        }

    val unfilteredDocumentImageRef: ImageRef?
        get() = unfilteredDocumentFileUri.path?.let {
            ImageRef.fromPath(it).getIfValid()
        }

    /**
     * Gets the URI of the document preview image.
     */
    val documentPreviewFileUri: Uri
        get() = pageFileStorage.getPreviewImageURI(
            _pageDataFlow.value.uuid,
            documentData.uuid, PageFileType.DOCUMENT,
        )

    /**
     * Reads the image file found at [documentPreviewFileUri] and creates a new [Bitmap] each time.
     */
    val documentPreviewImage: Bitmap?
        get() = documentPreviewFileUri.let { fileIOProcessor.readImage(fileUri = it) }

    /**
     * Loads the image file found at [documentPreviewFileUri] as an [ImageRef], or null if it is not valid.
     */
    val documentPreviewImageRef: ImageRef?
        get() = documentPreviewFileUri.path?.let {
            ImageRef.fromPath(it).getIfValid()
        }

    /**
     * Loads the image file found at [documentFileUri] as an [ImageRef], or null if it is not valid.
     */
    val documentImageRef: ImageRef?
        get() = documentFileUri.path?.let {
            ImageRef.fromPath(it).getIfValid()
        }

    var documentQuality: DocumentQuality?
        get() = _pageDataFlow.value.documentQuality
        set(newQuality) {
            processAndSave {
                _pageDataFlow.value = _pageDataFlow.value.copy(
                    documentQuality = newQuality,
                )
                return@processAndSave Unit
            } as Unit
        }

    val uuid: String
        get() = _pageDataFlow.value.uuid

    fun toJson(): String {
        return pageData.toJson().toString()
    }

    // region page mutation
    /**
     * Applies pending modifications to the page: rotation, polygon cropping & filters.
     *
     * Returns one of the failures:
     * - `Result.InvalidLicenseError` if image processing is not licensed.
     * - `Result.IoError` if original image does not exists for this page or file operation failed.
     * - `Result.InvalidDataError` if an intermediate image of the page could not be processed.
     * - `Result.IllegalStateError`, `Result.InvalidArgumentError` or `Result.UnknownError` for other errors.
     */
    fun apply(
        newImageRotation: ImageRotation = ImageRotation.NONE,
        newPolygon: List<PointF>? = null,
        newFilters: List<ParametricFilter>? = null,
    ): Result<Unit> {
        return processAndSave {
            applyInternal(
                newImageRotation = newImageRotation,
                newPolygon = newPolygon,
                newFilters = newFilters,
            )
        } as Result<Unit>
    }

    internal fun applyInternal(
        newImageRotation: ImageRotation = ImageRotation.NONE,
        newPolygon: List<PointF>? = null,
        newFilters: List<ParametricFilter>? = null,
    ): Result<Unit> {
        return try {
            if (!SapSingleton.getInstance().checkLicenseStatus(Feature.IMAGE_PROCESSING)) {
                throw Result.InvalidLicenseError()
            }

            // The polygon is rotated by the same angle as the original image, so its points stay
            // in the coordinate space of the rotated original.
            val imageRotationDegrees = calculateRotationDegree(newImageRotation)

            // A null newPolygon keeps the stored polygon, which is still rotated along with the
            // image.
            val polygon = newPolygon ?: _pageDataFlow.value.polygon
            val rotatedPolygon = if (polygon.isNotEmpty())
                PolygonHelper.rotatePolygon(
                    polygon,
                    imageRotationDegrees,
                ) else polygon

            val originalFileUri = originalFileUri
            // toFile throws IllegalArgumentException for a non-file URI, which is returned as
            // InvalidArgumentError.
            val originalFile = originalFileUri.toFile()

            if (originalFileUri.path == null || !originalFile.exists()) {
                throw Result.IoError("Original image does not exists for this page: $originalFileUri")
            }

            // 1. Create new original image with updated rotation.
            var originalImageProcessor: ImageProcessor?

            originalImageProcessor = createImageProcessor(originalFileUri)
            originalImageProcessor
                ?.applyOperationsChain(rotationDegree = imageRotationDegrees)

            val originalImageWithRotation = originalImageProcessor
                ?.processedImageRef()
                ?: throw Result.IoError("Unable to process the original image for the page")

            // The stored original is overwritten only for a non-zero rotation. With NONE it stays
            // byte-for-byte untouched.
            imageRotationDegrees
                .takeIf { it != 0 }
                ?.let {
                    pageFileStorage.setImageForId(
                        image = originalImageWithRotation, existingPageId = _pageDataFlow.value.uuid,
                        documentId = documentData.uuid, PageFileType.ORIGINAL,
                    )
                }

            // 2. Use new original image for further processing.

            // 2.1 Apply cropping operation and save the unfiltered document image with rotation applied.
            val unfilteredImageProcessor = createImageProcessor(originalImageWithRotation)

            // Cropping uses the rotated original together with the rotated polygon, so both are in
            // the same orientation.
            unfilteredImageProcessor?.applyOperationsChain(
                polygon = rotatedPolygon,
            )

            val unfilteredPageImageRef = unfilteredImageProcessor
                ?.processedImageRef()
                ?: throw Result.InvalidDataError(
                    "Unable to process the unfiltered document image for the page",
                )

            // Longest side of the cropped image, for example 3000 for 3000x2000. It is 0 when info
            // is unavailable, and 0 disables downscaling below.
            val unfilteredPageImageSize = unfilteredPageImageRef
                .info()
                ?.getOrNull()
                ?.let { max(it.width, it.height) } ?: 0

            // Save unfiltered image with applied rotation & cropping.
            pageFileStorage.setImageForId(
                image = unfilteredPageImageRef, existingPageId = _pageDataFlow.value.uuid,
                documentId = documentData.uuid, PageFileType.UNFILTERED_DOCUMENT,
            )

            // 2.2 Save page image after applied rotation, crop and filters, downscaled to the document image size limit if needed
            val documentImageProcessor = createImageProcessor(unfilteredPageImageRef)

            // A null newFilters reuses the stored filters. If those are also null, no filter is
            // applied.
            documentImageProcessor?.applyOperationsChain(filters = newFilters ?: _pageDataFlow.value.filters)

            val documentImageWithOperations = documentImageProcessor?.processedImageRef()
                ?: throw Result.InvalidDataError("Unable to process the document image for the page")

            // A limit of 0 means unlimited. With a limit of 2000 and a size of 3000, the filtered
            // image is resized so its longest side becomes 2000. The unfiltered image is always
            // saved at full size.
            val pageImageRef =
                if (documentData.documentImageSizeLimit != 0 &&
                    unfilteredPageImageSize != 0 &&
                    unfilteredPageImageSize > documentData.documentImageSizeLimit
                ) {
                    createImageProcessor(documentImageWithOperations).apply {
                        applyOperationsChain(
                            imageSize = unfilteredPageImageSize,
                            imageSizeLimit = documentData.documentImageSizeLimit,
                        )
                    }.processedImageRef() ?: throw Result.InvalidDataError(
                        "Unable to process the downscaled document image for the page",
                    )
                } else {
                    documentImageWithOperations
                }

            // Save page image after applied rotation, crop and filters.
            pageFileStorage.setImageForId(
                image = pageImageRef, existingPageId = _pageDataFlow.value.uuid,
                documentId = documentData.uuid, PageFileType.DOCUMENT,
            )

            // These refs are closed only after every setImageForId call, because each step reads
            // from the previous ref.
            originalImageWithRotation.close()
            unfilteredPageImageRef.close()
            documentImageWithOperations.close()
            pageImageRef.close()

            // 3. Collect changes in single object
            _pageDataFlow.value = _pageDataFlow.value.copy(
                filters = newFilters ?: _pageDataFlow.value.filters,
                polygon = rotatedPolygon,
            )

            // tryEmit never suspends. Because the flow has no replay, a rotation emitted with no
            // subscriber is not kept.
            if (newImageRotation != ImageRotation.NONE) {
                _rotationFlow.tryEmit(newImageRotation)

                // An empty polygon has nothing to rotate, so polygonFlow keeps its value.
                if (rotatedPolygon.isNotEmpty()) {
                    _polygonFlow.value = rotatedPolygon
                }
            } else if (newPolygon != null) {
                _polygonFlow.value = rotatedPolygon
            }

            newFilters
                ?.let { _filtersFlow.value = newFilters }

            Result.Success(Unit)
        } catch (e: Result.Failure) {
            e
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

    /**
     * Angles are clockwise, so COUNTERCLOCKWISE_90 becomes 270.
     */
    private fun calculateRotationDegree(imageRotation: ImageRotation): Int {
        return when (imageRotation) {
            ImageRotation.NONE ->
                0
            ImageRotation.CLOCKWISE_90 ->
                90
            ImageRotation.CLOCKWISE_180 ->
                180
            ImageRotation.COUNTERCLOCKWISE_90 ->
                270
        }
    }

    /**
     * Returns null when the URI has no path.
     */
    private fun createImageProcessor(imageUri: Uri) = imageUri.path?.let { ImageProcessor(it) }

    private fun createImageProcessor(image: ImageRef) = ImageProcessor(image)

    /**
     * Within one call the order is rotate, crop, filters, resize. The default values turn each
     * step off, so callers pass only the step they need.
     */
    private fun ImageProcessor.applyOperationsChain(
        polygon: List<PointF>? = emptyList(),
        rotationDegree: Int = 0,
        filters: List<ParametricFilter>? = emptyList(),
        imageSizeLimit: Int = 0,
        imageSize: Int = 0,
    ) = apply {
        rotationDegree
            .takeIf { it != 0 }
            ?.let { rotate(degrees = it) }

        // Only a non-default quadrilateral is cropped.
        polygon
            .takeIf { !it.isNullOrEmpty() && !it.isDefault() && it.size == 4 }
            ?.let { crop(it) }

        // A null list skips filtering. Filters run in list order.
        filters
            ?.onEach { applyFilter(it) }

        // The image is resized so its longest side equals imageSizeLimit. It is resized only when
        // both values are non-zero and the size exceeds the limit.
        val sizeLimitExceed =
            imageSizeLimit != 0 && imageSize != 0 && imageSize > imageSizeLimit
        if (sizeLimitExceed) {
            resize(imageSize = imageSizeLimit)
        }
    }
}
