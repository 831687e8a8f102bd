/*
 * Parameters for saving an image to path. The id is parsed into a UUID lazily, so a malformed
 * uniqueId throws on the first uniqueUUID read.
 */
package io.gallero.sdk_wrapper.operations.image_operations

import io.gallero.sdk.image.SaveImageOptions
import java.util.UUID

data class SBImageRefSaveImageParams(
    private val uniqueId: String = "",
    val path: String = "",
    val options: SaveImageOptions = SaveImageOptions()
) {
    val uniqueUUID: UUID by lazy {
        UUID.fromString(uniqueId)
    }
}
