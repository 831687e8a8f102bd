/*
 * Options for creating a document: the image size limit comes from the document default, filters
 * are null and detection is on.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.imageprocessing.ParametricFilter

data class SBDCreateDocumentOptions(
    val documentImageSizeLimit: Int = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT,
    val filters: List<ParametricFilter>? = null,
    val documentDetection: Boolean = true
)
