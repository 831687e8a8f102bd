/*
 * Pairs the source images for a new document with creation options; both have defaults when
 * omitted.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk_wrapper.arguments.SBImageInput

data class SBDCreateDocumentFromImagesParams(
    val images: List<SBImageInput> = emptyList(),
    val options: SBDCreateDocumentOptions = SBDCreateDocumentOptions()
)
