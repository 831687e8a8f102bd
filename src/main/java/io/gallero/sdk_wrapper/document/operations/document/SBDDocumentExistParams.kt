package io.gallero.sdk_wrapper.document.operations.document

/**
 * Names the document whose existence is asked.
 */
data class SBDDocumentExistParams(
    val documentUuid: String = ""
)
