// Stands in for the native methods of io.gallero.sdk.imagemanipulation.GalleroSdkImageManipulator (crop, rotate, flip, resize).
package io.gallero.stubs

import android.graphics.Bitmap
import android.graphics.RectF
import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageOrigin
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.ImageSourceType
import io.gallero.sdk.imagemanipulation.GalleroSdkImageManipulator
import kotlin.math.max
import kotlin.math.roundToInt
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Works on the pixels in [StubImagePool]; each result is a new image in the pool.
 */
@Implements(GalleroSdkImageManipulator::class)
class ShadowGalleroSdkImageManipulator {

    @RealObject
    private lateinit var real: GalleroSdkImageManipulator

    /** Marks the instance initialized, as the native side does by setting its pointer. */
    @Implementation
    fun initNative(): Result<Unit> {
        ReflectionHelpers.setField(SelfDisposable::class.java, real, "nativeImplPtr", 1L)
        return Result.Success(Unit)
    }

    @Implementation
    fun disposeNative() {
    }

    /** [rect] in pixels, rounded and clipped to the image. */
    @Implementation
    fun cropRectNative(image: ImageRef, rect: RectF): Result<ImageRef> = transform(image) {
        StubPixels.crop(it, rect.left.roundToInt(), rect.top.roundToInt(), rect.right.roundToInt(), rect.bottom.roundToInt())
            ?.takeIf { rect.width() > 0 && rect.height() > 0 }
    }

    @Implementation
    fun rotateNative(image: ImageRef, rotation: ImageRotation): Result<ImageRef> = transform(image) { StubPixels.rotate(it, rotation) }

    @Implementation
    fun flipNative(image: ImageRef, origin: ImageOrigin): Result<ImageRef> = transform(image) { StubPixels.flip(it, origin) }

    /** Scaled so that the longer side is [size] pixels, keeping the aspect ratio. */
    @Implementation
    fun resizeNative(image: ImageRef, size: Int): Result<ImageRef> = transform(image) {
        if (size <= 0) return@transform null
        val scale = size.toFloat() / max(it.width, it.height)
        Bitmap.createScaledBitmap(it, max(1, (it.width * scale).roundToInt()), max(1, (it.height * scale).roundToInt()), true)
    }

    private fun transform(image: ImageRef, op: (Bitmap) -> Bitmap?): Result<ImageRef> {
        val pixels = StubImagePool.pixelsOf(image.uniqueId)
        if (pixels is Result.Failure) return pixels
        val result = op(pixels.getOrThrow()) ?: return Result.InvalidArgumentError("The operation does not fit the image")
        return Result.Success(StubImagePool.add(ImageSourceType.API, null, true) { result })
    }
}
