package io.gallero.sdk_wrapper.document.operations.document

/**
 * Moves the page at fromIndex of the document to toIndex; the document decides whether the
 * indices are valid.
 */
data class SBDMovePageParams(
    val documentUuid: String = "",
    val fromIndex: Int = 0,
    val toIndex: Int = 0
)
