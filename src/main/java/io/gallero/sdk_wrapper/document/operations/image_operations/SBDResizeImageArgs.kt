package io.gallero.sdk_wrapper.document.operations.image_operations

import io.gallero.sdk_wrapper.arguments.SBImageInput

/**
 * The image to scale and the length in pixels its longer side gets; the answer is a new image
 * reference.
 */
class SBDResizeImageArgs(
    val image: SBImageInput = SBImageInput(),
    val maxSize: Double = 0.0
)
