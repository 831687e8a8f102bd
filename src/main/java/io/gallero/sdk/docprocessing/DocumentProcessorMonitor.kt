package io.gallero.sdk.docprocessing

import io.gallero.sdk.entity.Document
import io.gallero.sdk.persistence.document.DocumentStoreStrategy

/**
 * Records a composed document's file size, read from the file the store strategy names for it.
 * A document with a size is then known as composed, so the composer factory does not compose it
 * again.
 */
internal class DocumentProcessorMonitor(
    private val strategy: DocumentStoreStrategy,
) : ProcessorMonitor<Document> {

    override fun onProcessed(item: Document) {
        item.size = strategy.getDocumentFile(item.id, item.name).length()
    }
}
