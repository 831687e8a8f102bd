/*
 * Pairs a target document UUID and the images to add with one shared options object.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk_wrapper.arguments.SBImageInput

data class SBDAddPagesOnDocumentParams(
    val documentUuid: String = "",
    val images: List<SBImageInput> = emptyList(),
    val options: SBDAddPageOnDocumentOptions = SBDAddPageOnDocumentOptions()
)
