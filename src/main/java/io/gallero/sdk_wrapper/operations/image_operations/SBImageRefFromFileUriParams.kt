package io.gallero.sdk_wrapper.operations.image_operations

import io.gallero.sdk.image.PathImageLoadOptions

/**
 * The image file an image reference is made from, and how it is loaded.
 */
data class SBImageRefFromFileUriParams(
    val uri: String = "",
    val options: PathImageLoadOptions = PathImageLoadOptions()
)
