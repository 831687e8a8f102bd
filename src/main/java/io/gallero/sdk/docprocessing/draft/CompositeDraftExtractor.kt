/*
 * Chooses how a snapping draft becomes documents. A combined draft goes to the single-document
 * extractor, and any other draft goes to the multiple-documents extractor.
 */
package io.gallero.sdk.docprocessing.draft

import io.gallero.sdk.entity.DocumentDraft
import io.gallero.sdk.entity.SnappingDraft

class CompositeDraftExtractor(val combinedDocumentDraftExtractor: CombinedDocumentDraftExtractor,
                              val multipleDocumentsDraftExtractor: MultipleDocumentsDraftExtractor) : DocumentDraftExtractor {
  override fun extract(draft: SnappingDraft): Array<DocumentDraft> {
    return if (draft.isCombined) {
      combinedDocumentDraftExtractor.extract(draft)
    } else {
      multipleDocumentsDraftExtractor.extract(draft)
    }
  }
}
