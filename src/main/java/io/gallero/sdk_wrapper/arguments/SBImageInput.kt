package io.gallero.sdk_wrapper.arguments

import io.gallero.sdk.image.ImageRef
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.extensions.toValidUri
import java.util.UUID

/**
 * The "image" argument of the wrapper operations. The caller gives one of: an image file URI
 * (`{"imageFileUri": "file://…"}`), or an image reference in the form ImageRef.toJson writes it,
 * by id (`{"uniqueId": "…"}`) or by encoded bytes (`{"buffer": "<base64>"}`).
 */
class SBImageInput(
    private val imageFileUri: String? = null,
    private val uniqueId: String? = null,
    private val buffer: String? = null,
) {
    /**
     * Opens the image as a new [ImageRef] that the caller closes (`use {}`). An image given by id
     * takes a strong reference of its own, so closing it leaves the caller's reference alive; a
     * buffer wins over an id, as in ImageRef.fromJson.
     */
    val imageRef: ImageRef
        get() = when {
            buffer != null -> ImageRef.fromJson(mapOf<String, Any>("buffer" to buffer))
            uniqueId != null -> ImageRef(UUID.fromString(uniqueId), true)
            imageFileUri != null -> imageFileUri.toValidUri().toImageRef()
            else -> throw SBWrapperError.DecodingError("SBImageInput. No imageFileUri, uniqueId or buffer given")
        }
}
