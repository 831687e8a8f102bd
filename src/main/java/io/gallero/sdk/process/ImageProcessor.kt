package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.imagemanipulation.GalleroSdkImageManipulator
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor
import io.gallero.sdk.imageprocessing.ParametricFilter

/**
 * Runs a chain of image operations (rotate, crop to a polygon, filters, resize) on one image,
 * for the page pipelines of documents and legacy pages and for the screens.
 *
 * Each step works on the result of the previous one and returns this processor, so steps can be
 * chained. The first failing step is kept: later steps are skipped, [processedImageRef] gives
 * null and [processedBitmap] gives the failure. The source image is never changed; the
 * intermediate images are the processor's own and are closed as soon as the next step has
 * replaced them.
 */
class ImageProcessor private constructor(
    source: Result<ImageRef>,
    private var ownsCurrent: Boolean,
) {
    private var current: Result<ImageRef> = source

    private val engine by lazy { GalleroSdkImageProcessor.create() }

    /** Works on [image], which stays the caller's to close. */
    constructor(image: ImageRef) : this(Result.Success(image), false)

    /** Loads the image file at [path]. */
    constructor(path: String) : this(load { ImageRef.fromPath(path) }, true)

    /** Works on a copy of [bitmap]. */
    constructor(bitmap: Bitmap) : this(load { ImageRef.fromBitmap(bitmap) }, true)

    /** Decodes [encodedImage] (JPEG, PNG, ...), e.g. the decrypted bytes of a stored page image. */
    constructor(encodedImage: ByteArray) : this(load { ImageRef.fromEncodedBuffer(encodedImage) }, true)

    /**
     * Rotates clockwise by [degrees], a multiple of 90 (negative values turn counterclockwise);
     * a full turn does nothing.
     */
    fun rotate(degrees: Int): ImageProcessor = apply {
        val rotation = when ((degrees % 360 + 360) % 360) {
            0 -> return@apply
            90 -> ImageRotation.CLOCKWISE_90
            180 -> ImageRotation.CLOCKWISE_180
            270 -> ImageRotation.COUNTERCLOCKWISE_90
            else -> {
                step { Result.InvalidArgumentError("Rotation must be a multiple of 90 degrees: $degrees") }
                return@apply
            }
        }
        step { engine.rotate(it, rotation) }
    }

    /**
     * Cuts out the quadrilateral [polygon] (four corners normalized to 0..1, clockwise from
     * top-left) and straightens it. Any other number of points means "the whole image" and
     * leaves it as it is.
     */
    fun crop(polygon: List<PointF>): ImageProcessor = apply {
        if (polygon.size == 4) step { engine.crop(it, polygon) }
    }

    /** Applies [filter] to the current image. */
    fun applyFilter(filter: ParametricFilter): ImageProcessor = apply {
        step { engine.applyFilters(it, listOf(filter)) }
    }

    /** Scales the image so its longer side is [imageSize] pixels, keeping its aspect ratio. */
    fun resize(imageSize: Int): ImageProcessor = apply {
        step { GalleroSdkImageManipulator.create().resize(it, imageSize) }
    }

    /**
     * The result of the chain as a new reference of the caller's own, to close when done; null
     * if a step failed or the image could not be loaded.
     */
    fun processedImageRef(): ImageRef? = current.getOrNull()?.uniqueId?.let { ImageRef(it, true) }

    /** The result of the chain as a new bitmap, or the failure of the step that failed. */
    fun processedBitmap(): Result<Bitmap> = when (val image = current) {
        is Result.Success -> image.data.toBitmap()
        is Result.Failure -> image
    }

    /**
     * Runs [operation] on the current image unless an earlier step failed; the replaced image is
     * closed if it is the processor's own. A thrown failure is kept like a returned one.
     */
    private fun step(operation: (ImageRef) -> Result<ImageRef>) {
        val image = current.getOrNull() ?: return
        val result = try {
            operation(image)
        } catch (failure: Result.Failure) {
            failure
        }
        if (ownsCurrent) image.close()
        ownsCurrent = result is Result.Success
        current = result
    }

    private companion object {
        /** Turns a loader that throws into a failed source. */
        fun load(loader: () -> ImageRef): Result<ImageRef> = try {
            Result.Success(loader())
        } catch (failure: Result.Failure) {
            failure
        } catch (e: Exception) {
            Result.IoError(e.message ?: "Unable to load the image")
        }
    }
}
