/*
 * Data class of document UUID, page UUID and page options, compared by value.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDModifyPageParams(
    val documentUuid: String = "",
    val pageUuid: String = "",
    val options: SBDModifyPageOptions = SBDModifyPageOptions()
)
