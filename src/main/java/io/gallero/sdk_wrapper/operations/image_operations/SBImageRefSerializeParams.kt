package io.gallero.sdk_wrapper.operations.image_operations

import java.util.UUID

/**
 * Names the image of imageRefSerialize: Takes a serialized reference on the image, so it outlives the caller's strong ones.
 */
data class SBImageRefSerializeParams(
    private val uniqueId: String = ""
) {
    /**
     * Parsed on first access; an id not in UUID form throws IllegalArgumentException there.
     */
    val uniqueUUID: UUID by lazy {
        UUID.fromString(uniqueId)
    }
}
