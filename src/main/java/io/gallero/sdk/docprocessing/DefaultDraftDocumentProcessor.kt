/*
 * Turns a document draft into a finished document. processDocument first runs the directory setup
 * for the document's id, then asks the composer factory for a composer that fits the document and
 * has it compose the draft's pages with the draft's PDF configuration. After that it reports the
 * document to the monitor and returns it together with the pages and the stored file. An
 * IOException or NoSuchAlgorithmException from composing propagates, so the monitor is not
 * notified and no result is built.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.docprocessing.compose.ComposerFactory
import io.gallero.sdk.docprocessing.compose.PagesInput
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.DocumentDraft
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.util.log.LoggerProvider
import java.io.IOException
import java.security.NoSuchAlgorithmException

internal class DefaultDraftDocumentProcessor(
    val documentStoreStrategy: DocumentStoreStrategy,
    val composerFactory: ComposerFactory,
    val documentProcessorMonitor: ProcessorMonitor<Document>
) : DraftDocumentProcessor {

    private val logger = LoggerProvider.getLogger()

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    private fun composeDocumentPages(document: Document, pages: List<Page>, pdfConfig: PdfConfiguration) {
        // Runs before the composer is chosen or run, so whatever directory setup it does comes
        // before any composition.
        documentStoreStrategy.ensureDocumentDirectory(document.id)
        val composer = composerFactory.composerForDocument(document)
        logger.d("Processing", "(${document.name}) Using composer: ${composer.javaClass.simpleName}")
        composer.composeDocument(document, PagesInput(pages, pdfConfig))
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun processDocument(documentDraft: DocumentDraft): DocumentProcessingResult {
        val document = documentDraft.document
        composeDocumentPages(document, documentDraft.pages, documentDraft.pdfConfig)
        documentProcessorMonitor.onProcessed(document)

        // The file is looked up by id and name only after composition has returned; the pages are
        // the draft's own list, passed through unchanged.
        return DocumentProcessingResult(
                document,
                documentDraft.pages,
                documentStoreStrategy.getDocumentFile(document.id, document.name)
        )
    }

}
