package io.gallero.sdk_wrapper.operations.image_operations

import java.util.UUID

/**
 * Names the image of imageRefDeserialize: Turns the image's serialized reference back into a strong one.
 */
data class SBImageRefDeserializeParams(
    private val uniqueId: String = ""
) {
    /**
     * Parsed on first access; an id not in UUID form throws IllegalArgumentException there.
     */
    val uniqueUUID: UUID by lazy {
        UUID.fromString(uniqueId)
    }
}
