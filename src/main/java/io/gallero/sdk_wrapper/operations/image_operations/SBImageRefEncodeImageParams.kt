/*
 * Parameters for encoding an image by id. uniqueUUID parses uniqueId on first read, so a malformed
 * id throws then, not at construction.
 */
package io.gallero.sdk_wrapper.operations.image_operations

import io.gallero.sdk.image.EncodeImageOptions
import java.util.UUID

data class SBImageRefEncodeImageParams(
    private val uniqueId: String = "",
    val options: EncodeImageOptions = EncodeImageOptions()
) {
    val uniqueUUID: UUID by lazy {
        UUID.fromString(uniqueId)
    }
}
