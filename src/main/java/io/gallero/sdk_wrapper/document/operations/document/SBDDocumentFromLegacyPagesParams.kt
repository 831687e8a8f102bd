package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.persistence.page.legacy.Page

/**
 * Legacy pages (in the JSON form the legacy page adapter reads) to make a new document from, and
 * the size limit of the new document's images.
 */
data class SBDDocumentFromLegacyPagesParams(
    val pages: List<Page> = emptyList(),
    val documentImageSizeLimit: Int = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT
)
