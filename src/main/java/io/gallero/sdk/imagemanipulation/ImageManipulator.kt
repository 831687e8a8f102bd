package io.gallero.sdk.imagemanipulation

import android.graphics.RectF
import io.gallero.common.Result
import io.gallero.sdk.image.ImageOrigin
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation

/**
 * Basic geometric operations on images. Each returns a new [ImageRef]; the input is left as it is.
 */
interface ImageManipulator {
    /** The part of [image] inside [rect] (pixel coordinates). */
    fun cropRect(image: ImageRef, rect: RectF): Result<ImageRef>

    /** [image] turned by [rotation]. */
    fun rotate(image: ImageRef, rotation: ImageRotation): Result<ImageRef>

    /** [image] mirrored so that its corner [origin] becomes the top-left one. */
    fun flip(image: ImageRef, origin: ImageOrigin): Result<ImageRef>

    /** [image] scaled, keeping its aspect ratio, so that its longer side is [size] pixels. */
    fun resize(image: ImageRef, size: Int): Result<ImageRef>
}
