/*
 * Holds every dependency either PDF generator kind could need and passes them to the one chosen on
 * each call. The plain generator takes five of them: context, file I/O processor, document
 * strategy, plain composer and SAP manager. The OCR generator gets all ten plus the OCR
 * configuration.
 */
package io.gallero.sdk.pdfgeneration

import android.content.Context
import io.gallero.sap.SapManager
import io.gallero.sdk.blob.BlobManager
import io.gallero.sdk.docprocessing.compose.ComposerCache
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.ocr.intelligence.OcrSettings
import io.gallero.sdk.ocr.pdf.BitmapBinarizer
import io.gallero.sdk.ocr.pdf.GalleroOcrPdfGenerator
import io.gallero.sdk.pdf.GalleroPdfGenerator
import io.gallero.sdk.pdf.PdfGenerator
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage

/**
 * Creates a [GalleroPdfGenerator] for plain PDFs, or a [GalleroOcrPdfGenerator] (searchable PDFs)
 * when an OCR configuration is given. Every call builds a new generator.
 */
internal class PdfGeneratorFactory(
    private val context: Context,
    private val fileIOProcessor: FileIOProcessor,
    private val documentStrategy: DocumentStoreStrategy,
    @Suppress("DEPRECATION") private val pageFileStorage: PageFileStorage,
    private val binarizer: BitmapBinarizer,
    private val composerCache: ComposerCache,
    private val blobManager: BlobManager,
    private val plainComposer: SimpleComposer,
    private val ocrSettings: OcrSettings,
    private val sapManager: SapManager
) : IPdfGeneratorFactory {

    /**
     * The null check is the only switch. Any non-null configuration selects the OCR generator,
     * whatever it contains, so a caller who wants a plain PDF must pass null.
     */
    override fun create(ocrConfiguration: OcrEngineManager.OcrConfig?): PdfGenerator =
        if (ocrConfiguration == null) {
            GalleroPdfGenerator(context, fileIOProcessor, documentStrategy, plainComposer, sapManager)
        } else {
            // The configuration goes in last. Page file storage, binarizer, blob manager, composer
            // cache and OCR settings are used only on this path.
            GalleroOcrPdfGenerator(
                context,
                fileIOProcessor,
                documentStrategy,
                pageFileStorage,
                binarizer,
                blobManager,
                composerCache,
                plainComposer,
                ocrSettings,
                sapManager,
                ocrConfiguration
            )
        }
}
