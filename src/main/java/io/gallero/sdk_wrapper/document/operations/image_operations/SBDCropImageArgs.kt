package io.gallero.sdk_wrapper.document.operations.image_operations

import android.graphics.PointF
import io.gallero.sdk_wrapper.arguments.SBImageInput

/**
 * The image to crop and the polygon (four points, normalized to 0..1) to crop it to; the answer
 * is a new image reference.
 */
class SBDCropImageArgs(
    val image: SBImageInput = SBImageInput(),
    val polygon: List<PointF> = emptyList()
)
