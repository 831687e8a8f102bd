package io.gallero.sdk_wrapper.document.operations.document

/**
 * Names the document to load.
 */
data class SBDLoadDocumentParams(
    val documentUuid: String = ""
)
