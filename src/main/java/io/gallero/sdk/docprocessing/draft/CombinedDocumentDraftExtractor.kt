/*
 * Turns a snapping draft into exactly one document draft. All of the draft's pages go into a
 * single new document with a random UUID and no OCR scheduled. The document's name comes from the
 * store strategy's unique-name lookup for the draft name plus ".pdf".
 */
package io.gallero.sdk.docprocessing.draft

import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.DocumentDraft
import io.gallero.sdk.entity.OcrStatus
import io.gallero.sdk.entity.SnappingDraft
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import java.util.UUID

class CombinedDocumentDraftExtractor(val documentStoreStrategy: DocumentStoreStrategy) : DocumentDraftExtractor {
  override fun extract(draft: SnappingDraft): Array<DocumentDraft> {
    val uniqueName = documentStoreStrategy.getUniqueName("${draft.documentName}.pdf")
    val pages = draft.pages
    val size = draft.size()

    val document = Document().apply {
      id = UUID.randomUUID().toString()
      name = uniqueName
      pagesCount = size
      ocrStatus = OcrStatus.NOT_SCHEDULED
    }

    return arrayOf(DocumentDraft(document, pages))
  }
}
