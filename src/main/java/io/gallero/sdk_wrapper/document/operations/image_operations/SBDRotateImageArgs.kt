package io.gallero.sdk_wrapper.document.operations.image_operations

import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk_wrapper.arguments.SBImageInput

/**
 * The image to rotate and by how much; the answer is a new image reference.
 */
class SBDRotateImageArgs(
    val image: SBImageInput = SBImageInput(),
    val rotation: ImageRotation = ImageRotation.NONE
)
