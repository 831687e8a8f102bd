package io.gallero.sdk_wrapper.document.operations.document

/**
 * Names the document to copy.
 */
data class SBDCloneDocumentParams(
    val documentUuid: String = ""
)
