package io.gallero.sdk.docprocessing.draft

import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.DocumentDraft
import io.gallero.sdk.entity.OcrStatus
import io.gallero.sdk.entity.SnappingDraft
import java.util.UUID

/**
 * Builds one single-page JPEG document per page of the draft, in page order, named after the
 * draft with the page's one-based position: "scan(1).jpg", "scan(2).jpg", ...
 */
class MultipleDocumentsDraftExtractor : DocumentDraftExtractor {
    override fun extract(draft: SnappingDraft): Array<DocumentDraft> =
        draft.pages.mapIndexed { index, page ->
            val document = Document().apply {
                id = UUID.randomUUID().toString()
                name = "${draft.documentName}(${index + 1}).jpg"
                pagesCount = 1
                ocrStatus = OcrStatus.NOT_SCHEDULED
            }
            DocumentDraft(document, listOf(page))
        }.toTypedArray()
}
