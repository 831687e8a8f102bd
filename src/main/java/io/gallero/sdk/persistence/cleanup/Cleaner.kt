package io.gallero.sdk.persistence.cleanup

import io.gallero.sdk.entity.Document
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.persistence.page.legacy.PageStorageProcessor
import io.gallero.sdk.persistence.page.legacy.draft.DraftPageStorageProcessor

/**
 * Thin wrapper over the storage processors and DocumentStoreStrategy. Methods return nothing
 * except cleanUpSnappedDocumentsData.
 */
@Deprecated("This class is deprecated and will be removed in future versions. " +
    "Please use SGalleroSDK(context).documentAPI.deleteAll()")
class Cleaner(private val documentStoreStrategy: DocumentStoreStrategy,
              private val pageStorageProcessor: PageStorageProcessor,
              private val draftPageStorageProcessor: DraftPageStorageProcessor) {

    /**
     * Erases the file data of the given pages.
     */
    fun cleanUpPagesData(pages: List<Page>) {
        // Pages are erased one at a time. If one throws, pages erased earlier stay erased and
        // later ones are left untouched.
        for (page in pages) {
            pageStorageProcessor.erasePageData(page)
        }
    }

    /**
     * Cleans up the entire file data from draft pages group directory.
     */
    fun cleanUpAllDraftPagesData() {
        draftPageStorageProcessor.eraseAllPagesData()
    }

    /**
     * Erases the file data of the given draft pages.
     * @param pages list of pages
     */
    fun cleanUpDraftPagesData(pages: List<Page>) {
        for (page in pages) {
            draftPageStorageProcessor.erasePageData(page)
        }
    }

    /**
     * Delete all data for [document]
     * by deleting the [Document.name] file from [Document.id] directory.
     * Finally, deletes the [Document.id] directory.
     */
    fun cleanUpDocumentData(document: Document) {
        // Deletes the named file first, then the whole document directory.
        documentStoreStrategy.eraseDocument(document.id, document.name)
    }

    /**
     * Delete the thumbnail for document with [document] [Document.id] file
     */
    fun cleanUpDocumentThumbnail(document: Document) {
        documentStoreStrategy.eraseDocumentThumbnail(document.id)
    }

    /**
     * Delete all directories which describes snapped documents
     */
    fun cleanUpSnappedDocumentsData(): Boolean {
        // Removes the entire snapping_documents tree. A false result means some entries couldn't
        // be deleted, and a partial deletion may remain.
        return documentStoreStrategy.documentsDir.deleteRecursively()
    }
}
