package io.gallero.sdk.imagemanipulation

import android.graphics.RectF
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageOrigin
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation

/**
 * An implementation of the [ImageManipulator] which uses the Gallero SDK native library for images processing.
 */
class GalleroSdkImageManipulator private constructor() : SelfDisposable(), ImageManipulator {

    /** @suppress */
    override fun init(): Result<Unit> = initNative()

    /** @suppress */
    @Synchronized
    override fun cropRect(image: ImageRef, rect: RectF): Result<ImageRef> = runDisposing { cropRectNative(image, rect) }

    /** @suppress */
    @Synchronized
    override fun rotate(image: ImageRef, rotation: ImageRotation): Result<ImageRef> = runDisposing { rotateNative(image, rotation) }

    /** @suppress */
    @Synchronized
    override fun flip(image: ImageRef, origin: ImageOrigin): Result<ImageRef> = runDisposing { flipNative(image, origin) }

    /** @suppress */
    @Synchronized
    override fun resize(image: ImageRef, size: Int): Result<ImageRef> = runDisposing { resizeNative(image, size) }

    /** @suppress */
    private external fun initNative(): Result<Unit>

    /** @suppress */
    override external fun disposeNative()

    /** @suppress */
    private external fun cropRectNative(image: ImageRef, rect: RectF): Result<ImageRef>

    /** @suppress */
    private external fun rotateNative(image: ImageRef, rotation: ImageRotation): Result<ImageRef>

    /** @suppress */
    private external fun flipNative(image: ImageRef, origin: ImageOrigin): Result<ImageRef>

    /** @suppress */
    private external fun resizeNative(image: ImageRef, size: Int): Result<ImageRef>

    companion object {
        /**
         * Creates an initialized instance of [GalleroSdkImageManipulator] and starts its disposing timer.
         * Throws if the native initialization fails.
         */
        @JvmStatic
        fun create(): GalleroSdkImageManipulator {
            // The constructor is private, so this is the only way to get an instance. getOrThrow
            // turns a failed native init into an exception, so a caller never receives an
            // uninitialized manipulator.
            return GalleroSdkImageManipulator().let { result ->
                result.init().getOrThrow()
                // Runs only after init has succeeded, because a failed init throws first and never
                // starts the timer.
                result.startDisposingTimer()
                result
            }
        }
    }
}
