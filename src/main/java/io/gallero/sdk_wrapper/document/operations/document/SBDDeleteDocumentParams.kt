package io.gallero.sdk_wrapper.document.operations.document

/**
 * Names the document to delete with its files.
 */
data class SBDDeleteDocumentParams(
    val documentUuid: String = ""
)
