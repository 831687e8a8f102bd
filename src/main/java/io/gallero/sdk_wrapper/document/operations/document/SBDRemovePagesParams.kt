package io.gallero.sdk_wrapper.document.operations.document

/**
 * The pages to remove from the document, by page id, removed in list order.
 */
data class SBDRemovePagesParams(
    val documentUuid: String = "",
    val pageUuids: List<String> = emptyList()
)
