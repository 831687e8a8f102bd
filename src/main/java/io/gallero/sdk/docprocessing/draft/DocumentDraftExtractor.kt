package io.gallero.sdk.docprocessing.draft

import io.gallero.sdk.entity.DocumentDraft
import io.gallero.sdk.entity.SnappingDraft

/**
 * Splits the pages of a snapping draft into the documents to compose from them.
 */
interface DocumentDraftExtractor {
    fun extract(draft: SnappingDraft): Array<DocumentDraft>
}
