package io.gallero.sdk_wrapper.document.operations.document

/**
 * Names the document to empty of its pages.
 */
data class SBDRemoveAllPagesFromDocumentParams(
    val documentUuid: String = ""
)
