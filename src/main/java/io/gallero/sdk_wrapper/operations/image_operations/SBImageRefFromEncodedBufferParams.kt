package io.gallero.sdk_wrapper.operations.image_operations

import io.gallero.sdk.image.BufferImageLoadOptions

/**
 * An encoded image (e.g. JPEG or PNG bytes) as Base64 text, and how it is loaded.
 */
data class SBImageRefFromEncodedBufferParams(
    val buffer: String = "",
    val options: BufferImageLoadOptions = BufferImageLoadOptions()
)
