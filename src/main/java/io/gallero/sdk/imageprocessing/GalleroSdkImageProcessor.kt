package io.gallero.sdk.imageprocessing

import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation

/**
 * The image processing engine of the SDK's native library: rotation, perspective crop to a
 * polygon, and the [ParametricFilter]s. Every call returns a new image and leaves its input as
 * it is.
 */
class GalleroSdkImageProcessor private constructor() : SelfDisposable() {

    override fun init(): Result<Unit> = initNative()

    /** Rotates [image] clockwise by [rotation]. */
    @Synchronized
    fun rotate(image: ImageRef, rotation: ImageRotation): Result<ImageRef> = runDisposing { rotateNative(image, rotation) }

    /**
     * Cuts the quadrilateral [polygon] (four corners, normalized to 0..1, clockwise from top-left)
     * out of [image] and straightens it into a rectangle.
     */
    @Synchronized
    fun crop(image: ImageRef, polygon: List<PointF>): Result<ImageRef> = runDisposing { cropNative(image, polygon) }

    /** Applies [filters] to [image] one after the other, in list order. */
    @Synchronized
    fun applyFilters(image: ImageRef, filters: List<ParametricFilter>): Result<ImageRef> =
        runDisposing { applyFiltersNative(image, filters) }

    private external fun initNative(): Result<Unit>

    override external fun disposeNative()

    private external fun rotateNative(image: ImageRef, rotation: ImageRotation): Result<ImageRef>

    private external fun cropNative(image: ImageRef, polygon: List<PointF>): Result<ImageRef>

    private external fun applyFiltersNative(image: ImageRef, filters: List<ParametricFilter>): Result<ImageRef>

    companion object {
        /**
         * Creates an initialized processor and starts its disposing timer. Throws if the native
         * setup fails, so a caller never gets an unusable processor.
         */
        @JvmStatic
        fun create(): GalleroSdkImageProcessor {
            return GalleroSdkImageProcessor().also { processor ->
                processor.init().getOrThrow()
                processor.startDisposingTimer()
            }
        }
    }
}
