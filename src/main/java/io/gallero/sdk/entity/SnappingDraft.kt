package io.gallero.sdk.entity

import io.gallero.sdk.persistence.page.legacy.Page

/**
 * The pages snapped in one scanning session, waiting to be turned into documents: combined into
 * one document named [documentName], or one document per page when [isCombined] is false.
 */
class SnappingDraft(
    val pages: List<Page>,
    val documentName: String,
    val isCombined: Boolean,
) {
    /** The number of snapped pages. */
    fun size(): Int = pages.size
}
