/*
 * Picks the document a scanner session works on. The id comes from the configuration, or a fixed
 * draft id when none is set. The document is loaded through the document API, or else built new
 * with the view model's storages and size limit.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.getOrDefault
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.docprocessing.DocumentRepository
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage

internal suspend fun DocumentScannerHostViewModel.loadOrCreateDocument(): Document {
    // With no configured uuid, the draft id is used, and the existence check below is skipped.
    val documentId: String = configuration.documentUuid ?: "_draft_document_uuid_"

    // A failed lookup counts as missing through the false default; once the close call returns,
    // loading still goes on below.
    if (documentId != "_draft_document_uuid_" && !documentApi.isDocumentExist(documentId).getOrDefault(false)) {
        closeCameraOnDocumentNotExist(uuid = documentId)
    }

    // Falls back to a new locked document when nothing is stored under the id
    return documentApi.loadDocument(documentUuid = documentId).getOrNull() ?: Document(
        documentStorage = documentStorage,
        pageFileStorage = pageFileStorage,
        fileIOProcessor = fileIOProcessor,
        documentRepository = documentRepository,
        createIfNotExist = true,
        documentId = documentId,
        documentImageSizeLimit = configuration.outputSettings.documentImageSizeLimit
    )
}
