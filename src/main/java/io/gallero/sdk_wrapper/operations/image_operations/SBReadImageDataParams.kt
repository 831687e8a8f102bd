package io.gallero.sdk_wrapper.operations.image_operations

/**
 * The image file whose encoded bytes readImageData returns.
 */
data class SBReadImageDataParams(
    val imageFileUri: String = ""
)
