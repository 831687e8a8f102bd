package io.gallero.sdk_wrapper.operations.image_operations

import java.util.UUID

/**
 * Names the image of imageRefRelease: Drops one strong reference of the image.
 */
data class SBImageRefReleaseParams(
    private val uniqueId: String = ""
) {
    /**
     * Parsed on first access; an id not in UUID form throws IllegalArgumentException there.
     */
    val uniqueUUID: UUID by lazy {
        UUID.fromString(uniqueId)
    }
}
